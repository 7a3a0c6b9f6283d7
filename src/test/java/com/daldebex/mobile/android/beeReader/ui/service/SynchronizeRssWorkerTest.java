/*
 * Runs one end-to-end sync under Robolectric: SyncFixture fills the MockWebServer with responses,
 * then starts MainActivity2 wired to that server. The test clicks the sync-all menu item and
 * blocks until the work found under "SynchronizeRss" ends. It then checks three effects of that
 * one run in order: rows in the database, the posted notification, and the visible item list.
 */
package com.daldebex.mobile.android.beeReader.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import androidx.work.WorkInfo;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture;

import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynchronizeRssWorkerTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        // JUnit builds a new test instance for each test method, so each test gets its own server,
        // and shutting it down here frees its port and thread even when an assertion fails.
        server.shutdown();
    }

    /** Sync all from the drawer menu runs SynchronizeRssWorker over the subscribed feed; its items are stored, the result notification is posted and the list shows them. */
    @Test
    public void syncAllStoresNewItemsAndNotifies() throws Exception {
        SyncFixture.serve(server, 0);
        MainActivity2 main = SyncFixture.start(server);

        assertTrue(shadowOf(main).clickMenuItem(R.id.channelList_menu_startSyncAll));
        // get(0) only reads the first WorkInfo, so an empty list fails with
        // IndexOutOfBoundsException rather than a state mismatch.
        assertEquals(WorkInfo.State.SUCCEEDED, SyncFixture.awaitWork(main, "SynchronizeRss").get(0).getState());

        // The raw SQL count must be exactly 2, so duplicate inserts of the same items would fail
        // here.
        assertEquals(2, SyncFixture.count("SELECT COUNT(*) FROM t0030"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The expected ticker is built from the same string resource with "2" and "1", so wording
        // changes in the resource do not break the test.
        assertEquals(String.format(main.getString(R.string.sychronizationRss_completedWithDetails), "2", "1"),
                String.valueOf(shadowOf(nm).getNotification(259).tickerText));
        // the open item list is reloaded (startLoadingItems) and shows both stories
        View list = main.findViewById(R.id.itemViewPager).findViewById(R.id.recycler_view);
        // The list fills asynchronously, so idleUntil keeps polling until both titles appear or
        // the 60000 limit runs out.
        assertTrue(ReadingFixture.idleUntil(() -> ReadingFixture.texts(list).containsAll(List.of("First story", "Second story")), 60000));
    }
}
