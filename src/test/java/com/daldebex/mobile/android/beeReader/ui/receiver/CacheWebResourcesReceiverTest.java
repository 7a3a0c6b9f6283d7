/*
 * Checks that cancelling from the caching notification stops the offline caching of pages before
 * any of their images is requested. The scheduled-sync alarm runs a sync with page caching on. The
 * test waits for the caching notification to move past its startup title, fires the notification's
 * first action, then inspects every request the server received.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.service.CacheWebResourcesWorker;
import com.daldebex.mobile.android.beeReader.ui.service.SyncFixture;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheWebResourcesReceiverTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** The caching notification's cancel (CacheWebResourcesReceiver) stops the caching: no image of the pages is fetched. */
    @Test
    public void cancelFromTheNotificationStopsCaching() throws Exception {
        SyncFixture.serveWithImages(server, 3);
        SyncFixture.prepare(server);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Turns page caching on for every channel, so the sync is followed by
        // CacheWebResourcesWorker.
        PreferenceStore.setBoolean(PreferenceStore.getKeyList(ChannelObj.getAllChannels(app), PrefDefaults.PrefTable.cacheWebPage), true);
        SyncFixture.alarm(app);

        // after the sync the caching shows its first item, whose page comes 3 seconds later
        String startup = app.getString(R.string.cacheWebResources_startup);
        Notification progress = null;
        // Bounded at 2400 rounds of 50 ms, about two minutes, and idling the main looper each
        // round so posted updates land; the loop goes on while notification 257 is missing or
        // still has the startup title.
        for (int i = 0; i < 2400 && (progress == null || startup.equals(progress.extras.getString(Notification.EXTRA_TITLE))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            progress = shadowOf(nm).getNotification(257);
            Thread.sleep(50);
        }
        assertNotEquals(startup, progress.extras.getString(Notification.EXTRA_TITLE));
        // The first action is taken as the cancel; since each page body is held back 3 seconds, it
        // is sent before a page, and so its image link, has been read.
        progress.actions[0].actionIntent.send();
        SyncFixture.awaitWork(app, CacheWebResourcesWorker.class.getName());

        // The count is read once, so exactly that many recorded requests are drained; a .png path
        // among them would mean an image was fetched.
        for (int n = server.getRequestCount(); n > 0; n--) {
            assertFalse(server.takeRequest().getPath().endsWith(".png"));
        }
    }
}
