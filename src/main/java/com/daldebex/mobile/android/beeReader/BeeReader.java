/*
 * Application entry point. It publishes itself as a static instance, fills AppHelper's context
 * holder and applies the stored night mode. It records the last access date and increases a usage
 * counter once a day has passed. On Android 8.0 and above it creates three notification channels.
 * When the sync scheduler update reports true, it registers a receiver for power, screen and
 * connectivity broadcasts that onTerminate later unregisters. It also loads secondary dex files
 * and supplies WorkManager's configuration on demand.
 */
package com.daldebex.mobile.android.beeReader;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.analytics.ShareHelper;
import app.channel3.PrefDefaults;
import notification.ChannelFactory;
import notification.ChannelSetup;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.ui.receiver.SchedulerManagementReceiver;
import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Application subclass that also implements Configuration.Provider, so WorkManager asks it for its
 * configuration.
 */
public class BeeReader extends MultiDexApplication implements Configuration.Provider {
    /**
     * Null until onCreate runs; PreferenceActivity2 passes it to AppContextHolder.init when it is
     * recreated.
     */
    public static BeeReader instance;

    /**
     * Stays null unless updateSyncScheduler returned true in onCreate.
     */
    public SchedulerManagementReceiver schedulerReceiver;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Set first, so any code reached from the calls below can already use BeeReader.instance.
        instance = this;
        int fontScaleRatio;
        // Must come before anything that reads AppHelper.AppContextHolder, such as
        // AppHelper.isTablet.
        AppHelper.AppContextHolder.init(this);
        // The stored night-mode setting is passed on to ShareHelper together with the application
        // context.
        fontScaleRatio = PreferenceStore.NumericSettings.getNightMode();
        ShareHelper.initWebViewAndNightMode(super.getApplicationContext(), fontScaleRatio);
        SimpleDateFormat simpleDateFormat = AnalyticsLogger.timestampFormat;
        Calendar currentTime = Calendar.getInstance();
        Object userKey = PreferenceStore.SyncState.lock;
        // Preference table entries are read as index 0 for the key and index 2 for the default
        // value.
        Object[] lastCalendar = PrefDefaults.PrefTable.appLastAccessDate;
        String[] preferenceKey = new String[]{(String) lastCalendar[0], (String) lastCalendar[0]};
        Calendar defaultDate = (Calendar) lastCalendar[2];
        // When neither a stored date nor a default exists, the current time is stored. On that
        // first start the difference below is 0 ms, so the counter is not increased.
        Calendar lastCalendar2 = PreferenceStore.getCalendar(preferenceKey, defaultDate);
        if (lastCalendar2 == null) {
            lastCalendar2 = Calendar.getInstance();
            String[] preferenceKey2 = new String[]{(String) lastCalendar[0], (String) lastCalendar[0]};
            Calendar defaultDate2 = (Calendar) lastCalendar[2];
            PreferenceStore.setCalendar(preferenceKey2, lastCalendar2);
        }
        simpleDateFormat = DateUtils2.fileTimestampFormat;
        // once a full day has passed: store the current date and bump the usage counter
        if (0.0 < (currentTime.getTimeInMillis() - lastCalendar2.getTimeInMillis()) / (1000 * 60 * 60 * 24)) {
            String[] preferenceKey3 = new String[]{(String) lastCalendar[0], (String) lastCalendar[0]};
            Calendar defaultDate3 = (Calendar) lastCalendar[2];
            // The stored date moves to now, so the next increase needs another full day.
            PreferenceStore.setCalendar(preferenceKey3, currentTime);
            String[] preferenceKey4 = new String[]{(String) PrefDefaults.PrefTable.appUsageCounter[0], (String) PrefDefaults.PrefTable.appUsageCounter[0]};
            // An unset counter starts from the table default at index 2; with a default of 0, the
            // value stored is 1.
            int inc = PreferenceStore.getInt((Integer) PrefDefaults.PrefTable.appUsageCounter[2], preferenceKey4) + 1;
            String[] preferenceKey5 = new String[]{(String) PrefDefaults.PrefTable.appUsageCounter[0], (String) PrefDefaults.PrefTable.appUsageCounter[0]};
            int defaultInt = (Integer) PrefDefaults.PrefTable.appUsageCounter[2];
            PreferenceStore.setInt(preferenceKey5, inc);
        }
        int sdk = Build.VERSION.SDK_INT;
        // NotificationChannel exists only from API 26, so on older versions no channels are
        // created at all.
        if (26 <= sdk) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // The synchronization result channel's id comes from a string resource; ChannelFactory
            // and ChannelSetup set it up before it is registered.
            String channelId = super.getString(R.string.notificationChannel_synchronizationResult);
            NotificationChannel notificationChannel = ChannelFactory.newChannel(channelId);
            ChannelSetup.setUp(notificationChannel);
            ChannelFactory.configure(notificationChannel);
            if (26 <= sdk) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            channelId = super.getString(R.string.notificationChannel_workInProgress);
            // Channel used for work-in-progress notifications.
            NotificationChannel workChannel = ChannelSetup.createChannel(channelId);
            ChannelSetup.configure(workChannel);
            if (26 <= sdk) {
                notificationManager.createNotificationChannel(workChannel);
            }
            // CacheWebResourcesWorker posts its progress to a channel of its own.
            NotificationChannel cacheChannel = new NotificationChannel("CACHE_WEB_RESOURCES_IN_PROGRESS", channelId, NotificationManager.IMPORTANCE_LOW);
            ChannelSetup.configure(cacheChannel);
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on each start does no harm.
            notificationManager.createNotificationChannel(cacheChannel);
        }
        // The receiver is registered only when updateSyncScheduler returns true; otherwise
        // schedulerReceiver stays null.
        if (true == SynchronizeRssForegroundServiceHelper.updateSyncScheduler(this)) {
            SchedulerManagementReceiver batteryObserver = new SchedulerManagementReceiver();
            IntentFilter batteyIFilter = new IntentFilter();
            batteyIFilter.addAction("android.intent.action.BATTERY_OKAY");
            batteyIFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            batteyIFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            batteyIFilter.addAction("android.intent.action.SCREEN_ON");
            batteyIFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // With a null permission any sender may deliver, and a null handler runs onReceive on
            // the main thread.
            super.registerReceiver(batteryObserver, batteyIFilter, null, null);
            // Kept so that onTerminate can unregister this same instance.
            schedulerReceiver = batteryObserver;
        }
    }


    @Override
    public final void onTerminate() {
        SchedulerManagementReceiver mBatteryInfoReceiver = schedulerReceiver;
        int noFlags = SchedulerManagementReceiver.NO_FLAGS;
        // Skips unregistering when no receiver was ever registered, since unregistering an unknown
        // receiver throws.
        if (null != mBatteryInfoReceiver) {
            unregisterReceiver(mBatteryInfoReceiver);
        }
        super.onTerminate();
    }

    /**
     * No manifest merging runs, so WorkManager's startup initializer is absent: WorkManager.getInstance
     * initialises itself on demand from this configuration.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Default builder with no custom worker factory or executor.
        return new Configuration.Builder().build();
    }

    @Override
    public final void attachBaseContext(Context base) {
        // Installs secondary dex files before the base context is attached.
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

}
