/*
 * Checks RssSyncTask against a local feed server, with one synchronous sync step at a time: new
 * items are stored only once, a failing feed counts as an error, and a response with no channels
 * does not. Each test first subscribes a feed without its items. For each sync it then enqueues
 * the server's answer and calls sync, which rebuilds the work entry from the stored channel, runs
 * the task and returns the SyncState it filled in. storedItems counts the rows of t0030. Every
 * request takes the next enqueued response, so each fetch needs one enqueued before it.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.channel2.ChannelStore;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.channel3.SizedCache;
import app.channel3.SyncState;
import app.database.TransactionManager;
import app.db.DatabaseHelper;
import app.db.PresetDbHelper;
import app.db.tables.ItemTable;
import app.pool.CursorRow;
import app.util.AppConstants;
import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssWorker;
import java.util.Collections;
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
import pool.ChannelItemPool;
import web.resource.WebResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class RssSyncTaskTest {
    /**
     * Two items with distinct links and publication times, so a first sync has two new items to
     * store.
     */
    private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title>"
            + "<link>http://example.test/</link>"
            + "<item><title>One</title><link>http://example.test/1</link><pubDate>Tue, 15 Dec 2026 10:00:00 GMT</pubDate></item>"
            + "<item><title>Two</title><link>http://example.test/2</link><pubDate>Tue, 15 Dec 2026 11:00:00 GMT</pubDate></item>"
            + "</channel></rss>";

    private final MockWebServer server = new MockWebServer();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // the helpers are static singletons: drop the ones bound to an earlier test's closed database
        DatabaseHelper.instance = null;
        PresetDbHelper.instance = null;
        // A fresh loopback server on a free port for each test, shut down in stop.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private MockResponse feed() {
        // Built anew on each call, so each enqueue gets its own response.
        return new MockResponse().setHeader("Content-Type", "application/rss+xml; charset=UTF-8").setBody(FEED);
    }

    /** Subscribes the served feed as SubscriptionHelper does: channel details without items, then insertChannel. */
    private ChannelObj subscribe(String url, MockResponse response) {
        server.enqueue(response);
        // Subscribing is itself a fetch and uses the response enqueued just above.
        Result r = AppConstants.fetchChannels(WebResourceHelper.getClient(ctx), url, new HashMap<String, String>());
        ChannelObj channel = ((List<ChannelObj>) r.value).get(0);
        List items = channel.getItems();
        // The fetched items are released and the count zeroed, so the channel is stored without
        // items and storedItems starts at 0.
        channel.itemCount = 0;
        ChannelItemPool.releaseList(items, "");
        // A null id lets insertChannel assign one, and that id is what sync later looks up.
        channel.id = null;
        assertTrue(ChannelStore.insertChannel(channel).enabled);
        return channel;
    }

    /** One sync step as SynchronizeRssWorker.doWork/downloadItems runs it. */
    private SyncState sync(ChannelObj subscribed) {
        TransactionManager tm = new TransactionManager(ctx, 3);
        ChannelObj feed = ItemTable.findById(subscribed.id, tm.readDatabase);
        // buildWorkItems queues the entry for this feed; poll takes the head of the static
        // pendingQueue, which is that entry when nothing else is waiting.
        SynchronizeRssWorker.buildWorkItems(1, 256, Collections.singletonList(feed));
        SizedCache entry = SynchronizeRssWorker.pendingQueue.poll();
        CursorRow<SyncState> params = new CursorRow<SyncState>(entry.value);
        params.put(CursorRow.KEY_3, ctx);
        params.put(CursorRow.KEY_2, ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Run on the test thread, with the looper idled afterwards, so the returned SyncState
        // already holds the task's counts.
        new RssSyncTask(feed.id).executeOnExecutor(Runnable::run, params);
        shadowOf(Looper.getMainLooper()).idle();
        return entry.value;
    }

    private int storedItems() {
        try (Cursor c = new TransactionManager(ctx, 3).readDatabase.rawQuery("SELECT COUNT(*) FROM t0030", null)) {
            c.moveToFirst();
            // COUNT(*) always yields one row, so moveToFirst needs no check.
            return c.getInt(0);
        }
    }

    /** A sync stores the feed's new items; syncing the same feed again adds none. */
    @Test
    public void syncStoresNewItemsOnce() {
        ChannelObj channel = subscribe(server.url("/feed.xml").toString(), feed());
        assertEquals(0, storedItems());

        server.enqueue(feed());
        SyncState first = sync(channel);
        assertEquals(0, first.errorCount);
        // Both feed items are stored by the first sync.
        assertEquals(2, storedItems());

        server.enqueue(feed());
        SyncState second = sync(channel);
        assertEquals(0, second.errorCount);
        // The second sync sees the same two links and adds nothing, still without error.
        assertEquals(2, storedItems());
    }

    /**
     * A feed that fails on sync counts one update and one error and leaves the channel with status
     * 0; a feed without channels is a success with status 1 and no error.
     */
    @Test
    public void failedAndEmptyFeedsOnSync() {
        ChannelObj failing = subscribe(server.url("/failing.xml").toString(), feed());
        WebResourceHelper.evictCacheEntries(failing.subtitle); // so the sync asks the server again
        server.enqueue(new MockResponse().setResponseCode(500));
        SyncState failed = sync(failing);
        // The 500 answer counts as one update and one error, and leaves the channel's count at 0.
        assertEquals(1, failed.updatedCount);
        assertEquals(1, failed.errorCount);
        assertEquals(0, failed.channel.count);

        // This feed has no items and no Content-Type header; it is only needed to create the
        // channel.
        ChannelObj emptied = subscribe(server.url("/emptied.xml").toString(), new MockResponse().setBody(
                "<rss version=\"2.0\"><channel><title>E</title><link>http://example.test/e</link></channel></rss>"));
        WebResourceHelper.evictCacheEntries(emptied.subtitle);
        // An HTML page holds no channels; it is counted as one update without error, and the
        // channel's count becomes 1.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>moved</body></html>"));
        SyncState empty = sync(emptied);
        assertEquals(1, empty.updatedCount);
        assertEquals(0, empty.errorCount);
        assertEquals(1, empty.channel.count);
        // Nothing is stored from the HTML page or from either subscription.
        assertEquals(0, storedItems());
    }
}
