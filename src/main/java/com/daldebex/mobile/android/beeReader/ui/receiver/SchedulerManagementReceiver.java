/*
 * Maps five system broadcasts (screen on, power connected, power disconnected, battery okay and
 * connectivity change) to short reference ids. It then passes the id to ScheduleSyncTask on a new
 * thread under goAsync. Any other action is reported through AnalyticsLogger and thrown as
 * UnsupportedOperationException, so no background work starts for it.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.activity.i_2;

import app.analytics.AnalyticsLogger;

/**
 * Triggers a scheduled RSS synchronization on screen-on, power, battery and connectivity broadcasts.
 */
public class SchedulerManagementReceiver extends BroadcastReceiver {
  
  public static final int NO_FLAGS = 0x0;
  
  @Override
  public final void onReceive(Context context, Intent intent) {
    String intentAction = intent.getAction();
    // Every branch that reaches goAsync assigns this; the last else throws instead.
    String refId;
    if (true == Intent.ACTION_SCREEN_ON.equals(intentAction)) {
      // Receiver - ScreenOn
      refId = "Receiver-SR";
    } else if (true == Intent.ACTION_POWER_CONNECTED.equals(intentAction)) {
      // Receiver - PowerConnected
      refId = "Receiver-PCR";
    } else if (true == Intent.ACTION_POWER_DISCONNECTED.equals(intentAction)) {
      // Receiver - PowerDisconnected
      refId = "Receiver-PDR";
    } else if (true == Intent.ACTION_BATTERY_OKAY.equals(intentAction)) {
      // Receiver - BatteryOK
      refId = "Receiver-BR";
    } else if (true == ConnectivityManager.CONNECTIVITY_ACTION.equals(intentAction)) {
      // Receiver - ConnectivityChanges
      refId = "Receiver-CR";
    } else {
      String msg = i_2.h("unknown intent action (", intentAction, ")");
      AnalyticsLogger.logError("r9LcqE6ZMcc8Hx536yCkh3XN", "UnsupportedOperation", "SchedulerManagementReceiver", msg);
      // Thrown before goAsync is called, so no pending result is left open.
      throw new UnsupportedOperationException(msg.concat(" at r9LcqE6ZMcc8Hx536yCkh3XN"));
    }
    
    PendingResult pendingResult = super.goAsync();
    new Thread(new ScheduleSyncTask(context, refId, pendingResult)).start();
  }

}
