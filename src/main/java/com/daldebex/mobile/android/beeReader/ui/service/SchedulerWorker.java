package com.daldebex.mobile.android.beeReader.ui.service;

import android.content.Context;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.c_2;

import app.analytics.DateUtils2;
import app.prefs.PreferenceStore;

import b2.n_2;
import b2.r;

import g8.j_2;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Starts a scheduled sync at most once every 30 minutes, measured against a stored time.
 */
public class SchedulerWorker extends Worker
{

    public SchedulerWorker(Context context, WorkerParameters workerparameters)
    {
        super(context, workerparameters);
    }

    /**
     * Builds the periodic request tagged "SchedulerWorker"; it uses the constraint set only from
     * API 24.
     */
    public static n_2 buildPeriodicWorkRequest()
    {
        LinkedHashSet linkedhashset = new LinkedHashSet<>();
        Set set;
        if (Build.VERSION.SDK_INT >= 24)
            set = j_2.j0(linkedhashset);
        else
            set = g8.n_2.i;
        b2.b_2 constraints = new b2.b_2(4, false, false, false, false, -1L, -1L, set);
        r.a_2 builder = (n_2.a_2) new n_2.a_2(TimeUnit.MINUTES).e(constraints);
        builder.d.add("SchedulerWorker");
        return (n_2) builder.a();
    }

    @Override
    public final c_2.a_2.c_3 i()
    {
        c_2.a_2.c_3 success = new c_2.a_2.c_3();
        a.getResources();
        String s = "LOCKER";
        String requestId;
        // A sync is started only when the stored time has passed; it is then moved 30 minutes ahead
        schedule:
        {
            // A string literal is interned, so this lock is shared with any code in the process
            // that locks on "LOCKER".
            synchronized (s)
            {
                Calendar calendar = DateUtils2.now();
                Calendar expiryDate = PreferenceStore.CacheSettings.getExpiryDate();
                if (expiryDate == null)
                {
                    // The first run only stores the current time and starts no sync.
                    PreferenceStore.CacheSettings.setExpiryDate(calendar);
                } else
                if (0L <= DateUtils2.minutesBetween(calendar.getTimeInMillis(), expiryDate.getTimeInMillis()))
                {
                    // 12 is Calendar.MINUTE; a run at 10:05 stores 10:35 as the next time.
                    calendar.add(12, 30);
                    PreferenceStore.CacheSettings.setExpiryDate(calendar);
                    requestId = SynchronizeRssWorker.newRequestId("W");
                    break schedule;
                }
                return success;
            }
        }
        // The sync starts outside the lock.
        SynchronizeRssForegroundServiceHelper.syncOnSchedule(requestId, a, null);
        return success;
    }
}
