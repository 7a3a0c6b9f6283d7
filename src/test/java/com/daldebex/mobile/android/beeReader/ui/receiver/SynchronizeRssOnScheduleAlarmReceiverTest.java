/*
 * Checks the scheduled-sync alarm: with the due time set to now, the broadcast to
 * SynchronizeRssOnScheduleAlarmReceiver runs the sync, stores the feed's items and moves the due
 * time forward.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.work.WorkInfo;

import app.analytics.DateUtils2;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.ui.service.SyncFixture;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SynchronizeRssOnScheduleAlarmReceiverTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** The schedule alarm, once the due time has passed, syncs the feeds and puts the next due time 30 minutes ahead. */
    @Test
    public void dueAlarmSyncsAndPostponesTheNext() throws Exception {
        SyncFixture.serve(server, 0);
        SyncFixture.prepare(server);
        Application app = RuntimeEnvironment.getApplication();
        // The due time is set to the current UTC time, so it has already passed when the alarm
        // arrives.
        PreferenceStore.CacheSettings.setExpiryDate(DateUtils2.getUtcCalendar());

        app.sendBroadcast(new Intent(app, SynchronizeRssOnScheduleAlarmReceiver.class)
                .setAction("com.daldebex.mobile.android.beeReader.intent.action.SynchronizeRssOnScheduleAlarmReceiver"));
        assertEquals(WorkInfo.State.SUCCEEDED, SyncFixture.awaitWork(app, "SynchronizeRss").get(0).getState());
        assertEquals(2, SyncFixture.count("SELECT COUNT(*) FROM t0030"));
        // The new due time must lie more than 25 minutes ahead by minutesBetween's measure: a
        // postponement of 30 minutes comes out near -30, which leaves about 5 minutes for the
        // sync's own run time.
        assertTrue(DateUtils2.minutesBetween(System.currentTimeMillis(),
                PreferenceStore.CacheSettings.getExpiryDate().getTimeInMillis()) < -25);
    }
}
