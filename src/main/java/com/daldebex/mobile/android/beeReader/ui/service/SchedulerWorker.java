/*
 * Runs every 30 minutes under WorkManager on a non-roaming network, and starts an RSS sync through
 * SynchronizeRssForegroundServiceHelper only once a stored time has been reached.
 */
package com.daldebex.mobile.android.beeReader.ui.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.analytics.DateUtils2;
import app.prefs.PreferenceStore;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SchedulerWorker extends Worker
{

    public SchedulerWorker(Context context, WorkerParameters workerparameters)
    {
        super(context, workerparameters);
    }

    /**
     * Builds the periodic request tagged "SchedulerWorker": every 30 minutes, on a network that is
     * not roaming.
     */
    public static PeriodicWorkRequest buildPeriodicWorkRequest()
    {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_ROAMING).build();
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(SchedulerWorker.class, 30, TimeUnit.MINUTES).setConstraints(constraints);
        builder.addTag("SchedulerWorker");
        return builder.build();
    }

    @NonNull
    @Override
    public final Result doWork()
    {
        Result success = Result.success();
        getApplicationContext().getResources();
        String s = "LOCKER";
        String requestId;
        // A sync is started only when the stored time has passed; it is then moved 30 minutes ahead
        schedule:
        {
            // The interned literal "LOCKER" is shared by every caller that locks on it, so two
            // runs cannot both read and move the stored time.
            synchronized (s)
            {
                Calendar calendar = DateUtils2.getUtcCalendar();
                Calendar expiryDate = PreferenceStore.CacheSettings.getExpiryDate();
                if (expiryDate == null)
                {
                    // On the first run the current time is only stored, and no sync starts.
                    PreferenceStore.CacheSettings.setExpiryDate(calendar);
                } else
                if (0L <= DateUtils2.minutesBetween(calendar.getTimeInMillis(), expiryDate.getTimeInMillis()))
                {
                    calendar.add(12, 30);
                    PreferenceStore.CacheSettings.setExpiryDate(calendar);
                    requestId = SynchronizeRssWorker.newRequestId("W");
                    break schedule;
                }
                return success;
            }
        }
        // The sync starts outside the lock, using the request id made with prefix "W".
        SynchronizeRssForegroundServiceHelper.syncOnSchedule(requestId, getApplicationContext(), null);
        return success;
    }
}
