/*
 * Runs on a worker thread for the schedule alarm receiver. It asks the helper for a scheduled sync
 * with "A" as the first argument and no messenger, then finishes the pending result.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper;

final class ScheduleAlarmSyncTask implements Runnable {

  private final BroadcastReceiver.PendingResult result;
  private final Context context;

  ScheduleAlarmSyncTask(Context context, BroadcastReceiver.PendingResult pendingResult) {
    super();
    this.context = context;
    this.result = pendingResult;
  }

  @Override
  public void run() {
    SynchronizeRssForegroundServiceHelper.syncOnSchedule("A", context, null);

    this.result.finish();
  }
}
