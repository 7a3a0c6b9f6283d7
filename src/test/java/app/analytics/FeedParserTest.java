/*
 * Runs feed documents through AppConstants.fetchChannels against a local MockWebServer and checks
 * the Result it returns. Each test queues one canned response per fetch, fetches it through the
 * app's shared client from WebResourceHelper, and reads enabled, message and value (a list of
 * ChannelObj) from the Result. The server is started before each test and shut down after it, so
 * queued responses never carry over from one test to the next. RSS 2.0, Atom, RDF and OPML bodies
 * are covered, along with HTTP errors and with non-XML, truncated and non-feed documents.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.util.AppConstants;
import java.util.HashMap;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import web.resource.WebResourceHelper;

/** Feeds read by URL the way SubscriptionHelper.fetchChannelDetails reads them. */
@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own server, which
     * start binds and stop releases.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port on loopback, so any URL that depends on the
        // port, including expected resolved links, must be built with server.url.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @SuppressWarnings("unchecked")
    private List<ChannelObj> fetchChannels(String body, String path) {
        // Queues exactly one response, and each fetch consumes it, so every call to this helper
        // adds its own.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/xml; charset=UTF-8").setBody(body));
        Context ctx = RuntimeEnvironment.getApplication();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        // The headers map is passed along with the URL; fetchRaw sends an empty map instead.
        Result r = AppConstants.fetchChannels(WebResourceHelper.getClient(ctx), server.url(path).toString(), headers);
        // On failure the Result's message becomes the assertion text, so a parse error shows up in
        // the test report.
        assertTrue(r.message, r.enabled);
        // The unchecked cast relies on a successful fetch putting a List of ChannelObj in value.
        return (List<ChannelObj>) r.value;
    }

    /**
     * Requires exactly one channel with the given title whose items' primaryUrl values match
     * itemLinks in count and order, and returns the items for further checks.
     */
    private List<ChannelItem> assertOneChannel(List<ChannelObj> channels, String title, String... itemLinks) {
        assertEquals(1, channels.size());
        ChannelObj channel = channels.get(0);
        assertEquals(title, channel.itemTitle);
        List<ChannelItem> items = channel.getItems();
        assertEquals(itemLinks.length, items.size());
        for (int i = 0; i < itemLinks.length; i++) {
            assertEquals(itemLinks[i], items.get(i).primaryUrl);
        }
        return items;
    }

    /** An RSS 2.0, an Atom and an RDF feed each give one channel with its items. */
    @Test
    public void rssAtomAndRdfFeedsParseIntoChannelAndItems() {
        // The title is unescaped once; item 2's full timestamp keeps its time after item 1's date-only one.
        List<ChannelItem> rss = assertOneChannel(fetchChannels("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
                + "<title>R &amp;amp;lt;b&amp;amp;gt;</title><link>http://example.test/</link>"
                + "<item><title>One</title><link>/a1</link><pubDate>2024-01-02</pubDate></item>"
                + "<item><title>Two</title><link>http://example.test/a2</link><pubDate>2024-01-02T03:04:05+01:00</pubDate></item>"
                + "</channel></rss>", "/rss"),
                "R &lt;b&gt;", server.url("/a1").toString(), "http://example.test/a2");
        // Item 1's relative link /a1 is expected as server.url("/a1"), so it resolves against the
        // fetched URL, not against the channel's own link element. The date is compared in epoch
        // milliseconds, so the +01:00 offset must have been applied exactly once.
        assertEquals(1704161045000L, rss.get(1).date.getTime()); // 2024-01-02T02:04:05Z
        // In Atom, the title is a direct child of feed and the entry's link comes from the href
        // attribute rather than from element text.
        assertOneChannel(fetchChannels("<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>A</title>"
                + "<entry><title>One</title><link href=\"http://example.test/e1\"/><updated>2024-01-02T03:04:05Z</updated></entry>"
                + "</feed>", "/atom"),
                "A", "http://example.test/e1");
        // In RDF, items are siblings of channel under the root, not its children, yet they still
        // end up as that channel's items.
        assertOneChannel(fetchChannels("<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns=\"http://purl.org/rss/1.0/\"><channel><title>D</title><link>http://example.test/</link></channel>"
                + "<item><title>One</title><link>http://example.test/d1</link></item></rdf:RDF>", "/rdf"),
                "D", "http://example.test/d1");
    }

    /** Each OPML outline with an xmlUrl becomes a channel holding that feed URL. */
    @Test
    public void opmlOutlinesBecomeChannels() {
        // OPML holds no items; each outline becomes a channel of its own.
        List<ChannelObj> channels = fetchChannels("<?xml version=\"1.0\"?><opml version=\"1.0\"><head><title>S</title></head><body>"
                + "<outline text=\"First\" xmlUrl=\"http://example.test/f1.xml\" htmlUrl=\"http://example.test/1\"/>"
                + "<outline text=\"Second\" xmlUrl=\"http://example.test/f2.xml\"/></body></opml>", "/subs.opml");
        // Two outlines give two channels in document order; the head's title does not produce a
        // channel.
        assertEquals(2, channels.size());
        assertEquals("First", channels.get(0).itemTitle);
        // The outline's xmlUrl lands in subtitle, the same field that holds a channel's feed URL
        // when it is stored (see ChannelStoreTest).
        assertEquals("http://example.test/f1.xml", channels.get(0).subtitle);
        // htmlUrl lands in description; the second outline has no htmlUrl, so its description is
        // not checked.
        assertEquals("http://example.test/1", channels.get(0).description);
        assertEquals("Second", channels.get(1).itemTitle);
        assertEquals("http://example.test/f2.xml", channels.get(1).subtitle);
    }

    /**
     * Like fetchChannels, but it sets no Content-Type, sends no extra headers and returns the
     * Result unchecked, so failures can be asserted on.
     */
    private Result fetchRaw(MockResponse response) {
        server.enqueue(response);
        return AppConstants.fetchChannels(WebResourceHelper.getClient(RuntimeEnvironment.getApplication()),
                server.url("/f").toString(), new HashMap<String, String>());
    }

    /**
     * Failures: an HTTP error and a body that is not XML fail with no channels (the latter with
     * the parse message); a feed cut off after an item keeps what was parsed; a root that is no
     * feed gives no channels but is no failure.
     */
    @Test
    public void failedFetchesAndBrokenFeeds() {
        // A 404 gives enabled false and an empty list rather than null, so value can be cast and
        // sized without a null check.
        Result notFound = fetchRaw(new MockResponse().setResponseCode(404));
        assertFalse(notFound.enabled);
        assertEquals(0, ((List) notFound.value).size());

        Result notXml = fetchRaw(new MockResponse().setBody("not <xml"));
        assertFalse(notXml.enabled);
        assertEquals(0, ((List) notXml.value).size());
        assertEquals("Could not parse the XML.", notXml.message);

        // The body stops partway through the second item; the channel and its one complete item
        // are kept, and the Result still counts as success.
        Result cut = fetchRaw(new MockResponse().setBody("<rss version=\"2.0\"><channel><title>C</title>"
                + "<item><title>One</title><link>http://example.test/1</link></item><item><title>Tw"));
        assertTrue(cut.enabled);
        List<ChannelObj> channels = (List<ChannelObj>) cut.value;
        assertEquals(1, channels.size());
        assertEquals("http://example.test/1", channels.get(0).getItems().get(0).primaryUrl);

        // Well-formed XML with an unknown root gives success with an empty list, so callers must
        // tell an empty success apart from a failure.
        Result html = fetchRaw(new MockResponse().setBody("<html><body>page</body></html>"));
        assertTrue(html.enabled);
        assertEquals(0, ((List) html.value).size());
    }
}
