/*
 * Accepts only the app's SYNCHRONIZE_RSS action and answers it by setting AppHelper's shared
 * service state to 6 directly in onReceive, with no goAsync. Other actions, including null, are
 * logged as warnings and change nothing.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.activity.i_2;

import java.util.HashMap;

import app.util.AppConstants;

import com.daldebex.mobile.android.beeReader.AppHelper;

public class SynchronizeRssReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"com.daldebex.mobile.android.beeReader.intent.action.SYNCHRONIZE_RSS".equals(action)) {
      final String msg = i_2.h("unknown action (", action, ") is received");
      final String logMessage = i_2.u("zUqkquehNSpgEQLQmuNW9rQ3", "UnsupportedOperation", "intentAction", msg,
          "print:", msg, ":zUqkquehNSpgEQLQmuNW9rQ3");
      HashMap map = AppConstants.LOG_CONFIG;
      Log.w(SynchronizeRssReceiver.class.getName(), logMessage);
      return;
    }
    
    // CacheWebResourcesReceiver uses the same value 6, but on ConnectionState instead of
    // ServiceState.
    AppHelper.ServiceState.setState(6);
  }

}
