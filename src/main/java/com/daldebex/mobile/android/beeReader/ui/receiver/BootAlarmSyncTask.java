/*
 * Runs on a worker thread for the boot alarm receiver. It performs the boot-time sync with no
 * messenger, then finishes the receiver's pending result.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper;

final class BootAlarmSyncTask implements Runnable {

  private final BroadcastReceiver.PendingResult result;
  private final Context context;

  BootAlarmSyncTask(Context context, BroadcastReceiver.PendingResult pendingResult) {
    super();
    this.context = context;
    this.result = pendingResult;
  }

  @Override
  public void run() {
    SynchronizeRssForegroundServiceHelper.syncOnBootUp(context, null);
    // Called only after the sync call returns, so the broadcast stays open for the whole sync.
    this.result.finish();
  }
}
