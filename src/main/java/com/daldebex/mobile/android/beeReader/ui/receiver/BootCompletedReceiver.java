/*
 * Handles boot-completed and the two quick-boot power-on broadcasts by keeping the broadcast open
 * with goAsync and running BootSyncTask on a new thread. Any other action is only logged as a
 * warning.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.activity.i_2;

import java.util.HashMap;

import app.util.AppConstants;

/**
 * Starts the RSS synchronization once the device has booted.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if( true == Intent.ACTION_BOOT_COMPLETED.equals(action)
      || true == "android.intent.action.QUICKBOOT_POWERON".equals(action)
      || "com.htc.intent.action.QUICKBOOT_POWERON".equals(action) ) {
      // goAsync lets the broadcast outlive onReceive; BootSyncTask calls finish on this result
      // when it is done.
      final PendingResult pendingResult = super.goAsync();
      new Thread(new BootSyncTask(context, pendingResult)).start();
    } else {
      // A null action also lands here, because equals returns false for it.
      String msg = i_2.h("intent (BOOT_COMPLETED, ", action, ") is not sent by the system");
      String logMessage = i_2.u("YjGkuRLkcGFXwjDX3gCLqHTb", "UnsupportedOperation", "BOOT_COMPLETED", msg, "print:",
          msg, ":YjGkuRLkcGFXwjDX3gCLqHTb");
      HashMap map = AppConstants.LOG_CONFIG;
      Log.w(BootCompletedReceiver.class.getName(), logMessage);
    }
  }
}
