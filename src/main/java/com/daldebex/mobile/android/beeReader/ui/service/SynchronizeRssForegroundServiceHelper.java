/*
 * Prepares and enqueues RSS synchronization through WorkManager for manual, boot-time and
 * scheduled runs, and offers small wake-lock, Wi-Fi-lock and messenger helpers. The sync entry
 * points choose channels according to the run-count mode read from PreferenceStore (1 or 2) and
 * record next update times as the current UTC time plus an interval in minutes. They then
 * serialize the channel list into an argument map kept in TimestampCache under a timestamp key.
 * Only that key and a unique name travel as WorkManager input, and each SynchronizeRssWorker
 * request is followed by a CacheWebResourcesWorker request. Channel lists obtained here are handed
 * back to LabelChannelPool once they have been used.
 */
package com.daldebex.mobile.android.beeReader.ui.service;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import androidx.activity.i_2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.datastore.preferences.protobuf.h_2;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.daldebex.mobile.android.beeReader.AppHelper.TimestampCache;
import com.daldebex.mobile.android.beeReader.R;

import app.sync.FeedItemComparator;
import app.sync.SyncStartedNotifier;

import app.analytics.DateUtils2;
import app.analytics.AnalyticsLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import app.database.DatabaseTransaction;
import app.database.TransactionManager;

import app.db.tables.ItemTable;

import app.util.AppConstants;

import app.network.CaptivePortalDetector;

import pool.LabelChannelPool;

import app.prefs.PreferenceStore;

import app.util.GzipSerializer;

import app.db.DatabaseHelper;

import app.channel2.ChannelStore;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.channel3.SpecialIds;

public class SynchronizeRssForegroundServiceHelper {
    /**
     * Cloning always fails with CloneNotSupportedException, so the helper can't be copied through
     * clone().
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    // ==============================================================================================
    // STATIC METHODS
    // ==============================================================================================

    public static PowerManager.WakeLock acquireWakeLock(final PowerManager powerManager, final String tag) {
        // Returns a held, reference-counted partial wake lock, or null when no PowerManager is
        // given. The null case is only logged, so callers must accept a null lock. Because the
        // lock counts references, each acquire needs its own release.
        PowerManager.WakeLock wakeLock = null;
        if (null == powerManager) {
            AnalyticsLogger.logWarn("GxEjRJENSEbfLQakWtBeQUmD", "SystemService", "power", "failed to acquire wakeLock as PowrerManager is null");
            final HashMap logConfig = AppConstants.LOG_CONFIG;
            Log.w("com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper",
                    "print:failed to acquire wakeLock as PowrerManager is null:GxEjRJENSEbfLQakWtBeQUmD");
        }
        else {
            // A partial wake lock keeps the CPU running while the screen may still turn off.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            wakeLock.setReferenceCounted(true);
            wakeLock.acquire();
        }

        return wakeLock;
    }
    
    public static WifiManager.WifiLock acquireWifiLock(final WifiManager wifiManager, final String tag) {
        // Returns a held Wi-Fi lock only while Wi-Fi is enabled or enabling, and null in every
        // other case. A disabled or disabling radio yields null silently. Any other state, such as
        // an unknown one, yields null plus a warning.
        WifiManager.WifiLock wifiLock = null;
        if (null == wifiManager) {
            AnalyticsLogger.logWarn("UPm8EABZTSPJqrspr6KD3gme", "SystemService", "wifi", "failed to acquire wifiLock as WifiManager is null");
            final HashMap logConfig = AppConstants.LOG_CONFIG;
            Log.w("com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper",
                    "print:failed to acquire wifiLock as WifiManager is null:UPm8EABZTSPJqrspr6KD3gme");
        }
        else {
            final int wifiState = wifiManager.getWifiState();
            // The enabling state is accepted so that a sync starting while the radio comes up
            // still holds the lock once Wi-Fi is ready.
            if (WifiManager.WIFI_STATE_ENABLED == wifiState || WifiManager.WIFI_STATE_ENABLING == wifiState) {
                wifiLock = wifiManager.createWifiLock(tag);
                wifiLock.setReferenceCounted(true);
                wifiLock.acquire();
            }
            // no lock and no warning while WIFI is disabled or disabling
            else if (WifiManager.WIFI_STATE_DISABLED != wifiState && WifiManager.WIFI_STATE_DISABLING != wifiState) {
                final String error = "failed to acquire wifiLock as WIFI is in state " + wifiState;
                AnalyticsLogger.logWarn("GaYpKT2MczBatMb6uyqnAGDp", "SystemService", "hDRqrjp5kdfnm8SPQ4nqBhn3", error);
                final String message = "print:" + error + ":GaYpKT2MczBatMb6uyqnAGDp";
                final HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w("com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper", message);
            }
        }

        return wifiLock;
    }

    public static void removeUnavailableChannels(final Context context, final List<ChannelObj> queuedChannelObjList) {
        // Removes, in place, each queued channel that is restricted to Wi-Fi-only sync while Wi-Fi
        // is not connected, and releases it to the pool. Wi-Fi status is read once, so all
        // channels are judged against the same state. The list must be mutable.
        final boolean isWifiConnected = CaptivePortalDetector.isWifiConnected(context);
        int queuedChannelCount = queuedChannelObjList.size();
        int queuedChannelIndex;
        ChannelObj queuedChannelObj;
        // Walks from the last index down. Removing an entry then shifts only entries that were
        // already visited. For a list of size 3 the body runs with indices 2, 1 and 0; removing
        // index 1 leaves index 0 valid for the next pass.
        while (queuedChannelCount-- > 0) {
            queuedChannelIndex = queuedChannelCount;
            queuedChannelObj = queuedChannelObjList.get(queuedChannelIndex);
            if (true == PreferenceStore.CacheSettings.isSyncOnWifiOnly(queuedChannelObj) && false == isWifiConnected) {
                queuedChannelObjList.remove(queuedChannelIndex);
                LabelChannelPool.release(queuedChannelObj, "fNJEkSMuzJbCLghAsDS9mhaj");
            }
        }
    }

    public static void syncChannelsManually(final AppCompatActivity context, final int runCount, final ArrayList<ChannelObj> channelObjList, final boolean saveLastUpdate) {
        // When saveLastUpdate is set, the next update time of each affected channel is written
        // first. Then the list is serialized into the cached worker arguments, an expedited
        // one-time sync is enqueued and chained with web-resource caching, and a start notice is
        // posted on the UI thread. The passed channelObjList is serialized but not released here.
        if (true == saveLastUpdate) {
            final Calendar currentCal = DateUtils2.getUtcCalendar();
            for (final ChannelObj channelObj : channelObjList) {
                final int channelType = channelObj.channelType;
                int channelCount;
                Calendar nextCal;
                List<ChannelObj> channelObjs;
                String releaseTag;
                int quota;
                // Types 1 and 256 expand to several member channels, type 32 updates only itself,
                // and type 16 depends on the run-count mode. Any other type is rejected.
                if (1 != channelType && 256 != channelType) {
                    if (32 == channelType) {
                        // An interval of -1 means no next update time is written. An interval of 0
                        // means the channel's getPreferredHeight() value is used as minutes. Any
                        // other value is used directly. Example: at 10:00 UTC, an interval of 30
                        // gives 10:30; an interval of 0 with a preferred value of 45 gives 10:45.
                        quota = PreferenceStore.CacheSettings.getSyncInterval(runCount, channelObj);
                        if (-1 == quota) {
                            continue;
                        }

                        // Calendar.add mutates its receiver, so each channel works on its own
                        // copy. Without the copy, offsets would pile up on currentCal across
                        // channels.
                        nextCal = (Calendar) currentCal.clone();
                        nextCal.add(Calendar.MINUTE, (0 == quota) ? channelObj.getPreferredHeight() : quota);
                        PreferenceStore.CacheSettings.setLastUpdate(runCount, channelObj, nextCal);
                        continue;
                    }

                    // Throwing here aborts the loop. Channels earlier in the list keep their newly
                    // written times, and no work is enqueued.
                    if (16 != channelType) {
                        final String error = "unknown channel type (" + channelType + ")";
                        AnalyticsLogger.logError("vFfZ2pk5z8LP5FLY4Ff24Vhm", "UnsupportedOperation", "LabelChannelObj", error);
                        throw new UnsupportedOperationException(error + " at vFfZ2pk5z8LP5FLY4Ff24Vhm");
                    }

                    // Only the read database of this transaction is used, for the ItemTable
                    // queries below.
                    final DatabaseTransaction transaction = new TransactionManager(context, 1);
                    // In mode 2 each stored channel carries its own interval. In mode 1 a single
                    // interval taken from the passed channel governs, as handled in the else
                    // branch.
                    if (2 == runCount) {
                        channelCount = ChannelStore.NONE;
                        channelObjs = ItemTable.queryAll(transaction.readDatabase);
                        for (final ChannelObj channel1 : channelObjs) {
                            quota = PreferenceStore.CacheSettings.getSyncInterval(runCount, channel1);
                            if (-1 == quota) {
                                continue;
                            }

                            nextCal = (Calendar) currentCal.clone();
                            nextCal.add(Calendar.MINUTE, (0 == quota) ? channel1.getPreferredHeight() : quota);
                            PreferenceStore.CacheSettings.setLastUpdate(runCount, channel1, nextCal);
                        }

                        releaseTag = "ADNSqTkRgfQYbZDwmA9sLs9q";
                    }
                    else {
                        if (1 != runCount) {
                            final String error = "unknown settings mode (" + runCount + ")";
                            AnalyticsLogger.logError("Wj24kePqUQ8fPDcqe8VasArs", "UnsupportedOperation", "PreferenceObj", error);
                            throw new UnsupportedOperationException(error + " at Wj24kePqUQ8fPDcqe8VasArs");
                        }

                        quota = PreferenceStore.CacheSettings.getSyncInterval(runCount, channelObj);
                        if (-1 == quota) {
                            continue;
                        }

                        // In mode 1 a nonzero interval is written only for the passed channel. An
                        // interval of 0 instead writes, for each stored channel, a time based on
                        // its own preferred minutes.
                        if (0 != quota) {
                            nextCal = (Calendar) currentCal.clone();
                            nextCal.add(Calendar.MINUTE, quota);
                            PreferenceStore.CacheSettings.setLastUpdate(runCount, channelObj, nextCal);
                            continue;
                        }

                        channelCount = ChannelStore.NONE;
                        channelObjs = ItemTable.queryAll(transaction.readDatabase);
                        for (final ChannelObj channel1 : channelObjs) {
                            nextCal = (Calendar) currentCal.clone();
                            nextCal.add(Calendar.MINUTE, channel1.getPreferredHeight());
                            PreferenceStore.CacheSettings.setLastUpdate(runCount, channel1, nextCal);
                        }

                        releaseTag = "7zbe3wTTSFJf7LAaaQRSynYS";
                    }
                }
                else {
                    // Type 1 expands through ChannelStore.findItems. Type 256 looks up the
                    // channels named in channelIds.
                    if (1 == channelType) {
                        channelObjs = ChannelStore.findItems(channelObj);
                    }
                    else {
                        final Long[] channelIds = channelObj.channelIds;
                        channelCount = ChannelStore.NONE;
                        channelObjs = ChannelStore.findChannelsByIds(new TransactionManager(1), channelIds);
                    }

                    for (final ChannelObj channel1 : channelObjs) {
                        quota = PreferenceStore.CacheSettings.getSyncInterval(runCount, channel1);
                        if (-1 == quota) {
                            continue;
                        }

                        nextCal = (Calendar) currentCal.clone();
                        nextCal.add(Calendar.MINUTE, (0 == quota) ? channel1.getPreferredHeight() : quota);
                        PreferenceStore.CacheSettings.setLastUpdate(runCount, channel1, nextCal);
                    }

                    releaseTag = "yxNqN5jTKn9yaYrsekSzg9xN";
                }

                // Every path that reaches this point has assigned both the queried list and its
                // release tag. Paths that queried nothing leave the loop body through continue
                // before this release.
                LabelChannelPool.releaseList(channelObjs, releaseTag);
            }
        }

        // The argument map holds the gzip-serialized channel list, a localized mode label and the
        // worker class name. It stays in memory, which keeps the serialized list out of
        // WorkManager's size-limited Data.
        final HashMap<String, Object> args = new HashMap<>();
        args.put("channelObjs", GzipSerializer.serialize(channelObjList));
        args.put("mode", context.getString(R.string.synchronizeRss_manually));
        final SimpleDateFormat dateFormat = SynchronizeRssWorker.DATE_FORMAT;
        args.put("worker", "com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssWorker");

        // register the worker arguments under a unique timestamp
        final long timestamp;
        // Synchronizing on the string literal locks one interned object shared with the matching
        // blocks in syncOnBootUp and syncOnSchedule. Reading the timestamp and storing the
        // arguments therefore happen as one step with respect to those blocks.
        synchronized ("timestamp") {
            timestamp = TimestampCache.now();
            TimestampCache.cache.put(timestamp, args);
        }
        
        final HashMap<String, Object> inputData = new HashMap<>();
        inputData.put("timestamp", timestamp);
        inputData.put("uniqueName", "HDxJWqNVbQPZ3xffcm85GAKy");

        // The manual request is expedited and falls back to ordinary work when the expedited quota
        // is exhausted. It starts a non-unique chain with beginWith, so it does not replace or
        // join the named chain used by the boot and schedule paths.
        final WorkManager workManager = WorkManager.getInstance(context);
        final OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(SynchronizeRssWorker.class);
        requestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
        requestBuilder.addTag("SynchronizeRss");
        requestBuilder.setInputData(new Data.Builder().putAll(inputData).build());
        final OneTimeWorkRequest request = requestBuilder.build();

        // followed by caching web resources
        workManager.beginWith(Collections.singletonList(request)).then(CacheWebResourcesWorker.createWorkRequest()).enqueue();

        // notify that synchronization started
        context.runOnUiThread(new SyncStartedNotifier(context));
    }
    
    // schedule or cancel the scheduler job
    public static synchronized boolean updateSyncScheduler(final Context context) {
        // Keeps the periodic scheduler when at least one channel can be scheduled and cancels it
        // otherwise. The method is synchronized on the class, so concurrent calls don't interleave
        // an enqueue with a cancel. A run-count mode other than 1 or 2 leaves the result false and
        // cancels the scheduler.
        final int runCount = PreferenceStore.SyncState.getRunCount();
        boolean result = false;
        if (2 == runCount) {
            // check if there is at least one channel with a quota other than -1
            final int channelCount = ChannelStore.NONE;
            // Reads the channels directly through DatabaseHelper's readable database rather than
            // through a TransactionManager.
            final List<ChannelObj> channelObjs = ItemTable.queryAll(DatabaseHelper.getInstance().getReadableDatabase());
            for (final ChannelObj channelObj : channelObjs) {
                if (-1 != PreferenceStore.CacheSettings.getSyncInterval(runCount, channelObj)) {
                    result = true;
                    // Stops at the first schedulable channel. The whole queried list is still
                    // released after the loop.
                    break;
                }
            }

            LabelChannelPool.releaseList(channelObjs, "nQHLnALDRYLUrmLa8dFR9Fc3");
        }
        else if (1 == runCount && -1 != PreferenceStore.CacheSettings.getSyncInterval(runCount, ChannelObj.getAllChannels(context))) {
            result = true;
        }

        // A true result keeps or enqueues the periodic "SchedulerWorker"; otherwise it is cancelled.
        if (true == result) {
            // KEEP leaves an already enqueued periodic SchedulerWorker untouched instead of
            // restarting its period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("SchedulerWorker", ExistingPeriodicWorkPolicy.KEEP, SchedulerWorker.buildPeriodicWorkRequest());
        }
        else {
            WorkManager.getInstance(context).cancelUniqueWork("SchedulerWorker");
        }

        return result;
    }

    // job service helper
    public static void notifyJobFinished(final Messenger messenger, final int what) {
        // Sends an empty message carrying only the what code to the owner's messenger. The boot
        // and schedule paths store what codes 3 and 4 with their worker arguments. A
        // RemoteException is logged and not rethrown.
        final Message msg = Message.obtain();
        msg.what = what;

        try {
            messenger.send(msg);
        }
        catch (final RemoteException re) {
            AnalyticsLogger.logError("Uf4keLaUVZ9xVVJAWZYNM9QS", "Sync", AnalyticsLogger.describeException(re), "failed to notify owner job finished");
            final HashMap logConfig = AppConstants.LOG_CONFIG;
            Log.e("com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper",
                    h_2.i("com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper",
                    "error:failed to notify owner job finished:Uf4keLaUVZ9xVVJAWZYNM9QS", "error:").append(AppConstants.stackTraceToString(re))
                    .toString());
        }
    }

    public static void releaseWakeLock(final PowerManager.WakeLock wakeLock) {
        // Both checks are needed. Calling release on a wake lock that is no longer held throws at
        // runtime, and a null lock comes from acquireWakeLock when no PowerManager was available.
        if (null != wakeLock && true == wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public static ArrayList<ChannelObj> collectUniqueChannels(final TransactionManager transactionManager, final List<ChannelObj> queuedChannelObjList) {
        // With a null or empty queue the method returns all stored channels. Otherwise it expands
        // each queued entry into concrete channels, keeps one instance per channel as judged by
        // FeedItemComparator, and releases the duplicate instances. The result is in comparator
        // order, and the queued list itself is neither changed nor released.
        int channelIndex;
        int channelCount;
        ArrayList<ChannelObj> channelList;
        
        if (queuedChannelObjList == null || queuedChannelObjList.size() <= 0) {
            channelCount = ChannelStore.NONE;
            channelList = ItemTable.queryAll(transactionManager.readDatabase);
            return channelList;
        }

        // collect all unique channels, duplicates are released
        channelList = new ArrayList<>(0);
        // The TreeSet decides duplicates through FeedItemComparator returning 0, not through
        // equals.
        final TreeSet<ChannelObj> uniqueChannels = new TreeSet<>(new FeedItemComparator());
        for (final ChannelObj channel : queuedChannelObjList) {
            final int channelType = channel.channelType;
            List<ChannelObj> channelObjs;
            String releaseTag;
            if (1 != channelType) {
                if (256 != channelType) {
                    if (32 == channelType) {
                        final long channelId = channel.id;
                        channelCount = ChannelStore.NONE;
                        final ChannelObj channelObj = ItemTable.findById(channelId, transactionManager.readDatabase);
                        // add returns false when an equal channel is already collected, and the
                        // extra instance is then released. A lookup that finds nothing is skipped.
                        if (channelObj != null && !uniqueChannels.add(channelObj)) {
                            LabelChannelPool.release(channelObj, "CmFsCasgqRrcnVr5DNhpTJDA");
                        }

                        continue;
                    }

                    if (16 != channelType) {
                        final String error = "unknown channel type (" + channelType + ")";
                        AnalyticsLogger.logError("R63g6BBFzM4vD2qVx9zLHeEC", "UnsupportedOperation", "LabelChannelObj", error);
                        throw new UnsupportedOperationException(error + " at R63g6BBFzM4vD2qVx9zLHeEC");
                    }

                    // Type 16 is accepted only with the special zero id. A null id also fails this
                    // check, because ZERO_ID.equals(null) is false, and the message then shows
                    // "null".
                    if (true != SpecialIds.ZERO_ID.equals(channel.id)) {
                        final String error = "unknown channel ID (" + (null == channel.id ? "null" : channel.toString()) + ") with preset on";
                        AnalyticsLogger.logError("BRAbuzb6KstzgttkZ6QFxXAx", "UnsupportedOperation", "LabelChannelObj", error);
                        throw new UnsupportedOperationException(error + " at BRAbuzb6KstzgttkZ6QFxXAx");
                    }

                    // all channels are collected, so no further queued channel is needed
                    channelCount = ChannelStore.NONE;
                    final List<ChannelObj> allChannels = ItemTable.queryAll(transactionManager.readDatabase);
                    // Each channel newly taken into the set is removed from the list, so only
                    // duplicates remain in it for release. Example: for [A, B] with B already
                    // collected, index 2 keeps B and index 1 removes A, leaving [B] to be
                    // released.
                    for (channelIndex = allChannels.size(); channelIndex > 0; --channelIndex) {
                        if (true == uniqueChannels.add(allChannels.get(channelIndex - 1))) {
                            allChannels.remove(channelIndex - 1);
                        }
                    }

                    if (allChannels.size() > 0) {
                        LabelChannelPool.releaseList(allChannels, "q4hNZN3wya2az3dJacaRbvuP");
                    }

                    // All stored channels are now collected, so the remaining queued entries are
                    // not expanded.
                    break;
                }

                // Type 256 resolves its channelIds and uses the same backward remove-if-added pass
                // as above.
                channelObjs = ChannelStore.findChannelsByIds(transactionManager, channel.channelIds);
                for (channelIndex = channelObjs.size(); channelIndex > 0; --channelIndex) {
                    if (true == uniqueChannels.add(channelObjs.get(channelIndex - 1))) {
                        channelObjs.remove(channelIndex - 1);
                    }
                }

                // When every channel was new, the list is empty and nothing needs releasing.
                if (channelObjs.size() <= 0)
                    continue;

                releaseTag = "ECcnjwBMDnCxz4vgXBPSw37C";
            }
            else {
                channelCount = ChannelStore.NONE;
                // Type 1 resolves the channels linked to the queued entry through
                // ItemTable.queryByLinkId.
                channelObjs = ItemTable.queryByLinkId(transactionManager.readDatabase, channel);
                for (channelIndex = channelObjs.size(); channelIndex > 0; --channelIndex) {
                    if (true == uniqueChannels.add(channelObjs.get(channelIndex - 1))) {
                        channelObjs.remove(channelIndex - 1);
                    }
                }

                if (channelObjs.size() <= 0)
                    continue;

                releaseTag = "AQ4atLuTyjWshQY3cL9mW9Mv";
            }

            LabelChannelPool.releaseList(channelObjs, releaseTag);
        }

        // add all unique channels to list of channelObjs
        channelList.addAll(uniqueChannels);
        return channelList;
    }

    public static boolean syncOnBootUp(final Context context, final Messenger jobScheduleMessenger) {
        // Returns false without enqueueing anything when no channel wants syncing at boot.
        // Otherwise it enqueues a 30-second-delayed sync on the named unique chain and returns
        // true. In mode 2 the stored channels are filtered by their sync-on-boot setting. In mode
        // 1 a single combined channel is used. Any other mode throws before any work is queued.
        final Calendar currentCal = DateUtils2.getUtcCalendar();
        final int runCount = PreferenceStore.SyncState.getRunCount();
        final ArrayList<ChannelObj> updateChannels = new ArrayList<>();
        ChannelObj mainChannel;
        List<ChannelObj> channelObjs;
        int channelCount;
        Calendar nextCal;
        int quota;

        final DatabaseTransaction transaction = new TransactionManager(context, 1);
        if (2 == runCount) {
            final ArrayList<ChannelObj> offPreloadRemoveChannels = new ArrayList<>();
            channelCount = ChannelStore.NONE;
            for (final ChannelObj channelObj : (List<ChannelObj>) ItemTable.queryAll(transaction.readDatabase)) {
                if (!PreferenceStore.CacheSettings.isSyncOnBootUp(channelObj)) {
                    offPreloadRemoveChannels.add(channelObj);
                }
                else {
                    // A channel is queued for the boot sync before its interval is checked. A
                    // channel with interval -1 is therefore still synced, but gets no next update
                    // time.
                    updateChannels.add(channelObj);

                    quota = PreferenceStore.CacheSettings.getSyncInterval(runCount, channelObj);
                    if (-1 == quota) {
                        continue;
                    }

                    nextCal = (Calendar) currentCal.clone();
                    nextCal.add(Calendar.MINUTE, (0 == quota) ? channelObj.getPreferredHeight() : quota);
                    PreferenceStore.CacheSettings.setLastUpdate(runCount, channelObj, nextCal);
                }
            }

            if (offPreloadRemoveChannels.size() > 0) {
                LabelChannelPool.releaseList(offPreloadRemoveChannels, "xNkuhKU8vQ2Jh7vgCdxRBJ9Q");
            }

        }
        else if (1 == runCount) {
            // The combined channel comes from the pool. It is released at once if boot sync is
            // off; otherwise it travels in updateChannels and is released after enqueueing.
            mainChannel = LabelChannelPool.acquire("Nzm2fQHS9zFuRrKggYuEx3eq");
            ChannelObj.initAllChannels(context, mainChannel);
            if (!PreferenceStore.CacheSettings.isSyncOnBootUp(mainChannel)) {
                LabelChannelPool.release(mainChannel, "QVWt2ZNW5LGA27TtmGXdJd3F");
            }
            else {
                updateChannels.add(mainChannel);

                quota = PreferenceStore.CacheSettings.getSyncInterval(runCount, mainChannel);
                if (-1 != quota) {
                    if (0 != quota) {
                        nextCal = (Calendar) currentCal.clone();
                        nextCal.add(Calendar.MINUTE, quota);
                        PreferenceStore.CacheSettings.setLastUpdate(runCount, mainChannel, nextCal);
                    }
                    else {
                        // An interval of 0 in mode 1 gives each stored channel its own next time
                        // from its preferred minutes, while only the combined channel is synced.
                        channelCount = ChannelStore.NONE;
                        channelObjs = ItemTable.queryAll(transaction.readDatabase);
                        for (final ChannelObj channelObj : channelObjs) {
                            nextCal = (Calendar) currentCal.clone();
                            nextCal.add(Calendar.MINUTE, channelObj.getPreferredHeight());
                            PreferenceStore.CacheSettings.setLastUpdate(runCount, channelObj, nextCal);
                        }

                        LabelChannelPool.releaseList(channelObjs, "nqkZyCQT442x4fr2SeKFeM2T");
                    }

                }

            }

        }
        else {
            final String error = "unknown settings mode (" + runCount + ")";
            AnalyticsLogger.logError("ZsLZ2zBRjM37cjfJEGpbJXT8", "UnsupportedOperation", "PreferenceObj", error);
            throw new UnsupportedOperationException(error + " at ZsLZ2zBRjM37cjfJEGpbJXT8");
        }

        final int updateChannelCount = updateChannels.size();
        // On this path the only channels that were acquired have already been released, so
        // returning early leaks no pooled object.
        if (updateChannelCount <= 0) {
            return false;
        }

        final HashMap<String, Object> args = new HashMap<>();
        args.put("channelObjs", GzipSerializer.serialize(updateChannels));
        args.put("mode", context.getString(R.string.synchronizeRss_onBootCompleted));
        final SimpleDateFormat dateFormat = SynchronizeRssWorker.DATE_FORMAT;
        args.put("worker", "com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssWorker");
        // The messenger and what code 3 travel only in the in-memory arguments, since a Messenger
        // can't be put into WorkManager Data.
        if (null != jobScheduleMessenger) {
            args.put("jobScheduleMessenger", jobScheduleMessenger);
            args.put("jobScheduleWhat", 3);
        }

        // register the worker arguments under a unique timestamp
        final long timestamp;
        synchronized ("timestamp") {
            timestamp = TimestampCache.now();
            TimestampCache.cache.put(timestamp, args);
        }

        final HashMap<String, Object> inputData = new HashMap<>();
        inputData.put("timestamp", timestamp);
        inputData.put("uniqueName", "HDxJWqNVbQPZ3xffcm85GAKy");
        final WorkManager workManager = WorkManager.getInstance(context);
        final String[] defaults = new String[2];
        final Object[] requestIdPref = PrefDefaults.PrefTable.lastWorkRequestIdOfSyncRss;
        // Both default entries hold the preference's default value from index 0, and index 2 holds
        // the preference key.
        defaults[1] = defaults[0] = (String) requestIdPref[0];
        final String legacyRequestId = PreferenceStore.getString((String) requestIdPref[2], defaults);
        // The policy starts as APPEND. If no previous request id is stored, REPLACE is used
        // instead. If the stored request is found FAILED or CANCELLED, REPLACE is also used,
        // because work appended after a failed or cancelled request would end the same way.
        ExistingWorkPolicy policy = ExistingWorkPolicy.APPEND;
        ExistingWorkPolicy existingWorkPolicy = ExistingWorkPolicy.REPLACE;
        if (null != legacyRequestId && 0 != legacyRequestId.length()) {
            // append, unless a previous request was cancelled or has failed
            final ArrayList<String> uniqueNames = new ArrayList<>(1);
            uniqueNames.add("HDxJWqNVbQPZ3xffcm85GAKy");
            final ArrayList<UUID> ids = new ArrayList<>(1);
            // The stored id must be a valid UUID string, since UUID.fromString throws
            // IllegalArgumentException otherwise and that exception is not caught here.
            ids.add(UUID.fromString(legacyRequestId));
            // Filters of different kinds in a WorkQuery must all match, so only the stored request
            // inside the named unique chain is looked up.
            final WorkQuery.Builder queryBuilder = WorkQuery.Builder.fromUniqueWorkNames(uniqueNames);
            queryBuilder.addIds(ids);

            try {
                // get() blocks the calling thread until WorkManager answers the query.
                final List<WorkInfo> workInfos = workManager.getWorkInfos(queryBuilder.build()).get();
                final StringBuilder builder = new StringBuilder();
                for (final WorkInfo workInfo : workInfos) {
                    builder.setLength(0);
                    builder.trimToSize();
                    for (final String workTag : workInfo.getTags()) {
                        builder.append(workTag);
                        builder.append(",");
                    }

                    builder.setLength(builder.length() - 1);
                    builder.trimToSize();
                    // A single failed or cancelled match is enough to switch to REPLACE. Later
                    // matches can't switch the policy back.
                    final WorkInfo.State state = workInfo.getState();
                    if (WorkInfo.State.FAILED == state || WorkInfo.State.CANCELLED == state) {
                        policy = existingWorkPolicy;
                    }
                }
            }
            catch (final ExecutionException | InterruptedException e) {
                AnalyticsLogger.logError("EXydsSqgaUahryqMqDd6FkS4", "Sync", AnalyticsLogger.describeException(e), "WorkInfos unavailable");
                final HashMap logConfig = AppConstants.LOG_CONFIG;
                i_2.p(e, h_2.i("com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper",
                        "error:WorkInfos unavailable:EXydsSqgaUahryqMqDd6FkS4", "error:"),
                        "com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper");
            }

            // If the query fails, the policy decided so far is kept. That is APPEND unless a
            // failed or cancelled state was already seen.
            existingWorkPolicy = policy;
        }

        final WorkManager enqueueWorkManager = WorkManager.getInstance(context);
        // The boot sync waits for a non-roaming network connection and starts no earlier than 30
        // seconds after enqueueing.
        final Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_ROAMING).build();
        final OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(SynchronizeRssWorker.class).setConstraints(constraints);

        // start 30 seconds delayed
        requestBuilder.setInitialDelay(30L, TimeUnit.SECONDS);
        requestBuilder.addTag("SynchronizeRss");
        requestBuilder.setInputData(new Data.Builder().putAll(inputData).build());
        final OneTimeWorkRequest request = requestBuilder.build();

        // queue synchronize onBootCompleted (append or replace currently running tasks)
        enqueueWorkManager.beginUniqueWork("HDxJWqNVbQPZ3xffcm85GAKy", existingWorkPolicy, Collections.singletonList(request)).then(CacheWebResourcesWorker.createWorkRequest()).enqueue();
        // Releasing is safe at this point because the list was already serialized into the cached
        // arguments.
        LabelChannelPool.releaseList(updateChannels, "daa4XkwFfDsUdqzgGbpS4pj5");
        return true;
    }

    public static boolean syncOnSchedule(final String tag, final Context context, final Messenger jobScheduleMessenger) {
        // Syncs only channels that are due, meaning they have no stored time yet or
        // DateUtils2.minutesBetween(now, storedTime) is zero or more. The stored time is the next
        // due time written on the previous run. The method returns true only when a request was
        // enqueued. A run-count mode other than 1 or 2 throws.
        final Calendar currentCal = DateUtils2.getUtcCalendar();
        final int runCount = PreferenceStore.SyncState.getRunCount();
        final ArrayList<ChannelObj> updateChannels = new ArrayList<>();
        ArrayList<ChannelObj> delayChannels;
        Calendar nextCal;
        int quota;

        final DatabaseTransaction transaction = new TransactionManager(context, 1);
        int channelIndex;
        Calendar lastUpdate;
        ChannelObj mainChannel;
        if (2 == runCount) {
            delayChannels = new ArrayList<>();
            channelIndex = ChannelStore.NONE;
            for (final ChannelObj channel : (List<ChannelObj>) ItemTable.queryAll(transaction.readDatabase)) {
                lastUpdate = PreferenceStore.CacheSettings.getLastUpdate(runCount, channel);
                if (null == lastUpdate || 0 <= DateUtils2.minutesBetween(currentCal.getTimeInMillis(), lastUpdate.getTimeInMillis())) {
                    updateChannels.add(channel);

                    // A due channel with interval -1 is still synced, but its stored time is left
                    // unchanged.
                    quota = PreferenceStore.CacheSettings.getSyncInterval(runCount, channel);
                    if (-1 == quota) {
                        continue;
                    }

                    nextCal = (Calendar) currentCal.clone();
                    nextCal.add(Calendar.MINUTE, (0 == quota) ? channel.getPreferredHeight() : quota);
                    PreferenceStore.CacheSettings.setLastUpdate(runCount, channel, nextCal);
                    continue;
                }

                // Channels that are not yet due are collected only so they can be returned to the
                // pool.
                delayChannels.add(channel);
            }

            if (delayChannels.size() > 0) {
                LabelChannelPool.releaseList(delayChannels, "uyccJSmbVtpPCn5NhYGezSAW");
            }

        }
        else if (1 == runCount) {
            mainChannel = LabelChannelPool.acquire("69fKscj9e5kbuEA9PstXQZzf");
            ChannelObj.initAllChannels(context, mainChannel);
            // In mode 1 the combined channel's interval picks the branch. -1 skips syncing
            // entirely. A nonzero value checks only the combined channel. 0 checks each stored
            // channel against its own preferred minutes.
            quota = PreferenceStore.CacheSettings.getSyncInterval(runCount, mainChannel);
            if (-1 == quota) {
                LabelChannelPool.release(mainChannel, "LSMBwFXnKkQVwte7KTwnhULn");
            }
            else if (0 != quota) {
                // Re-reads the run count from PreferenceStore instead of reusing the local
                // runCount.
                lastUpdate = PreferenceStore.CacheSettings.getLastUpdate(PreferenceStore.SyncState.getRunCount(), mainChannel);
                if (null == lastUpdate || 0 <= DateUtils2.minutesBetween(currentCal.getTimeInMillis(), lastUpdate.getTimeInMillis())) {
                    updateChannels.add(mainChannel);

                    nextCal = (Calendar) currentCal.clone();
                    // Example: if the interval is 60 and the check runs at 08:15 UTC, the next due
                    // time becomes 09:15.
                    nextCal.add(Calendar.MINUTE, quota);
                    PreferenceStore.CacheSettings.setLastUpdate(runCount, mainChannel, nextCal);
                }
                else {
                    LabelChannelPool.release(mainChannel, "nnyYuteR7EFy3gxWf5JaszpR");
                }

            }
            else {
                // In this branch the combined channel only selected the mode, so it is released
                // before the per-channel checks.
                LabelChannelPool.release(mainChannel, "BxS5f4KvB7GVYyqauUqVctWz");

                delayChannels = new ArrayList<>();
                channelIndex = ChannelStore.NONE;
                for (final ChannelObj channel : (List<ChannelObj>) ItemTable.queryAll(transaction.readDatabase)) {
                    lastUpdate = PreferenceStore.CacheSettings.getLastUpdate(runCount, channel);
                    if (null == lastUpdate || 0 <= DateUtils2.minutesBetween(currentCal.getTimeInMillis(), lastUpdate.getTimeInMillis())) {
                        updateChannels.add(channel);

                        nextCal = (Calendar) currentCal.clone();
                        nextCal.add(Calendar.MINUTE, channel.getPreferredHeight());
                        PreferenceStore.CacheSettings.setLastUpdate(runCount, channel, nextCal);
                        continue;
                    }

                    delayChannels.add(channel);
                }

                if (delayChannels.size() > 0) {
                    LabelChannelPool.releaseList(delayChannels, "KUcCtzyJ27vm8dwqps8phBqB");
                }

            }

        }
        else {
            final String error = "unknown settings mode (" + runCount + ")";
            AnalyticsLogger.logError("sy5NuYhx6Z3rVMJ2BrCZk2U7", "UnsupportedOperation", "PreferenceObj", error);
            throw new UnsupportedOperationException(error + " at sy5NuYhx6Z3rVMJ2BrCZk2U7");
        }

        boolean result;
        final int updateChannelCount = updateChannels.size();
        if (updateChannelCount <= 0) {
            result = false;
        }
        else {
            final HashMap<String, Object> args = new HashMap<>();
            args.put("channelObjs", GzipSerializer.serialize(updateChannels));
            args.put("mode", context.getString(R.string.synchronizeRss_onSchedule));
            final SimpleDateFormat dateFormat = SynchronizeRssWorker.DATE_FORMAT;
            args.put("worker", "com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssWorker");
            if (null != jobScheduleMessenger) {
                args.put("jobScheduleMessenger", jobScheduleMessenger);
                // What code 4 marks the scheduled path, in contrast to 3 from the boot path.
                args.put("jobScheduleWhat", 4);
            }

            // register the worker arguments under a unique timestamp
            final long timestamp;
            synchronized ("timestamp") {
                timestamp = TimestampCache.now();
                TimestampCache.cache.put(timestamp, args);
            }

            final Data.Builder builder = new Data.Builder();
            // The worker input carries only the cache key and the unique chain name, not the
            // channel list itself.
            builder.putLong("timestamp", timestamp);
            builder.putString("uniqueName", "HDxJWqNVbQPZ3xffcm85GAKy");
            final WorkManager workManager = WorkManager.getInstance(context);
            final WorkContinuation continuation;
            // Requests from a tag containing "Receiver-" begin a chain of their own; all others
            // join the unique chain with APPEND_OR_REPLACE.
            if (true == tag.contains("Receiver-")) {
                // queue synchronize onSchedule
                final OneTimeWorkRequest request = SynchronizeRssWorker.buildRequest(builder);
                continuation = workManager.beginWith(Collections.singletonList(request));
            }
            else {
                // queue synchronize onSchedule (append or replace currently running tasks)
                final ExistingWorkPolicy policy = ExistingWorkPolicy.APPEND_OR_REPLACE;
                final OneTimeWorkRequest request = SynchronizeRssWorker.buildRequest(builder);
                // APPEND_OR_REPLACE appends to the named chain. If that chain already holds failed
                // or cancelled work, a new chain is started instead. This matches the manual check
                // that syncOnBootUp performs through the stored request id.
                continuation = workManager.beginUniqueWork("HDxJWqNVbQPZ3xffcm85GAKy", policy, Collections.singletonList(request));
            }

            // Whichever chain was chosen, web-resource caching runs after the sync request.
            continuation.then(CacheWebResourcesWorker.createWorkRequest()).enqueue();

            result = true;
            // The chosen channels are released only after serialization, so the cached arguments
            // keep their own copy.
            LabelChannelPool.releaseList(updateChannels, "SVD8JXwMEdm2MGH3YcqjjKvq");
        }

        return result;
    }
}
