/*
 * Job-scheduler entry point for the boot-time sync. onStartJob saves the parameters, sets the
 * inherited running flag under the inherited lock, and starts a background-priority thread that
 * asks the helper to sync, passing a Messenger on the inherited handler. If the helper returns
 * false, the thread itself sends completion code 3 through that messenger. onStopJob, under the
 * same lock, calls jobFinished without reschedule when the job was running and returns the running
 * flag.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.os.Messenger;
import android.util.Log;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper;

import jobs.JobServiceBase;

import java.util.HashMap;

import app.util.AppConstants;

public class SynchronizeRssOnBootCompletedJobService extends JobServiceBase {
  public static final int NO_FLAGS = 0;
  static {
    // Runs when the class loads and reads AppHelper.AppContextHolder.appContext, so that holder
    // must be set before this class is first used.
    JobInfo.Builder builder = new JobInfo.Builder(1,
        new ComponentName(AppHelper.AppContextHolder.appContext, SynchronizeRssOnBootCompletedJobService.class));

    // 5*12*1000 is 60000 ms, so backoff grows linearly from 60 seconds, and the deadline below is
    // also 60 seconds.
    builder.setBackoffCriteria(5*12*1000L, JobInfo.BACKOFF_POLICY_LINEAR);
    // The job waits at least 15 seconds, is not kept across reboots and accepts any network.
    builder.setMinimumLatency(15*1000L);
    builder.setOverrideDeadline(5*12*1000L);
    builder.setPersisted(false);
    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
    JobInfo jobInfo = builder.build();
  }

  @Override
  public final boolean onStopJob(JobParameters params) {
    synchronized(lock) {
      // Read under the lock, so a concurrent onStartJob cannot change the flag between the test
      // and the return.
      final boolean wantsReschedule = running;
      if( true == running) {
        super.jobFinished(params, false);
        HashMap map = AppConstants.LOG_CONFIG;
        Log.w(SynchronizeRssOnBootCompletedJobService.class.getName(),
            SynchronizeRssOnBootCompletedJobService.class.getName() + ":jobFinished");
      }
      return wantsReschedule;
    }
  }

  @Override
  public final boolean onStartJob(final JobParameters params) {
    this.params = params;
    synchronized(lock) {
      running = Boolean.TRUE;
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        boolean scheduled;
        Messenger messenger = new Messenger(handler);
        String markDetail = "SynchronizeRssForegroundServiceHelper.syncOnBootUp";
        scheduled = SynchronizeRssForegroundServiceHelper.syncOnBootUp(SynchronizeRssOnBootCompletedJobService.this,
          messenger);
        // False means the helper did not accept the sync, so completion code 3 is sent through the
        // messenger here instead.
        if(false == scheduled) {
          markDetail += ":notifyJobFinished with niWhat=3";
          SynchronizeRssForegroundServiceHelper.notifyJobFinished(messenger, 3);
          HashMap map = AppConstants.LOG_CONFIG;
          Log.e(SynchronizeRssOnBootCompletedJobService.class.getName(), "print:" + markDetail);
        }
      }
    }).start();
    // Returning true tells the scheduler that work continues on the thread, so the job stays
    // active until jobFinished is called.
    return true;
  }

}
