/*
 * Checks that FaviconLoader, run once per step on simulated wifi, finds a subscribed channel's
 * icon through the site's home page and stores it in the channel's row, and how a stored icon
 * fares when later updates fail. subscribe fetches a feed from a local MockWebServer and inserts
 * its channel. loadFavicon reads that channel back, runs one FaviconLoader step and rereads the
 * stored icon. The feed's link element points at the server's root, which the tests serve as the
 * home page.
 */
package app.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import app.channel2.ChannelStore;
import app.channel3.ChannelObj;
import app.channel3.LoadState;
import app.channel3.Result;
import app.database.TransactionManager;
import app.db.DatabaseHelper;
import app.db.PresetDbHelper;
import app.db.tables.ItemTable;
import app.pool.CursorRow;
import app.util.AppConstants;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import web.resource.WebResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class FaviconLoaderTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A real PNG encoding, not arbitrary bytes, is served; the stored bytes must equal it exactly.
     */
    private final byte[] icon = png();

    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static MockResponse feedLinking(String home) {
        // A minimal RSS 2.0 channel with no items, whose link names the home page given.
        return new MockResponse().setHeader("Content-Type", "application/rss+xml")
                .setBody("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title><link>"
                        + home + "</link></channel></rss>");
    }

    /** Subscribes the feed as SubscriptionHelper does; the channel's id. */
    private long subscribe(String feedUrl) {
        Result r = AppConstants.fetchChannels(WebResourceHelper.getClient(ctx), feedUrl, new HashMap<String, String>());
        ChannelObj subscribed = ((List<ChannelObj>) r.value).get(0);
        // The id is cleared before insertChannel and read back afterwards, so the value returned
        // is the one the insert put on the object; if it were still null, unboxing it would throw.
        subscribed.id = null;
        assertTrue(ChannelStore.insertChannel(subscribed).enabled);
        return subscribed.id;
    }

    /** One favicon step as SynchronizeRssWorker.downloadFavicons runs it, on wifi; the stored icon. */
    private byte[] loadFavicon(long id) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // As in the caching test, the active network is made to report validated wifi for the
        // task.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        // The load state starts with an empty pages map, the channel as currently stored and the
        // present time as its last update.
        LoadState value = new LoadState();
        value.pages = new ConcurrentHashMap<>();
        value.channel = ItemTable.findById(id, new TransactionManager(ctx, 3).readDatabase);
        value.lastUpdated = System.currentTimeMillis();
        CursorRow<LoadState> params = new CursorRow<LoadState>(value);
        params.put(CursorRow.KEY_3, ctx);
        params.put(CursorRow.KEY_2, cm);
        // The direct executor and the idle main looper finish the whole step, including work
        // posted back to the main thread, before the icon is reread.
        new FaviconLoader(id).executeOnExecutor(Runnable::run, params);
        shadowOf(Looper.getMainLooper()).idle();
        // Rereading the row shows what the step stored; getIcon gives null once no icon is kept,
        // as the fallback test expects.
        return ItemTable.findById(id, new TransactionManager(ctx, 3).readDatabase).getIcon();
    }

    @Before
    public void freshDatabases() {
        // the helpers are static singletons: drop the ones bound to an earlier test's closed database
        DatabaseHelper.instance = null;
        PresetDbHelper.instance = null;
    }

    /**
     * For a subscribed channel, FaviconLoader (started as SynchronizeRssWorker.downloadFavicons
     * starts it) finds the icon the site's home page links to, fetches it and stores it with the channel.
     */
    @Test
    public void channelFaviconIsFetchedAndStored() throws Exception {
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/feed.xml":
                        // The dispatcher reads the server's own URL here; that is valid because
                        // requests only arrive after start.
                        return feedLinking(server.url("/").toString());
                    case "/":
                        return new MockResponse().setHeader("Content-Type", "text/html")
                                .setBody("<html><head><link rel=\"icon\" href=\"/static/i.png\"></head><body>Home</body></html>");
                    case "/static/i.png":
                        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(icon));
                    default:
                        // Any other path, /favicon.ico included, gets 404, so only the icon linked
                        // from the page can be stored.
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            long id = subscribe(server.url("/feed.xml").toString());
            assertArrayEquals(icon, loadFavicon(id));
        } finally {
            server.shutdown();
        }
    }

    /**
     * A home page that names no icon leads to /favicon.ico; once an icon is stored, three failed
     * updates keep it and the fourth drops it.
     */
    @Test
    public void faviconFallbackAndRepeatedFailures() throws Exception {
        // A one-element array lets the anonymous dispatcher see the switch to down made after it
        // was created.
        final boolean[] down = {false};
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The feed is served even while down, so only the home page and icon requests
                // fail.
                if (request.getPath().equals("/feed.xml")) {
                    return feedLinking(server.url("/").toString());
                } else if (down[0]) {
                    return new MockResponse().setResponseCode(503);
                } else if (request.getPath().equals("/favicon.ico")) {
                    return new MockResponse().setHeader("Content-Type", "image/x-icon").setBody(new Buffer().write(icon));
                }
                // This home page links no icon, so an icon can only come from the /favicon.ico
                // fallback.
                return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><head></head><body>Home</body></html>");
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            long id = subscribe(server.url("/feed.xml").toString());
            // The first step stores the fallback icon.
            assertArrayEquals(icon, loadFavicon(id));
            down[0] = true;
            WebResourceHelper.diskCache.evictAll(); // the next checks come days later, past the cached copies
            // Each of these three steps meets 503 answers but still leaves the stored icon in
            // place.
            for (int i = 0; i < 3; i++) {
                assertArrayEquals(icon, loadFavicon(id));
            }
            // The fourth failed step clears it, so getIcon gives null.
            assertNull(loadFavicon(id));
        } finally {
            server.shutdown();
        }
    }
}
