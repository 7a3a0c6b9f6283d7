/*
 * Job-scheduler entry point for the scheduled sync. onStartJob first checks the stored expiry
 * under the shared string lock: a negative minutesBetween result ends the job at once with false,
 * and otherwise the expiry moves to 30 minutes past now. It then saves the parameters, marks the
 * job running, and syncs on a new thread with "J" and a Messenger on the inherited handler. When
 * the helper returns false, the thread sends completion code 4 itself. onStopJob works the same
 * way as in the boot job service.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.app.job.JobParameters;
import android.os.Messenger;
import android.util.Log;

import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper;

import jobs.JobServiceBase;

import app.analytics.DateUtils2;
import app.prefs.PreferenceStore;

import java.util.Calendar;
import java.util.HashMap;

import app.util.AppConstants;

public class SynchronizeRssOnScheduleJobService extends JobServiceBase {
  public static final int NO_FLAGS = 0;

  @Override
  public final boolean onStopJob(JobParameters params) {
    synchronized(lock) {
      final boolean wantsReschedule = running;
      if( true == running) {
        super.jobFinished(params, false);
        HashMap map = AppConstants.LOG_CONFIG;
        Log.w(SynchronizeRssOnScheduleJobService.class.getName(),
            SynchronizeRssOnScheduleJobService.class.getName() + ":jobFinished");
      }
      return wantsReschedule;
    }
  }

  @Override
  public final boolean onStartJob(JobParameters params) {
    // This is the same interned literal that ScheduleSyncTask locks, so the two do not update the
    // expiry at the same time.
    synchronized ("LOCKER") {
      Calendar now = DateUtils2.getUtcCalendar();
      Calendar expiryDate = PreferenceStore.CacheSettings.getExpiryDate();
      if (null != expiryDate) {
        long millis = DateUtils2.minutesBetween(now.getTimeInMillis(), expiryDate.getTimeInMillis());
        if(0 > millis) {
          // Returning false tells the scheduler that no work is pending; the parameters and
          // running flag are left untouched on this path.
          return false;
        }
      }
      // postpone the next scheduled sync by 30 minutes
      now.add(Calendar.MINUTE, 30);
      PreferenceStore.CacheSettings.setExpiryDate(now);
    }

    // Saved only after the expiry check passes.
    this.params = params;
    synchronized(lock) {
      running = Boolean.TRUE;
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        boolean scheduled;
        Messenger messenger = new Messenger(handler);
        String markDetail = "SynchronizeRssForegroundServiceHelper.syncOnSchedule";
        scheduled = SynchronizeRssForegroundServiceHelper.syncOnSchedule("J", SynchronizeRssOnScheduleJobService.this,
                                                                         messenger);
        // False means the helper did not accept the sync, so completion code 4 is sent here
        // instead.
        if(false == scheduled) {
          markDetail += ":notifyJobFinished with niWhat=4";
          SynchronizeRssForegroundServiceHelper.notifyJobFinished(messenger, 4);
          HashMap map = AppConstants.LOG_CONFIG;
          Log.e(SynchronizeRssOnScheduleJobService.class.getName(), "print:" + markDetail);
        }
      }
    }).start();

    // Returning true keeps the job active until the worker path or onStopJob ends it.
    return true;
  }
}
