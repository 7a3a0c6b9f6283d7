/*
 * Runs on a worker thread for boot broadcasts. It performs the boot-time sync, then refreshes the
 * sync scheduler, and finishes the pending result only after both.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper;

final class BootSyncTask implements Runnable {

  private final BroadcastReceiver.PendingResult result;
  private final Context context;

  BootSyncTask(Context context, BroadcastReceiver.PendingResult pendingResult) {
    super();
    this.context = context;
    this.result = pendingResult;
  }

  @Override
  public void run() {
    SynchronizeRssForegroundServiceHelper.syncOnBootUp(context, null);

    // Unlike BootAlarmSyncTask, this path also updates the scheduler before the broadcast is
    // released.
    SynchronizeRssForegroundServiceHelper.updateSyncScheduler(context);
    this.result.finish();
  }
}
