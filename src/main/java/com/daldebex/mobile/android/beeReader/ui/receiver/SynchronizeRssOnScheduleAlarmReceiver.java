/*
 * Receives its own schedule alarm action and uses the stored expiry time to decide whether a sync
 * is due. When no expiry exists or minutesBetween returns zero or more, it moves the expiry to 30
 * minutes after now and starts ScheduleAlarmSyncTask on a new thread under goAsync. A negative
 * result returns without syncing, and unknown actions are logged as warnings.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.activity.i_2;

import app.analytics.DateUtils2;
import app.prefs.PreferenceStore;

import java.util.Calendar;
import java.util.HashMap;

import app.util.AppConstants;

public class SynchronizeRssOnScheduleAlarmReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"com.daldebex.mobile.android.beeReader.intent.action.SynchronizeRssOnScheduleAlarmReceiver".equals(action)) {
      final String msg = i_2.h("unknown action (", action, ") is received");
      final String logMessage = i_2.u("sEwmmkyMzqQyTNDeSGFmqLaP", "UnsupportedOperation", "intentAction", msg,
          "print:", msg, ":sEwmmkyMzqQyTNDeSGFmqLaP");
      HashMap map = AppConstants.LOG_CONFIG;
      Log.w(SynchronizeRssOnScheduleAlarmReceiver.class.getName(), logMessage);
      return;
    }

    // Locks this receiver instance, not the string literal that ScheduleSyncTask and the job
    // service use.
    synchronized(this) {
      Calendar now = DateUtils2.getUtcCalendar();
      Calendar expiryDate = PreferenceStore.CacheSettings.getExpiryDate();
      if (null != expiryDate) {
        long millis = DateUtils2.minutesBetween(now.getTimeInMillis(), expiryDate.getTimeInMillis());
        // A negative value leaves the expiry unchanged and returns before goAsync, so there is
        // nothing to finish.
        if(0 > millis) {
          return;
        }
      }
      // postpone the next scheduled sync by 30 minutes
      now.add(Calendar.MINUTE, 30);
      // For example, now at 08:00 stores 08:30, and this is written before the sync thread starts.
      PreferenceStore.CacheSettings.setExpiryDate(now);
    }

    final PendingResult pendingResult = super.goAsync();
    new Thread(new ScheduleAlarmSyncTask(context, pendingResult)).start();
  }

}
