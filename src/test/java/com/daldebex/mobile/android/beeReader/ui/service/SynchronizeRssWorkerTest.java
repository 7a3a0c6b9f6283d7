package com.daldebex.mobile.android.beeReader.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkInfo;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

import java.time.Duration;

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
        server.shutdown();
    }

    /** Job 1: sync all from the drawer menu runs SynchronizeRssWorker over the subscribed feed; its items are stored, the result notification is posted and the list shows them. */
    @Test
    public void syncAllStoresNewItemsAndNotifies() throws Exception {
        SyncFixture.serve(server, 0);
        MainActivity2 main = SyncFixture.start(server);

        assertTrue(shadowOf(main).clickMenuItem(R.id.channelList_menu_startSyncAll));
        assertEquals(WorkInfo.State.SUCCEEDED, SyncFixture.awaitWork(main, "SynchronizeRss").get(0).getState());

        assertEquals(2, SyncFixture.count("SELECT COUNT(*) FROM t0030"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(String.format(main.getString(R.string.sychronizationRss_completedWithDetails), "2", "1"),
                String.valueOf(shadowOf(nm).getNotification(259).tickerText));
        // the open item list is reloaded (startLoadingItems) and shows both stories
        View list = main.findViewById(R.id.itemViewPager).findViewById(R.id.recycler_view);
        String shown = "";
        for (int i = 0; i < 200 && !(shown.contains("First story") && shown.contains("Second story")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            shown = texts(list);
        }
        assertTrue(shown, shown.contains("First story") && shown.contains("Second story"));
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String all = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all += texts(((ViewGroup) v).getChildAt(i));
        return all;
    }
}
