/*
 * Accepts only the app's CACHE_WEB_RESOURCES action and answers it by setting AppHelper's shared
 * connection state to 6. Every other action, including null, is logged as a warning and dropped.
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

public class CacheWebResourcesReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"com.daldebex.mobile.android.beeReader.intent.action.CACHE_WEB_RESOURCES".equals(action)) {
      final String msg = i_2.h("unknown action (", action, ") is received");
      final String logMessage = i_2.u("6nfyPBghz77suhAvZ3XYaZuw", "Sync", "intentAction", msg, "print:", msg,
          ":6nfyPBghz77suhAvZ3XYaZuw");
      HashMap map = AppConstants.LOG_CONFIG;
      Log.w(CacheWebResourcesReceiver.class.getName(), logMessage);
      return;
    }
    
    // Runs directly in onReceive with no goAsync, so this call must stay short.
    AppHelper.ConnectionState.setState(6);
  }

}
