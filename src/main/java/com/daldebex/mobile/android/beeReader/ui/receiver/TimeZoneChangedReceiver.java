/*
 * On the system time-zone-changed broadcast, keeps the broadcast open with goAsync while
 * DateFormatResetTask rebuilds the shared timestamp format on a new thread. Any other action is
 * logged as a warning.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.activity.i_2;

import java.util.HashMap;

import app.util.AppConstants;

public class TimeZoneChangedReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if(!Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
      String msg = i_2.h("intent (TIMEZONE_CHANGED, ", action, ") is not sent by the system");
      String logMessage = i_2.u("84bZuYmsqwquP5QNM4QsqgRv", "UnsupportedOperation", "timezone", msg, "print:", msg,
          ":84bZuYmsqwquP5QNM4QsqgRv");
      HashMap map = AppConstants.LOG_CONFIG;
      Log.w(TimeZoneChangedReceiver.class.getName(), logMessage);
      return;
    }

    // The task finishes this pending result once the new format is assigned.
    final PendingResult pendingResult = super.goAsync();
    new Thread(new DateFormatResetTask(pendingResult)).start();
  }
}
