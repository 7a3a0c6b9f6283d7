/*
 * Checks that the application start enqueues the unique periodic work SchedulerWorker and that its
 * first run stores a due time. WorkManager is dropped first, so that onCreate, called again here,
 * enqueues into a WorkManager built from this test's application.
 */
package com.daldebex.mobile.android.beeReader.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.BeeReader;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchedulerWorkerTest {

    /** BeeReader's start enqueues the periodic SchedulerWorker; its first run stores the time from which a scheduled sync is due. */
    @Test
    public void startEnqueuesTheScheduler() throws Exception {
        BeeReader app = (BeeReader) RuntimeEnvironment.getApplication();
        SyncFixture.freshWorkManager();
        app.onCreate(); // the app's start, now with this test's WorkManager
        WorkManager workManager = WorkManager.getInstance(app);
        List<WorkInfo> scheduler = workManager.getWorkInfosForUniqueWork("SchedulerWorker").get();
        assertEquals(1, scheduler.size());
        // Polls up to 600 rounds of 100 ms, about a minute, for the worker's first run to store
        // the due time.
        for (int i = 0; i < 600 && PreferenceStore.CacheSettings.getExpiryDate() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull(PreferenceStore.CacheSettings.getExpiryDate());
        // Periodic work goes back to ENQUEUED after each run instead of finishing, so this state
        // shows the worker ran and is waiting for its next period.
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfoById(scheduler.get(0).getId()).get().getState());
    }
}
