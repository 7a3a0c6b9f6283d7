/*
 * Runs on a worker thread for the device-event receiver. It first refreshes the sync scheduler,
 * and only if that returns true does it check the stored expiry time under a lock. A missing
 * expiry is set to now, and an expiry that is due is moved 30 minutes ahead and marks a sync. The
 * sync runs outside the lock with a job id derived from refId, and the pending result is finished
 * on every path.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper;
import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssWorker;

import app.analytics.DateUtils2;
import app.prefs.PreferenceStore;

import java.util.Calendar;

final class ScheduleSyncTask implements Runnable {

  private final BroadcastReceiver.PendingResult result;
  private final Context context;
  private final String refId;

  ScheduleSyncTask(Context context, String refId, BroadcastReceiver.PendingResult pendingResult) {
    super();
    this.context = context;
    this.refId = refId;
    this.result = pendingResult;
  }

  @Override
  public void run() {
    boolean isUpdated = SynchronizeRssForegroundServiceHelper.updateSyncScheduler(this.context);
    if(true == isUpdated) {
      String jobId = null;
      boolean isDue = false;
      // A string literal is interned, so this is the same lock object that
      // SynchronizeRssOnScheduleJobService uses, and the two cannot update the expiry at the same
      // time.
      synchronized ("LOCKER") {
        Calendar now = DateUtils2.getUtcCalendar();
        Calendar expiryDate = PreferenceStore.CacheSettings.getExpiryDate();
        if (null == expiryDate) {
          // On a first run the task only records the current time and does not sync.
          expiryDate = now;
          PreferenceStore.CacheSettings.setExpiryDate(expiryDate);
        } else {
          long millis = DateUtils2.minutesBetween(now.getTimeInMillis(), expiryDate.getTimeInMillis());
          // When minutesBetween returns zero or more, the expiry becomes now plus 30 minutes; for
          // example, now at 10:05 stores 10:35.
          if(0 <= millis) {
            // postpone the next scheduled sync by 30 minutes
            now.add(Calendar.MINUTE, 30);
            PreferenceStore.CacheSettings.setExpiryDate(now);
            jobId = SynchronizeRssWorker.getJobId(this.refId);
            isDue = true;
          }
        }
      }

      // Runs after the synchronized block, so the lock is not held during the sync.
      if (isDue) {
        SynchronizeRssForegroundServiceHelper.syncOnSchedule(jobId, context, null);
      }
    }
    // Reached whether or not a sync ran or the scheduler changed, so the broadcast is always
    // released.
    result.finish();
  }
}
