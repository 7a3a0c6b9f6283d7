/*
 * Checks that the boot-completed alarm, sent as an explicit broadcast to
 * SynchronizeRssOnBootCompletedAlarmReceiver with its action string, runs the sync to success and
 * stores the feed's items.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.work.WorkInfo;

import com.daldebex.mobile.android.beeReader.ui.service.SyncFixture;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SynchronizeRssOnBootCompletedAlarmReceiverTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** The boot-completed alarm starts the boot sync, which stores the feed's items. */
    @Test
    public void bootAlarmSyncsTheFeeds() throws Exception {
        SyncFixture.serve(server, 0);
        SyncFixture.prepare(server);
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(app, SynchronizeRssOnBootCompletedAlarmReceiver.class)
                .setAction("com.daldebex.mobile.android.beeReader.intent.action.SynchronizeRssOnBootCompletedAlarmReceiver"));
        // awaitWork idles the main looper for up to 600 rounds and throws an AssertionError if the
        // work tagged SynchronizeRss has not finished; get(0) takes the first of the tagged works.
        assertEquals(WorkInfo.State.SUCCEEDED, SyncFixture.awaitWork(app, "SynchronizeRss").get(0).getState());
        // 2 matches the two item elements in SyncFixture.FEED.
        assertEquals(2, SyncFixture.count("SELECT COUNT(*) FROM t0030"));
    }
}
