/*
 * Handles only its own named boot alarm action. For it, the broadcast is kept open with goAsync
 * while BootAlarmSyncTask runs the boot sync on a new thread and finishes it. Other actions,
 * including null, are logged as warnings and ignored.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.activity.i_2;

import java.util.HashMap;

import app.util.AppConstants;

public class SynchronizeRssOnBootCompletedAlarmReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"com.daldebex.mobile.android.beeReader.intent.action.SynchronizeRssOnBootCompletedAlarmReceiver".equals(action)) {
      final String msg = i_2.h("unknown action (", action, ") is received");
      final String logMessage = i_2.u("bGHWBYer7pzhDjSyUsyqw8Gt", "UnsupportedOperation", "intentAction", msg,
          "print:", msg, ":bGHWBYer7pzhDjSyUsyqw8Gt");
      HashMap map = AppConstants.LOG_CONFIG;
      Log.w(SynchronizeRssOnBootCompletedAlarmReceiver.class.getName(), logMessage);
      return;
    }

    // The task owns this result and must call finish on it.
    final PendingResult pendingResult = super.goAsync();
    new Thread(new BootAlarmSyncTask(context, pendingResult)).start();
  }
}
