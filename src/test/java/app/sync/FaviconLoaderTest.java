package app.sync;

import static org.junit.Assert.assertArrayEquals;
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

    @Before
    public void freshDatabases() {
        // the helpers are static singletons: drop the ones bound to an earlier test's closed database
        DatabaseHelper.instance = null;
        PresetDbHelper.instance = null;
    }

    /**
     * Job 6: for a subscribed channel, FaviconLoader (started as SynchronizeRssWorker.downloadFavicons
     * starts it) finds the icon the site's home page links to, fetches it and stores it with the channel.
     */
    @Test
    public void channelFaviconIsFetchedAndStored() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] icon = png.toByteArray();
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/feed.xml":
                        return new MockResponse().setHeader("Content-Type", "application/rss+xml")
                                .setBody("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title><link>"
                                        + server.url("/") + "</link></channel></rss>");
                    case "/":
                        return new MockResponse().setHeader("Content-Type", "text/html")
                                .setBody("<html><head><link rel=\"icon\" href=\"/static/i.png\"></head><body>Home</body></html>");
                    case "/static/i.png":
                        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(icon));
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            Result r = AppConstants.fetchChannels(WebResourceHelper.getClient(ctx), server.url("/feed.xml").toString(),
                    new HashMap<String, String>());
            ChannelObj subscribed = ((List<ChannelObj>) r.value).get(0);
            subscribed.id = null;
            assertTrue(ChannelStore.insertChannel(subscribed).enabled);
            ChannelObj channel = ItemTable.findById(subscribed.id, new TransactionManager(ctx, 3).readDatabase);

            LoadState value = new LoadState();
            value.pages = new ConcurrentHashMap<>();
            value.channel = channel;
            value.lastUpdated = System.currentTimeMillis();
            CursorRow<LoadState> params = new CursorRow<LoadState>(value);
            params.put(CursorRow.KEY_3, ctx);
            params.put(CursorRow.KEY_2, cm);
            new FaviconLoader(channel.id).executeOnExecutor(Runnable::run, params);
            shadowOf(Looper.getMainLooper()).idle();

            ChannelObj stored = ItemTable.findById(subscribed.id, new TransactionManager(ctx, 3).readDatabase);
            assertArrayEquals(icon, stored.getIcon());
        } finally {
            server.shutdown();
        }
    }
}
