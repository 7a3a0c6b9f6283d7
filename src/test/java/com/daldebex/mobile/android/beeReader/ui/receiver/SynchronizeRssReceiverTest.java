/*
 * Checks that the first action of the sync progress notification cancels a running sync. The feed
 * answer is held back 3 seconds, so the sync is still waiting on it when the cancel is sent. The
 * test then waits for the sync's work to finish and reads the ticker text of the completion
 * notification.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.service.SyncFixture;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SynchronizeRssReceiverTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** The progress notification's cancel action (SynchronizeRssReceiver) stops a running sync, which then reports itself cancelled. */
    @Test
    public void cancelFromTheNotificationStopsTheSync() throws Exception {
        // The 3-second header delay applies to every /feed request, so the subscribe in prepare
        // also waits that long.
        SyncFixture.serve(server, 3);
        SyncFixture.prepare(server); // subscribing fetched the feed once
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        SyncFixture.alarm(app);

        // the sync is running once its feed request is in (its answer comes 3 seconds later)
        Notification progress = null;
        // One request already came from subscribing, so a count of 2 shows the sync's own feed
        // request has arrived; bounded at 1200 rounds of 50 ms.
        for (int i = 0; i < 1200 && (progress == null || server.getRequestCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            progress = shadowOf(nm).getNotification(258);
            Thread.sleep(50);
        }
        assertNotNull(progress);
        progress.actions[0].actionIntent.send();
        SyncFixture.awaitWork(app, "SynchronizeRss");

        // Notification 259 carries the outcome; String.valueOf turns a missing ticker into the
        // text null, so the assertion fails instead of throwing.
        assertEquals(app.getString(R.string.sychronizationRss_completedWithCancel),
                String.valueOf(shadowOf(nm).getNotification(259).tickerText));
    }
}
