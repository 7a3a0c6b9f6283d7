/*
 * Runs on a worker thread after a time-zone change and replaces the shared file-timestamp format
 * in DateUtils2 with a new instance. It then finishes the pending result.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.content.BroadcastReceiver;

import app.analytics.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.Locale;

final class DateFormatResetTask implements Runnable {

  private final BroadcastReceiver.PendingResult result;

  DateFormatResetTask(BroadcastReceiver.PendingResult pendingResult) {
    super();
    this.result = pendingResult;
  }

  @Override
  public void run() {
    SimpleDateFormat previous = DateUtils2.fileTimestampFormat;
    // re-create the formats so that they use the new default time zone
    Locale locale = Locale.ENGLISH;
    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
    new SimpleDateFormat("yy-MM-dd HH:mm", locale);
    new SimpleDateFormat("yyyy-MM-dd", locale);
    new SimpleDateFormat("yy-MM-dd", locale);
    new SimpleDateFormat("HH:mm:ss", locale);
    new SimpleDateFormat("HH:mm", locale);
    // A SimpleDateFormat takes the default time zone in effect when it is built, so a new instance
    // is needed to pick up the changed zone.
    DateUtils2.fileTimestampFormat = new SimpleDateFormat("yyMMddHHmmss", locale);
    // Finished last, so the broadcast stays open until the new format is assigned.
    this.result.finish();
  }
}
