/*
 * Checks the boot JobService path: the service is built and created through Robolectric, its
 * onStartJob queues the sync, and the test then asserts the sync's work, the stored items and the
 * job-finished flag.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.work.WorkInfo;

import com.daldebex.mobile.android.beeReader.ui.service.SyncFixture;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynchronizeRssOnBootCompletedJobServiceTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** The boot job syncs the feeds and finishes the job when the sync reports back. */
    @Test
    public void bootJobSyncsAndFinishes() throws Exception {
        SyncFixture.serve(server, 0);
        SyncFixture.prepare(server);
        SynchronizeRssOnBootCompletedJobService service = Robolectric.buildService(SynchronizeRssOnBootCompletedJobService.class).create().get();

        // True tells the job scheduler that the job is still running after onStartJob returns, so
        // completion must come later through jobFinished.
        assertTrue(service.onStartJob(null)); // the job's parameters are only handed back to jobFinished
        assertEquals(WorkInfo.State.SUCCEEDED, SyncFixture.awaitWork(service, "SynchronizeRss").get(0).getState());
        assertEquals(2, SyncFixture.count("SELECT COUNT(*) FROM t0030"));
        // The shadow records the jobFinished call; it is checked after awaitWork, whose last idle
        // has run what the sync posted before it ended.
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
