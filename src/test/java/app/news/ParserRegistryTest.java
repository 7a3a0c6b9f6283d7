package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.util.AppConstants;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.HashMap;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import web.resource.WebResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class ParserRegistryTest {

    private static String card(String date, String href, String title) {
        return "<div class=\"card\"><header class=\"heading\"><div class=\"sg\"><span>" + date + "</span></div>"
                + "<h1><a href=\"" + href + "\">" + title + "</a></h1></header>"
                + "<section class=\"description\">About " + title + "</section></div>";
    }

    private static String newsItem(String href, String image) {
        return "<div class=\"newsitem\"><div class=\"newsitem-time\">1分鐘前</div><div class=\"newsitem-entry\">"
                + "<h6 class=\"newsitem-title\"><a href=\"" + href + "\">" + href + "</a></h6></div>"
                + "<figure class=\"newsitem-pic\"><a href=\"" + href + "\"><img data-src=\"" + image + "\"></a></figure></div>";
    }

    /**
     * The parser the registry holds for blog.stheadline.com#parseColumnist, created and
     * called as AppConstants.fetchChannels does but with the local page's URL, turns the page's
     * cards into items; a card older than the oldest date to keep is left out.
     */
    @Test
    public void siteParserTurnsPageIntoItems() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            Result r = parse(server, "blog.stheadline.com#parseColumnist", "/columnist", "<html><body>"
                    + card("2099/01/02 08:30:00", "/col/1", "Fresh") + card("2001/01/02 08:30:00", "/col/0", "Old") + "</body></html>", today);
            assertTrue(r.enabled);
            List<ChannelObj> channels = (List<ChannelObj>) r.value;
            assertEquals(1, channels.size());
            List<ChannelItem> items = channels.get(0).getItems();
            assertEquals(1, items.size());
            assertEquals(server.url("/col/1").toString(), items.get(0).primaryUrl);
            assertEquals("Fresh", items.get(0).summary);
            assertEquals("About Fresh", items.get(0).bodyUrl);
        } finally {
            server.shutdown();
        }
    }

    /**
     * The am730 list parser (www.am730.com.hk#parse) takes an item's image type from its jpg, jpeg
     * or png extension: an image address without one gives no type, and a ".g..." earlier in the
     * address does not count as the extension.
     */
    @Test
    public void newsListImageTypeComesFromTheExtension() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            Result r = parse(server, "www.am730.com.hk#parse", "/news", "<html><body><main><div>" + newsItem("/n/0", "https://img.example/p/123")
                    + newsItem("/n/1", "https://img.gov.hk/a.jpg") + "</div></main></body></html>", yesterday);
            assertTrue(r.enabled);
            List<ChannelItem> items = ((List<ChannelObj>) r.value).get(0).getItems();
            assertEquals(2, items.size());
            assertEquals("https://img.example/p/123", items.get(0).imageUrl);
            assertEquals("", items.get(0).sourceUrl);
            assertEquals("image/jpg", items.get(1).sourceUrl);
        } finally {
            server.shutdown();
        }
    }

    /**
     * Serves the page at path and has the parser the registry holds under key read it, created
     * and called as AppConstants.fetchChannels does but with the local page's URL.
     */
    private static Result parse(MockWebServer server, String key, String path, String page, Calendar oldest) throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8").setBody(page));
        ParserRegistry.PageParser parser = (ParserRegistry.PageParser) ParserRegistry.parsersByKey.get(key).newInstance();
        return parser.parse(WebResourceHelper.getClient(RuntimeEnvironment.getApplication()), server.url(path).toString(),
                new HashMap<String, String>(), oldest);
    }

    /**
     * AppConstants.fetchChannels hands a URL whose host#fragment is a registry key to that parser,
     * with the fragment dropped and the start of today as the oldest date kept: a card from
     * today stays, one from yesterday goes. (The served host is registered for the test, as the
     * real keys name real sites.)
     */
    @Test
    public void fetchChannelsDispatchesByHostAndFragment() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        String key = server.url("/").host() + "#parseColumnist";
        ParserRegistry.parsersByKey.put(key, HtmlArticleSource.HtmlParser.class);
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 5);
            String today = format.format(day.getTime());
            day.add(Calendar.SECOND, -10);
            String yesterday = format.format(day.getTime());
            server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8")
                    .setBody("<html><body>" + card(today, "/t", "Today") + card(yesterday, "/y", "Yesterday") + "</body></html>"));
            Result r = AppConstants.fetchChannels(WebResourceHelper.getClient(RuntimeEnvironment.getApplication()),
                    server.url("/columns").toString() + "#parseColumnist", new HashMap<String, String>());
            assertTrue(r.enabled);
            List<ChannelItem> items = ((List<ChannelObj>) r.value).get(0).getItems();
            assertEquals(1, items.size());
            assertEquals("Today", items.get(0).summary);
            assertEquals("/columns", server.takeRequest().getPath());
        } finally {
            ParserRegistry.parsersByKey.remove(key);
            server.shutdown();
        }
    }
}
