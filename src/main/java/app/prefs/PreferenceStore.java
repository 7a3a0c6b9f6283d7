/*
 * Reads and writes app settings in the default SharedPreferences through static helpers, grouped
 * into nested classes by topic. Many getters take a PrefDefaults.PrefTable row, with the name at
 * index 0, the default at 2 and flags at 3. getKeyList turns it into a primary and a fallback key,
 * and the primary key is read with the fallback's value as its default; setters write only the
 * primary key. The settings mode stored under settingsMode picks the key scheme, and some type 32
 * sync values live in ChannelStore instead. clearChannelPrefs and renamePrefs remove or rename
 * keys in bulk, selecting them by regular expression.
 */
package app.prefs;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.datastore.preferences.protobuf.h_2;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.ui.activity.PreferenceActivity2;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import app.analytics.AnalyticsLogger;
import app.channel2.ChannelStore;
import app.channel2.LabelStore;
import app.channel3.ChannelObj;
import app.channel3.LabelRecord;
import app.channel3.PrefDefaults;
import app.channel3.SpecialIds;
import app.channel3.ValueSupplier;
import app.util.AppConstants;
import app.database.TransactionManager;
import app.db.DatabaseHelper;
import app.db.tables.ItemTable;
import app.io.IoUtils;
import pool.LabelChannelPool;
import pool.LabelPool;

/**
 * Static access to all settings in the default SharedPreferences. Each setting is an Object[] from
 * PrefDefaults.PrefTable, and getKeyList turns it into the keys for a given channel and settings mode.
 */
@SuppressWarnings({"deprecation", "JavaDoc", "RedundantSuppression"})
final public class PreferenceStore {

    // Created when the class first loads, so AppHelper.AppContextHolder.appContext must already be set by
    // then.
    final public static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(new ContextWrapper(AppHelper.AppContextHolder.appContext));

    // App-wide state for sync and housekeeping. Every key here is built as {pref[0], pref[0]}, the
    // bare name with no prefix. These values are therefore shared by all channels, have no
    // separate fallback key, and stay the same when the settings mode that getKeyList uses
    // changes.
    final static public class SyncState {
        /**
         * Each call that uses this lock holds it only for its own read or write. A read followed
         * by a write in separate calls is not atomic unless the caller holds this lock across
         * both.
         */
        final static public Object lock = new Object();

        /**
         * Reads syncStartTime under its bare name, which makes it the app-wide value;
         * getLastUpdate reads the same setting under mode-dependent keys for type 16 channels. A
         * stored -1, or a null table default, gives null through PreferenceStore.getCalendar.
         */
        static public Calendar getSyncTime() {
            Object[] pref = PrefDefaults.PrefTable.syncStartTime;
            return PreferenceStore.getCalendar(new String[]{(String) pref[0], (String) pref[0]}, (Calendar) pref[2]);
        }

        // The installation date; null until it is first stored.
        static public Calendar getCalendar() {
            Object[] pref = PrefDefaults.PrefTable.appInstallationDate;
            return PreferenceStore.getCalendar(new String[]{(String) pref[0], (String) pref[0]}, (Calendar) pref[2]);
        }

        public static int getCounter() {
            // getCounter and setChannelItemCountAdded both hold SyncState.lock.
            synchronized (lock) {
                Object[] pref = PrefDefaults.PrefTable.channelItemCountAdded;
                String[] keys = {(String) pref[0], (String) pref[0]};
                return getInt((Integer) pref[2], keys);
            }
        }

        /**
         * Returns the stored device id and creates it on first use. A new id is generated only
         * when the stored value, or the table default when nothing is stored, equals the empty
         * string. The new id is a random UUID with its four hyphens removed, which leaves 32 hex
         * characters. It is stored before it is returned, so later calls return the same id.
         */
        public static String getOrCreateUuid() {
            Object[] pref = PrefDefaults.PrefTable.deviceId;

            String uuid = getString((String) pref[2], new String[]{(String) pref[0], (String) pref[0]});
            if (true == "".equals(uuid)) {
                uuid = UUID.randomUUID().toString().replaceAll("-", "");
                setString(uuid, new String[]{(String) pref[0], (String) pref[0]});
            }
            return uuid;
        }

        /**
         * setHousekeepingPending writes the same hasChannelItemsDeleted entry this reads.
         */
        static public Boolean isHousekeepingPending() {
            Object[] pref = PrefDefaults.PrefTable.hasChannelItemsDeleted;
            return getBoolean(new String[]{(String) pref[0], (String) pref[0]}, (Boolean) pref[2]);
        }

        /**
         * Reads retryCount, falling back to the table default when nothing is stored.
         * setRetryCount is the only method here that writes this entry.
         */
        static public int getRetryCount() {
            Object[] pref = PrefDefaults.PrefTable.retryCount;
            return getInt((Integer) pref[2], new String[]{(String) pref[0], (String) pref[0]});
        }

        static public int getState() {
            Object[] pref = PrefDefaults.PrefTable.state;
            return getInt((Integer) pref[2], new String[]{(String) pref[0], (String) pref[0]});
        }

        /**
         * Returns the stored settingsMode value. getKeyList(channel, pref), clearChannelPrefs and
         * applyPreference use it as the settings mode. Only 1 and 2 are accepted there, and any
         * other value makes them log and throw.
         */
        public static int getRunCount() {
            Object[] pref = PrefDefaults.PrefTable.settingsMode;
            return getInt((Integer) pref[2], new String[]{(String) pref[0], (String) pref[0]});
        }

        // returns the current cycle and stores the next one; the cycle restarts at 0 once it reaches 21
        public static int nextCycle() {
            // The lock is the shared PrefTable.logFileSuffix array itself, so concurrent callers
            // in this process never read the same stored value. Trace: stored 5 gives pivot 6,
            // stores 6 and returns 5. Stored 20 stores 21 and returns 20. Stored 21 resets to 0,
            // stores 1 and returns 0. The returned values therefore run from 0 to 20.
            Object[] pref = PrefDefaults.PrefTable.logFileSuffix;
            synchronized (pref) {
                int pivot = getInt((Integer) pref[2], new String[]{(String) pref[0], (String) pref[0]});
                if (21 <= pivot) {
                    pivot = 0;
                }
                pivot += 1;
                String[] keys = {(String) pref[0], (String) pref[0]};
                ((Integer) pref[2]).intValue();
                setInt(keys, pivot);

                return pivot - 1;
            }
        }

        /**
         * Overwrites channelItemCountAdded with count while holding the same lock that getCounter
         * reads under.
         */
        static public void setChannelItemCountAdded(int count) {
            synchronized (lock) {
                Object[] pref = PrefDefaults.PrefTable.channelItemCountAdded;
                String[] keys = {(String) pref[0], (String) pref[0]};
                ((Integer) pref[2]).intValue();
                setInt(keys, count);
            }
        }

        /**
         * Writes hasArchiveItemsDeleted under its bare name, so the flag is app-wide rather than
         * per channel.
         */
        static public void setArchivePending(boolean isAllowed) {
            Object[] pref = PrefDefaults.PrefTable.hasArchiveItemsDeleted;
            String[] keys = {(String) pref[0], (String) pref[0]};
            ((Boolean) pref[2]).booleanValue();
            setBoolean(keys, isAllowed);
        }

        /**
         * Writes hasChannelItemsDeleted, the entry isHousekeepingPending reads.
         */
        static public void setHousekeepingPending(boolean isEnabled) {
            Object[] pref = PrefDefaults.PrefTable.hasChannelItemsDeleted;
            String[] keys = {(String) pref[0], (String) pref[0]};
            ((Boolean) pref[2]).booleanValue();
            setBoolean(keys, isEnabled);
        }

        /**
         * Writes retryCount, which getRetryCount reads back.
         */
        static public void setRetryCount(int limit) {
            Object[] pref = PrefDefaults.PrefTable.retryCount;
            String[] keys = {(String) pref[0], (String) pref[0]};
            ((Integer) pref[2]).intValue();
            setInt(keys, limit);
        }

        /**
         * Writes state, which getState reads back.
         */
        static public void setState(int max) {
            Object[] pref = PrefDefaults.PrefTable.state;
            String[] keys = {(String) pref[0], (String) pref[0]};
            ((Integer) pref[2]).intValue();
            setInt(keys, max);
        }

        /**
         * Stores the work request id only for the single worker tag accepted here. Any other tag
         * is logged as an error and throws UnsupportedOperationException before anything is
         * written.
         */
        static public void registerWorker(String tag, String uuid) {
            if (true != "HDxJWqNVbQPZ3xffcm85GAKy".equals(tag)) {
                String message = "unknown worker unique name (" + tag + ")";
                AnalyticsLogger.logError("t2mQsSvcGbnEeZV6cTA3FWd3", "UnsupportedOperation", "Sync", message);
                throw new UnsupportedOperationException(message + " at t2mQsSvcGbnEeZV6cTA3FWd3");
            }
            // The lock is a string literal, and Java interns identical literals, so every block in
            // the app that synchronizes on this literal shares this one lock. The stored id is
            // rewritten only when it is null or differs from uuid, so registering the same request
            // again writes nothing.
            synchronized ("HDxJWqNVbQPZ3xffcm85GAKy") {
                Object[] pref = PrefDefaults.PrefTable.lastWorkRequestIdOfSyncRss;
                String uuidStored = getString((String) pref[2], new String[]{(String) pref[0], (String) pref[0]});
                if (null == uuidStored || true != uuidStored.equals(uuid)) {
                    setString(uuid, new String[]{(String) pref[0], (String) pref[0]});
                }
            }
        }

        /**
         * Writes the refreshPresetDb flag app-wide, as the given boolean, through the same
         * apply-based write as the other setters.
         */
        static public void setRefreshPresetDb(boolean isDebugMode) {
            Object[] pref = PrefDefaults.PrefTable.refreshPresetDb;
            String[] keys = {(String) pref[0], (String) pref[0]};
            ((Boolean) pref[2]).booleanValue();
            setBoolean(keys, isDebugMode);
        }
    }

    // Per-channel list and reading settings. Methods that take no channel build their keys from
    // the channel that ChannelObj.getAllChannels returns. Every method here without a mode
    // argument follows the current settings mode through getKeyList(channel, pref).
    final static public class ChannelSettings {
        static public boolean isSwipeToDelete() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.swipeToDelete;
            return getBoolean(getKeyList(channel, pref), (Boolean) pref[2]);
        }

        /**
         * In mode 2 a label or channel key is tried first and the user-wide key is the fallback,
         * so a per-item value overrides the user value. In mode 1 both keys are the same, so there
         * is one value for all items.
         */
        static public boolean isHideItemsDuplicate(@NonNull ChannelObj channel) {
            Object[] pref = PrefDefaults.PrefTable.hideItemsDuplicate;
            return getBoolean(getKeyList(channel, pref), (Boolean) pref[2]);
        }

        static public boolean isMarkAsReadOnScroll(@NonNull ChannelObj channel) {
            Object[] pref = PrefDefaults.PrefTable.markAsReadOnScroll;
            return getBoolean(getKeyList(channel, pref), (Boolean) pref[2]);
        }

        /**
         * Reads the primary key first. setOnlineReading writes that same primary key, so a value
         * set there is read back here ahead of any user-wide fallback.
         */
        static public int getOnlineReading(@NonNull ChannelObj channel) {
            Object[] pref = PrefDefaults.PrefTable.onlineReading;
            String[] keys = getKeyList(channel, pref);
            return getInt((Integer) pref[2], keys);
        }

        static public boolean isHideChannelsEmpty() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.hideChannelsEmpty;
            return getBoolean(getKeyList(channel, pref), (Boolean) pref[2]);
        }

        /**
         * Takes the mode as an argument, so callers can read the keys of a given mode rather than
         * the one SyncState.getRunCount returns.
         */
        static public int getShowItemsMarkedAs(int mode, @NonNull ChannelObj channel) {
            Object[] pref = PrefDefaults.PrefTable.showItemsMarkedAs;
            String[] keys = getKeyList(mode, channel, pref);
            return getInt((Integer) pref[2], keys);
        }

        static public int getShowItemsMarkedAs(@NonNull ChannelObj channel) {
            Object[] pref = PrefDefaults.PrefTable.showItemsMarkedAs;
            String[] keys = getKeyList(channel, pref);
            return getInt((Integer) pref[2], keys);
        }

        static public int getSortChannelsBy() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.sortChannelsBy;
            String[] keys = getKeyList(channel, pref);
            return getInt((Integer) pref[2], keys);
        }

        static public boolean isPlayMediaAuto() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.playMediaAuto;
            return getBoolean(getKeyList(channel, pref), (Boolean) pref[2]);
        }

        /**
         * Writes only the primary key. In mode 2, for a channel with a parentChannel, the value
         * lands on the parent's key, because getKeyList substitutes the parent.
         */
        static public void setOnlineReading(int value, @NonNull ChannelObj channel) {
            Object[] pref = PrefDefaults.PrefTable.onlineReading;
            String[] keys = getKeyList(channel, pref);
            ((Integer) pref[2]).intValue();
            setInt(keys, value);
        }

        /**
         * Stores pivot as showItemsMarkedAs under the keys of the given mode. In mode 2 it then
         * pushes the value into the database flags through syncChannelData; in mode 1 the
         * preference write is the whole effect. getKeyList already throws for any other mode
         * before setInt runs.
         */
        static public void applyMode(Context context, int mode, @NonNull ChannelObj channel, int pivot) {
            Object[] pref = PrefDefaults.PrefTable.showItemsMarkedAs;
            String[] keys = getKeyList(mode, channel, pref);
            ((Integer) pref[2]).intValue();
            setInt(keys, pivot);
            if (2 == mode) {
                syncChannelData(context, mode, channel, pivot);
            } else if (1 == mode) {
            } else {
                String message = "unknown settings mode (" + mode + ")";
                AnalyticsLogger.logError("MA4LycYJRThV8tdScAK3dFuc", "UnsupportedOperation", "PreferenceObj", message);
                throw new UnsupportedOperationException(message + " at MA4LycYJRThV8tdScAK3dFuc");
            }
        }

        /**
         * Copies a showItemsMarkedAs value into the database flags of a label (type 1) or a channel
         * (type 32). For the type 16 channel with ZERO_ID this is the preset: every label and
         * channel that has no value of its own under its mode-2 key receives pivot. Type 256, any
         * other type 16 id and unknown types are logged and throw.
         */
        static public void syncChannelData(Context context, int mode, @NonNull ChannelObj channel, int pivot) {
            int channelType = channel.channelType;
            // A label's flags are keyed by its label id and a type 32 channel's flags by its
            // channel id. Both take pivot directly, with no check for a stored preference.
            if (1 == channelType) {
                LabelStore.setLabelFlags(pivot, channel.id);
            } else if (32 == channelType) {
                ChannelStore.updateFlags(pivot, channel.id);
            } else if (16 == channelType) {
                if (true == SpecialIds.ZERO_ID.equals(channel.id)) {
                    // One snapshot of all preferences is taken before the loops, and the override
                    // checks below look keys up in this map instead of reading prefs for each
                    // item.
                    Map<String, ?> all = prefs.getAll();
                    // One pooled object is borrowed and re-initialised from each label's fields in
                    // turn before getKeyList builds that label's key. The object is released only
                    // after the loop has finished with it.
                    ChannelObj publisher = LabelChannelPool.acquire("6dsAqZQZycBsZsPUqUqRSRyj");
                    List<LabelRecord> labels = LabelStore.findAllLabels(new TransactionManager(1));
                    // labels and channels without a value of their own take the preset value
                    for (LabelRecord label : labels) {
                        ChannelObj.initChannel(context, publisher, 1, label.labelId, label.type, label.name, label.displayName);
                        // Only the primary key of the mode's pair is checked. A stored value there
                        // means the label has its own setting, so its flags stay as they are; null
                        // means there is no override and pivot is applied. For a label with id 42
                        // and setting name n, this looks up "L42.n" in mode 2. The Integer cast
                        // throws ClassCastException if a non-int is stored under that key.
                        if (null == (Integer) all.get(getKeyList(mode, publisher, PrefDefaults.PrefTable.showItemsMarkedAs)[0])) {
                            LabelStore.setLabelFlags(pivot, label.labelId);
                        }
                    }
                    // Both pooled resources are returned only after the label loop has finished
                    // using every label and the publisher object.
                    LabelPool.releaseList(labels, "9mYMge6HDVfmsXxcU6yDjG4c");
                    LabelChannelPool.release(publisher, "bUrxmE3Bx46m56RGnSwRUhDD");
                    // Channels come from a fresh query on the readable database. Each is checked
                    // against the same preference snapshot, and the whole list is released to the
                    // pool once the loop ends.
                    List<ChannelObj> channels = ItemTable.queryAll(DatabaseHelper.getInstance().getReadableDatabase());
                    for (ChannelObj cha : channels) {
                        if (null == (Integer) all.get(getKeyList(mode, cha, PrefDefaults.PrefTable.showItemsMarkedAs)[0])) {
                            ChannelStore.updateFlags(pivot, cha.id);
                        }
                    }
                    LabelChannelPool.releaseList(channels, "w7EfqPTcSPzCJAdqbAAK9RTr");
                } else {
                    String message = "unknown channel ID ("
                            + ((null == channel.id) ? "null" : channel.toString())
                            + ") with preset on";
                    AnalyticsLogger.logError("Z6b4unkQANfqupt5Ge7gAchf", "UnsupportedOperation", "LabelChannelObj", message);
                    throw new UnsupportedOperationException(message + " at Z6b4unkQANfqupt5Ge7gAchf");
                }
            } else if (256 == channelType) {
                String message = "unexpected channel type (" + channelType + ")";
                AnalyticsLogger.logError("jphxgnajkRuqs4dmGLD6JWRE", "IllegalState", "LabelChannelObj", message);
                throw new IllegalStateException(message + " at jphxgnajkRuqs4dmGLD6JWRE");
            } else {
                String message = "unknown channel type (" + channelType + ")";
                AnalyticsLogger.logError("xq4DWLz8a2xWKfyhdQ2wvz7M", "UnsupportedOperation", "LabelChannelObj", message);
                throw new UnsupportedOperationException(message + " at xq4DWLz8a2xWKfyhdQ2wvz7M");
            }
        }
    }

    // Cache location and size, sync timing and sync conditions. For type 32 channels, sync times
    // and intervals are kept in ChannelStore rows rather than preferences. Other channel types use
    // preferences or are rejected with an exception.
    final static public class CacheSettings {
        static public int getCacheLimitInTotal() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.cacheLimitInTotal;
            String[] keys = getKeyList(channel, pref);
            return getInt((Integer) pref[2], keys);
        }

        static public int getCacheLimitPerFeed(@NonNull ChannelObj channel) {
            Object[] pref = PrefDefaults.PrefTable.cacheLimitPerFeed;
            String[] keys = getKeyList(channel, pref);
            return getInt((Integer) pref[2], keys);
        }

        static public boolean isCacheWebPage(@NonNull ChannelObj channel) {
            Object[] pref = PrefDefaults.PrefTable.cacheWebPage;
            return getBoolean(getKeyList(channel, pref), (Boolean) pref[2]);
        }

        /**
         * A missing or empty value falls back to the app's cache directory, which is then stored
         * through setCacheDir. setCacheDir computes its keys for the channel
         * ChannelObj.getAllChannels returns, not for the channel passed here; in mode 2 those two
         * key pairs can differ.
         */
        static public String getCacheDirectory(@NonNull ChannelObj channel) {
            Object[] pref = PrefDefaults.PrefTable.offlineFolder;
            String[] keys = getKeyList(channel, pref);
            String cacheDir = getString((String) pref[2], keys);
            if (true == TextUtils.isEmpty(cacheDir)) {
                cacheDir = AppHelper.AppContextHolder.appContext.getCacheDir().getPath();
                setCacheDir(cacheDir);
            }
            return cacheDir;
        }

        /**
         * On first use this builds "<cache dir>/http" from getCacheDirectory and stores it under
         * the passed channel's primary key. It then creates the folder and logs the path. Later
         * calls return the stored path without touching the folder.
         */
        static public String getHttpCacheDir(@NonNull ChannelObj channel) {
            Object[] pref = PrefDefaults.PrefTable.offlineHttpFolder;
            String[] keys = getKeyList(channel, pref);
            String cachePath = getString((String) pref[2], keys);
            if (true == TextUtils.isEmpty(cachePath)) {
                File folderHttp = new File(getCacheDirectory(channel), "http");
                cachePath = folderHttp.getPath();
                setString(cachePath, getKeyList(channel, pref));
                IoUtils.makeFolder(folderHttp);
                String message = String.format(Locale.ENGLISH, "SDCARD is reserved %s for cache", cachePath);
                AnalyticsLogger.logDebug("5xavB9x9BH5NHYtBW8XVz4za", "Sdcard0Storage", "OfflineHttpFolder", message);
            }
            return cachePath;
        }

        /**
         * A stored value of -1 marks a size that has not been computed yet; any other stored value
         * is returned as it is.
         */
        static public long getCacheSize() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.offlineHttpSize;
            long valueKey = getLong(getKeyList(channel, pref), (Long) pref[2]);
            if (-1L == valueKey) {
                // Total bytes divided by 1048576 gives MiB. For example, 3000 MiB falls in the
                // 4096 tier and gets 67108864 bytes (64 MiB). getHttpCacheDir may create and
                // store the cache folder here.
                long sdCardSize = new StatFs(new File(getHttpCacheDir(channel)).getPath()).getTotalBytes() / 1048576L;
                // getTotalBytes measures the volume's whole capacity, not its free space, so the
                // chosen tier does not change as the volume fills. The figure is logged in English
                // format with thousands separators.
                String message = String.format(Locale.ENGLISH, "SDCARD with size of %,dM", sdCardSize);
                AnalyticsLogger.logDebug("tT2bnMpeM73ar9ufCYvRsSKY", "Sdcard0Storage", "SDCARD", message);
                // 32 MB of cache up to 2 GB of storage, doubling per 2 GB step up to 512 MB
                if (2048L >= sdCardSize) {
                    valueKey = 33554432L;
                } else if (4096L >= sdCardSize) {
                    valueKey = 67108864L;
                } else if (6144L >= sdCardSize) {
                    valueKey = 134217728L;
                } else if (8192L >= sdCardSize) {
                    valueKey = 268435456L;
                } else {
                    valueKey = 536870912L;
                }
                // Once a size other than -1 is stored, later calls skip the StatFs query and the
                // tier choice and return the stored size.
                setCacheSize(valueKey);
                // Dividing by 1048576 reports the allocation in MiB, for example 67108864 /
                // 1048576 = 64.
                message = String.format(Locale.ENGLISH, "SDCARD is allocated %,dM for cache", valueKey / 1048576L);
                AnalyticsLogger.logDebug("5xavB9x9BH5NHYtBW8XVz4za", "Sdcard0Storage", "OfflineHttpSize", message);
            }
            return valueKey;
        }

        static public int getSyncDoneAlarms() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.syncDoneAlarms;
            String[] keys = getKeyList(channel, pref);
            return getInt((Integer) pref[2], keys);
        }

        /**
         * Reads syncHeartbeat app-wide. setExpiryDate with null stores -1, which reads back here
         * as null.
         */
        static public Calendar getExpiryDate() {
            Object[] pref = PrefDefaults.PrefTable.syncHeartbeat;
            return getCalendar(new String[]{(String) pref[0], (String) pref[0]}, (Calendar) pref[2]);
        }

        /**
         * For type 32, mode 1 and mode 2 read different ChannelStore ranges (259 and 258), falling
         * back to the syncInterval default. Type 16 reads preferences and type 1 gives -1.
         * Type 256 gives -1 in mode 1 but throws in mode 2.
         */
        static public int getSyncInterval(int mode, @NonNull ChannelObj channel) {
            // Starts at 0 and is overwritten by every branch that does not throw.
            int bitmapSize = 0;
            if (1 == mode) {
                switch (channel.channelType) {
                    case 32: {
                        // A missing row gives the syncInterval table default rather than any
                        // preference value, so type 32 channels never read preference keys for
                        // this setting. A row whose value is not an Integer makes the cast throw
                        // ClassCastException.
                        ValueSupplier entry = ChannelStore.findFirstByRange(channel.id, 259L);
                        if (null == entry) {
                            bitmapSize = (Integer) PrefDefaults.PrefTable.syncInterval[2];
                        } else {
                            bitmapSize = (Integer) entry.value;
                        }
                    }
                    break;
                    case 16: {
                        // Type 16 uses the mode's key pair. In mode 2 the ZERO_ID channel gets
                        // user-wide keys, and any other type 16 id makes getKeyList throw.
                        Object[] pref = PrefDefaults.PrefTable.syncInterval;
                        String[] keys = getKeyList(mode, channel, pref);
                        bitmapSize = getInt((Integer) pref[2], keys);
                    }
                    break;
                    case 1:
                    case 256: {
                        bitmapSize = -1;
                    }
                    break;
                    default: {
                        String message = "unknown channel type (" + channel.channelType + ")";
                        AnalyticsLogger.logError("CYdWcbfbfwvr2w4zY8FGFqC", "UnsupportedOperation", "LabelChannelObj", message);
                        throw new UnsupportedOperationException(message + " at CYdWcbfbfwvr2w4zY8FGFqC");
                    }
                }
            } else if (2 == mode) {
                switch (channel.channelType) {
                    case 32: {
                        ValueSupplier entry = ChannelStore.findFirstByRange(channel.id, 258L);
                        if (null == entry) {
                            bitmapSize = (Integer) PrefDefaults.PrefTable.syncInterval[2];
                        } else {
                            bitmapSize = (Integer) entry.value;
                        }
                    }
                    break;
                    case 16: {
                        Object[] pref = PrefDefaults.PrefTable.syncInterval;
                        String[] keys = getKeyList(mode, channel, pref);
                        bitmapSize = getInt((Integer) pref[2], keys);
                    }
                    break;
                    case 1: {
                        bitmapSize = -1;
                    }
                    break;
                    case 256: {
                        String message = "unexpected channel type (" + channel.channelType + ")";
                        AnalyticsLogger.logError("j9r8tJHUgryCFFegPJQY4Vc3", "IllegalState", "LabelChannelObj", message);
                        throw new IllegalStateException(message + " at j9r8tJHUgryCFFegPJQY4Vc3");
                    }
                    default: {
                        String message = "unknown channel type (" + channel.channelType + ")";
                        AnalyticsLogger.logError("X8GppL97YHdxkkrFXrybKywH", "UnsupportedOperation", "LabelChannelObj", message);
                        throw new UnsupportedOperationException(message + " at X8GppL97YHdxkkrFXrybKywH");
                    }
                }
            } else {
                String message = "unknown settings mode (" + mode + ")";
                AnalyticsLogger.logError("uLBy7krFn6CrdFV6N7BUTrzu", "UnsupportedOperation", "PreferenceObj", message);
                throw new UnsupportedOperationException(message + " at uLBy7krFn6CrdFV6N7BUTrzu");
            }
            return bitmapSize;
        }

        static public boolean isSyncOnBootUp(@NonNull ChannelObj channel) {
            Object[] pref = PrefDefaults.PrefTable.syncOnBootUp;
            return getBoolean(getKeyList(channel, pref), (Boolean) pref[2]);
        }

        static public boolean isSyncOnWifiOnly(@NonNull ChannelObj channel) {
            Object[] rec = PrefDefaults.PrefTable.syncOnWifiOnly;
            return getBoolean(getKeyList(channel, rec), (Boolean) rec[2]);
        }

        /**
         * Null can come only from the type 16 path, where getCalendar turns a stored or default -1
         * into null. The type 32 path always returns a Calendar.
         */
        @Nullable
        static public Calendar getLastUpdate(int mode, @NonNull ChannelObj channel) {
            int channelType = channel.channelType;
            ValueSupplier entry;

            if (2 == mode) {
                if (32 == channelType) {
                    // Range 260 holds the mode 2 time and range 261 the mode 1 time for the
                    // channel; setLastUpdate writes the same two ranges.
                    entry = ChannelStore.findFirstByRange(channel.id, 260L);
                } else if (16 == channelType) {
                    Object[] pref = PrefDefaults.PrefTable.syncStartTime;
                    return getCalendar(getKeyList(mode, channel, pref), (Calendar) pref[2]);
                } else if (1 == channelType || 256 == channelType) {
                    // Labels and type 256 channels have no last-update time in either mode. The
                    // message names the setting and describes the channel through
                    // AppConstants.describeChannel.
                    String message = PrefDefaults.PrefTable.syncStartTime[0] + " is not allowed for " + AppConstants.describeChannel(channel);
                    AnalyticsLogger.logError("AHHHHv8RsWWgjjhAwss7BpWY", "IllegalState", "LabelChannelObj", message);
                    throw new IllegalStateException(message + " at AHHHHv8RsWWgjjhAwss7BpWY");
                } else {
                    String message = "unknown channel type (" + channelType + ")";
                    AnalyticsLogger.logError("LqvqJ3te4Q5mUBhGMGb8STkw", "UnsupportedOperation", "LabelChannelObj", message);
                    throw new UnsupportedOperationException(message + " at LqvqJ3te4Q5mUBhGMGb8STkw");
                }
            } else if (1 == mode) {
                if (32 == channelType) {
                    entry = ChannelStore.findFirstByRange(channel.id, 261L);
                } else if (16 == channelType) {
                    Object[] pref = PrefDefaults.PrefTable.syncStartTime;
                    return getCalendar(getKeyList(mode, channel, pref), (Calendar) pref[2]);
                } else if (1 == channelType || 256 == channelType) {
                    String message = PrefDefaults.PrefTable.syncStartTime[0] + " is not allowed for " + AppConstants.describeChannel(channel);
                    AnalyticsLogger.logError("TTZKZLEmGzxLpA8H76mpy2Le", "IllegalState", "LabelChannelObj", message);
                    throw new IllegalStateException(message + " at TTZKZLEmGzxLpA8H76mpy2Le");
                } else {
                    String message = "unknown channel type (" + channelType + ")";
                    AnalyticsLogger.logError("bBwRYGyGgKr6trHtyGJy9tcp", "UnsupportedOperation", "LabelChannelObj", message);
                    throw new UnsupportedOperationException(message + " at bBwRYGyGgKr6trHtyGJy9tcp");
                }
            } else {
                String message = "unknown settings mode (" + mode + ")";
                AnalyticsLogger.logError("Kcr5wxxFrGfAeSxMnXsCtZEL", "UnsupportedOperation", "PreferenceObj", message);
                throw new UnsupportedOperationException(message + " at Kcr5wxxFrGfAeSxMnXsCtZEL");
            }
            // For type 32 channels a missing row falls back to the syncStartTime default's millis,
            // or -1 when that default is null. Unlike PreferenceStore.getCalendar, -1 is not
            // turned into null here, so the result is a UTC Calendar one millisecond before the
            // epoch. A stored row value of 0 gives the epoch itself.
            Calendar recentTimeToKeep = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            if (null == entry) {
                Calendar calendar = (Calendar) PrefDefaults.PrefTable.syncStartTime[2];
                long timeInMillis = calendar != null ? calendar.getTimeInMillis() : -1;
                recentTimeToKeep.setTimeInMillis(timeInMillis);
            } else {
                recentTimeToKeep.setTimeInMillis((Long) entry.value);
            }
            return recentTimeToKeep;
        }

        /**
         * Reads loadCacheFirst under its bare name, so the flag is app-wide and ignores the
         * settings mode.
         */
        static public boolean shouldLoadCacheFirst() {
            Object[] pref = PrefDefaults.PrefTable.loadCacheFirst;
            return getBoolean(new String[]{(String) pref[0], (String) pref[0]}, (Boolean) pref[2]);
        }

        /**
         * Always targets the keys of the channel that ChannelObj.getAllChannels returns, under the
         * current settings mode, whichever channel the caller was working with.
         */
        static public void setCacheDir(String path) {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.offlineFolder;
            String[] keys = getKeyList(channel, pref);
            setString(path, keys);
        }

        /**
         * Writes a long directly with putLong, so getLong reads it back on its normal path without
         * the int-to-long conversion.
         */
        static public void setCacheSize(long size) {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.offlineHttpSize;
            String[] keys = getKeyList(channel, pref);
            ((Long) pref[2]).longValue();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(keys[0], size);
            editor.apply();
        }

        static public void setExpiryDate(Calendar time) {
            Object[] pref = PrefDefaults.PrefTable.syncHeartbeat;
            setCalendar(new String[]{(String) pref[0], (String) pref[0]}, time);
        }

        /**
         * A null time is stored as -1 in both places: in ChannelStore through saveStatus for type
         * 32, and in preferences through setCalendar for type 16. getLastUpdate reads that back as
         * a Calendar at -1 ms for type 32 and as null for type 16.
         */
        static public void setLastUpdate(int mode, @NonNull ChannelObj channel, @Nullable Calendar time) {
            int channelType = channel.channelType;
            if (2 == mode) {
                if (32 == channelType) {
                    ChannelStore.saveStatus(channel.id,
                            260L,
                            (null != time) ? time.getTimeInMillis() : -1);
                } else if (16 == channelType) {
                    Object[] rec = PrefDefaults.PrefTable.syncStartTime;
                    setCalendar(getKeyList(mode, channel, rec), time);
                } else if (1 == channelType || 256 == channelType) {
                    String message = PrefDefaults.PrefTable.syncStartTime[0] + " is not allowed for " + AppConstants.describeChannel(channel);
                    AnalyticsLogger.logError("HJGU42nSSfhxfZuEDc9b64Pb", "IllegalState", "PreferenceObj", message);
                    throw new IllegalStateException(message + " at HJGU42nSSfhxfZuEDc9b64Pb");
                } else {
                    String message = "unknown channel type (" + channelType + ")";
                    AnalyticsLogger.logError("TBPpdznY6Mt5dDsphHKwNA4A", "UnsupportedOperation", "LabelChannelObj", message);
                    throw new UnsupportedOperationException(message + " at TBPpdznY6Mt5dDsphHKwNA4A");
                }
            } else if (1 == mode) {
                if (32 == channelType) {
                    ChannelStore.saveStatus(channel.id,
                            261L,
                            (null != time) ? time.getTimeInMillis() : -1);
                } else if (16 == channelType) {
                    Object[] rec = PrefDefaults.PrefTable.syncStartTime;
                    setCalendar(getKeyList(mode, channel, rec), time);
                } else if (1 == channelType || 256 == channelType) {
                    String message = PrefDefaults.PrefTable.syncStartTime[0] + " is not allowed for " + AppConstants.describeChannel(channel);
                    AnalyticsLogger.logError("68TTmfwkSNgsSMezxWrQcPaH", "IllegalState", "PreferenceObj", message);
                    throw new IllegalStateException(message + " at 68TTmfwkSNgsSMezxWrQcPaH");
                } else {
                    String message = "unknown channel type (" + channelType + ")";
                    AnalyticsLogger.logError("XwgPPxPhxkaxtX7qvUuH4QfQ", "UnsupportedOperation", "LabelChannelObj", message);
                    throw new UnsupportedOperationException(message + " at XwgPPxPhxkaxtX7qvUuH4QfQ");
                }
            } else {
                String message = "unknown settings mode (" + mode + ")";
                AnalyticsLogger.logError("auGpjRZkdHXZG28rj6GDf4L9", "UnsupportedOperation", "PreferenceObj", message);
                throw new UnsupportedOperationException(message + " at auGpjRZkdHXZG28rj6GDf4L9");
            }
        }
    }

    // Holds the offline web content toggle, read and written under the keys of the channel that
    // ChannelObj.getAllChannels returns.
    final static public class ToggleSettings {
        /**
         * The primitive result is boxed on return, so callers never receive null from this getter.
         */
        static public Boolean isUseOfflineWebContent() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.useOfflineWebContent;
            boolean isVolume = getBoolean(getKeyList(channel, pref), (Boolean) pref[2]);
            return isVolume;
        }

        /**
         * isVolume is unboxed into a primitive, so passing null throws NullPointerException before
         * anything is written.
         */
        static public void setUseOfflineWebContent(Boolean isVolume) {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.useOfflineWebContent;
            String[] keys = getKeyList(channel, pref);
            boolean value = isVolume;
            ((Boolean) pref[2]).booleanValue();
            setBoolean(keys, value);
        }
    }

    // Display and navigation numbers and flags. Two getters here repair values stored with a
    // different type than int.
    final static public class NumericSettings {
        static public int getChannelListSorting() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.channelListSorting;
            String[] keys = getKeyList(channel, pref);
            return getInt((Integer) pref[2], keys);
        }

        /**
         * Uses the channel that ChannelObj.getAllChannels returns; the overload below does the
         * reading and any repair.
         */
        static public int getGeneralFontScale() {
            return getGeneralFontScale(ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext));
        }

        static public int getGeneralFontScale(@NonNull ChannelObj channel) {
            int count;

            Object[] pref = PrefDefaults.PrefTable.generalFontScale;
            String[] keys = getKeyList(channel, pref);
            try {
                count = getInt((Integer) pref[2], keys);
            } catch (ClassCastException exception) {
                // the value may be stored as a float fraction; read it as such and store it back as a percentage
                pref = PrefDefaults.PrefTable.generalFontScale;
                float count1 = ((Integer) pref[2]).intValue() * 1.0f;
                // Worked case: when 1.25f is stored, getInt throws ClassCastException. keys[1] is
                // then read as a float, defaulting to the table default as a float, and keys[0] is
                // read with that as its default. Multiplying by 100 and truncating gives 125.
                // Storing 125 as an int lets the next call take the normal path.
                float pivot = prefs.getFloat(keys[1], count1);
                count = (int) (prefs.getFloat(keys[0], pivot) * 100.0f);

                String[] keys1 = getKeyList(channel, pref);
                ((Integer) pref[2]).intValue();
                setInt(keys1, count);
            }

            return count;
        }

        static public int getWebViewScaleInPercent() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.webViewScaleInPercent;
            String[] keys = getKeyList(channel, pref);
            return getInt((Integer) pref[2], keys);
        }

        static public int getNightMode() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            int value;
            Object[] pref = PrefDefaults.PrefTable.nightMode;
            String[] keys = getKeyList(channel, pref);
            try {
                value = getInt((Integer) pref[2], keys);
            } catch (ClassCastException exception) {
                pref = PrefDefaults.PrefTable.nightMode;
                // getAll returns values without a typed getter, so a non-int can be read here
                // without throwing. keys[0] wins if present, otherwise keys[1] is used. Any Number
                // is truncated to int, so a stored 2.0f gives 2. Anything else, such as a String,
                // gives the table default. The result is written back as an int under keys[0].
                Map<String, ?> all = prefs.getAll();
                Object stored = all.containsKey(keys[0]) ? all.get(keys[0]) : all.get(keys[1]);
                value = (stored instanceof Number) ? ((Number) stored).intValue() : ((Integer) pref[2]).intValue();
                String[] keys1 = getKeyList(channel, pref);
                ((Integer) pref[2]).intValue();
                setInt(keys1, value);
            }
            return value;
        }

        // The article font size in percent.
        static public int getWebViewFontSize(@NonNull ChannelObj channel) {
            // Reads the passed channel's key pair, so in mode 2 a per-channel value overrides the
            // user-wide one.
            Object[] pref = PrefDefaults.PrefTable.webViewFontSize;
            return getInt((Integer) pref[2], getKeyList(channel, pref));
        }

        // A bit set of the navigation controls.
        static public int getNavigationControls() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.navigationControls;
            return getInt((Integer) pref[2], getKeyList(channel, pref));
        }

        static public boolean isUseVolumeKey4Navigation() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.useVolumeKey4Navigation;
            return getBoolean(getKeyList(channel, pref), (Boolean) pref[2]);
        }

        static public boolean isShowSyncResult() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.showSyncResult;
            return getBoolean(getKeyList(channel, pref), (Boolean) pref[2]);
        }

        static public boolean isShowItemThumbnail() {
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            Object[] pref = PrefDefaults.PrefTable.showItemThumbnail;
            return getBoolean(getKeyList(channel, pref), (Boolean) pref[2]);
        }
    }

    // keys[0] is the key that is read first and written, keys[1] the fallback key
    static public Calendar getCalendar(String[] keys, Calendar defaultValue) {
        Calendar pref;
        // A null default becomes -1, and -1 in either key means no date, which is returned as
        // null. keys[1] is read first, and its value (or the default) becomes the fallback for
        // keys[0]. For example, with keys[0] absent and keys[1] holding 1000, the result is a UTC
        // Calendar at 1000 ms. keys[0] holding -1 gives null even when keys[1] has a date.
        long defaultValueL = (null == defaultValue) ? -1 : defaultValue.getTimeInMillis();
        long dateLong = prefs.getLong(keys[1], defaultValueL);
        dateLong = prefs.getLong(keys[0], dateLong);
        if (-1 != dateLong) {
            pref = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            pref.setTimeInMillis(dateLong);
        } else {
            pref = null;
        }
        return pref;
    }

    static public void setCalendar(String[] keys, @Nullable Calendar time) {
        SharedPreferences.Editor editor = prefs.edit();
        // Null is stored as -1 rather than removed. A cleared primary key therefore still hides
        // keys[1], and getCalendar returns null instead of the fallback's date.
        if (null == time) {
            editor.putLong(keys[0], -1L);
        } else {
            editor.putLong(keys[0], time.getTimeInMillis());
        }
        editor.apply();
    }

    // Uses the same precedence as getCalendar: keys[0], then keys[1], then defaultValue. A non-int
    // stored under either key makes SharedPreferences.getInt throw ClassCastException;
    // getGeneralFontScale and getNightMode catch that case.
    static public int getInt(int defaultValue, String[] keys) {
        int value = prefs.getInt(keys[1], defaultValue);
        return prefs.getInt(keys[0], value);
    }

    // Writes only keys[0], so in mode 2 the user-wide fallback is left as it was. apply updates
    // the in-memory map at once and writes to disk in the background.
    static public void setInt(String[] keys, int state) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(keys[0], state);
        editor.apply();
    }

    // Writes only keys[0]. For SharedPreferences, putString with null acts like removing the key,
    // after which getString falls back to keys[1].
    static public void setString(String value, String[] keys) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(keys[0], value);
        editor.apply();
    }

    // The parameter order differs from getInt and getString, which take the default first. A
    // non-boolean stored under either key makes getBoolean throw ClassCastException.
    static public boolean getBoolean(String[] keys, boolean defaultValue) {
        boolean pivotState = prefs.getBoolean(keys[1], defaultValue);
        return prefs.getBoolean(keys[0], pivotState);
    }

    static public void setBoolean(String[] keys, boolean state) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(keys[0], state);
        editor.apply();
    }

    // The channel's own overrides are removed first, so the getShowItemsMarkedAs that follows falls back
    // to the inherited value. Reading before clearing would push the old override into the
    // database. In mode 2 that value is then written to the label or channel flags; in mode 1 only
    // the clearing happens. A type 256 channel throws inside clearChannelPrefs before anything is
    // read.
    static public void applyPreference(final PreferenceActivity2 activity, @NonNull ChannelObj channel) {
        clearChannelPrefs(channel);

        // Read after the clearing. For a type 16 channel, clearChannelPrefs has already read this
        // same mode to choose its pattern.
        int settingsMode = SyncState.getRunCount();
        if (2 == settingsMode) {
            // getShowItemsMarkedAs now returns the fallback for a label or type 32 channel: the
            // user-wide value, or the table default if there is none. For the ZERO_ID preset the
            // user keys were just removed, so the table default is spread to every label and
            // channel without an override.
            ChannelSettings.syncChannelData(activity, settingsMode, channel, ChannelSettings.getShowItemsMarkedAs(settingsMode, channel));
        } else if (1 == settingsMode) {
        } else {
            String message = "unknown settings mode (" + settingsMode + ")";
            AnalyticsLogger.logError("CTejy43DmU5qYU7jcV7NWJr3", "UnsupportedOperation", "PreferenceObj", message);
            throw new UnsupportedOperationException(message + " at CTejy43DmU5qYU7jcV7NWJr3");
        }
    }

    // Returns {primary, fallback}. In mode 2, unless flag 8 is set in pref[3], a channel with a
    // parentChannel is replaced by its parent first, so children share the parent's keys. With
    // setting name n, label 42 gives {"L42.n", "user.n"}, type 32 channel 7 gives {"7.n",
    // "user.n"}, and the ZERO_ID preset gives {"user.n", "user.n"}. In mode 1, pref[3] equal to
    // exactly 1 gives {"n", "n"}, and any other flags give {"basic.n", "basic.n"}.
    @NonNull
    static public String[] getKeyList(int mode, @NonNull ChannelObj channel, Object[] pref) {
        String[] keys = new String[2];

        if (2 == mode) {
            // flag 8: the value is kept under the user-wide key only
            if (0 < (((Integer) pref[3]).intValue() & 8)) {
                keys[0] = "user." + (String) pref[0];
                keys[1] = "user." + (String) pref[0];
            } else {
                if (null != channel.parentChannel) channel = channel.parentChannel;
                int channelType = channel.channelType;
                if (1 == channelType) {
                    keys[0] = "L" + channel.id + "." + (String) pref[0];
                    keys[1] = "user." + (String) pref[0];
                } else if (256 == channelType) {
                    Long id = channel.id;
                    // Without this check, string concatenation would turn a null id into the key
                    // "Lnull.n".
                    if (null == id) {
                        String message = "unexpected publisher ID (null)";
                        AnalyticsLogger.logError("WunWrqemhXwRRhXJGWKUVVmr", "IllegalState", "LabelChannelObj", message);
                        throw new UnsupportedOperationException(message + " at WunWrqemhXwRRhXJGWKUVVmr");
                    }
                    keys[0] = "L" + id + "." + (String) pref[0];
                    keys[1] = "user." + (String) pref[0];
                } else if (32 == channelType) {
                    // Type 32 keys have no letter prefix, which is why clearChannelPrefs selects
                    // them with the id and a dot alone.
                    keys[0] = channel.id + "." + (String) pref[0];
                    keys[1] = "user." + (String) pref[0];
                } else if (16 == channelType) {
                    if (true == SpecialIds.ZERO_ID.equals(channel.id)) {
                        keys[0] = "user." + (String) pref[0];
                        keys[1] = "user." + (String) pref[0];
                    } else {
                        String message = "unknown channel ID ("
                                + ((null == channel.id) ? "null" : channel.toString())
                                + ") with preset on";
                        AnalyticsLogger.logError("Th35uk2bF3nhuSXgwzQ5nUWq", "UnsupportedOperation", "LabelChannelObj", message);
                        throw new UnsupportedOperationException(message + " at Th35uk2bF3nhuSXgwzQ5nUWq");
                    }
                } else {
                    String message = "unknown channel type (" + channelType + ")";
                    AnalyticsLogger.logError("QJcX47sgvd2tytmbt2NkF3rk", "UnsupportedOperation", "LabelChannelObj", message);
                    throw new UnsupportedOperationException(message + " at QJcX47sgvd2tytmbt2NkF3rk");
                }
            }
        } else if (1 == mode) {
            if (1 == ((Integer) pref[3]).intValue()) {
                keys[0] = (String) pref[0];
                keys[1] = (String) pref[0];
            } else {
                keys[0] = "basic." + (String) pref[0];
                keys[1] = "basic." + (String) pref[0];
            }
        } else {
            String message = "unknown settings mode (" + mode + ")";
            AnalyticsLogger.logError("tqMtseAJfY2NnBLuxCd9R2S4", "UnsupportedOperation", "PreferenceObj", message);
            throw new UnsupportedOperationException(message + " at tqMtseAJfY2NnBLuxCd9R2S4");
        }

        return keys;
    }

    @NonNull
    static public String[] getKeyList(@NonNull ChannelObj channel, Object[] pref) {
        return getKeyList(SyncState.getRunCount(), channel, pref);
    }

    static public long getLong(String[] keys, long pivotValue) {
        long value;
        try {
            // keys[0] is read with keys[1] as its fallback. SharedPreferences.getLong throws
            // ClassCastException when an int is stored under either key.
            long pivot = prefs.getLong(keys[1], pivotValue);
            value = prefs.getLong(keys[0], pivot);
        } catch (ClassCastException exception) {
            // the value may be stored as an int; read it as such and store it back as a long
            int intValue = (int) pivotValue;
            // Casting to int changes values outside the int range; for example, 4294967296L
            // becomes 0. Such a default cannot serve as an int default, so the error is logged and
            // rethrown. Defaults such as -1L or 33554432L pass the check and the int path runs.
            if (pivotValue != intValue) {
                String reason = AnalyticsLogger.describeException(exception);
                String message = "error:" + h_2.f(new StringBuilder("failed to get a long value from "), keys[1],
                        "efgnSHwG8c9JvypRqs9fwFcn", "SystemResource", reason) + ":efgnSHwG8c9JvypRqs9fwFcn";
                Log.e("y2.a", h_2.i("y2.a", message, "error:").append(AppConstants.formatThrowable(exception)).toString());
                throw exception;
            }
            int pivot = prefs.getInt(keys[1], intValue);
            value = prefs.getInt(keys[0], pivot);

            // The int is stored again as a long under keys[0], so later reads take the normal
            // path. keys[1] keeps its int.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(keys[0], value);
            editor.apply();
        }

        return value;
    }

    // Appends ".xml" to the default SharedPreferences name, which matches the file Android keeps
    // in the app's shared_prefs directory.
    static public String getPreferenceFileName(AppCompatActivity activity) {
        return PreferenceManager.getDefaultSharedPreferencesName(activity) + ".xml";
    }

    static public String getString(String defaultValue, String[] keys) {
        String result;
        // A missing key is detected by reading with a null default. Any stored string, even an
        // empty one, stops the fallback; only a missing key moves on to keys[1] and then to
        // defaultValue.
        if (null == (result = prefs.getString(keys[0], null))) {
            if (null == (result = prefs.getString(keys[1], null))) {
                result = defaultValue;
            }
        }
        return result;
    }

    static public boolean hasFlag(int flags, Object[] pref) {
        // For example, flags 8 with pref[3] = 9 gives 8 & 9 = 8, so the result is true; flags 2
        // with pref[3] = 9 gives 0, so the result is false.
        return 0 < (flags & ((Integer) pref[3]).intValue());
    }

    // Writes a value taken from getAll into an editor according to its runtime type. Nothing is
    // written for null or for a type other than the six checked here.
    static public void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set) value);
        }
    }

    static public void clearChannelPrefs(ChannelObj cha) {
        int channelType = cha.channelType;
        String rec;
        int targetType;

        if (1 == channelType) {
            // String.matches needs the whole key to match. For label 42 this selects "L42.n" but
            // not "L420.n", because a dot must follow the id, and not "L42.n2", because only
            // letters may follow the dot.
            rec = "^L" + cha.id + "\\.[a-zA-Z]+";
            targetType = 0;
        } else if (256 == channelType) {
            String message = "unexpected channel type (" + channelType + ")";
            AnalyticsLogger.logError("5yRczjYqKEzuQZzPvb5zvhJK", "IllegalState", "LabelChannelObj", message);
            throw new IllegalStateException(message + " at 5yRczjYqKEzuQZzPvb5zvhJK");
        } else if (32 == channelType) {
            // For channel 7 this selects keys like "7.n", the primary keys getKeyList builds for
            // type 32 channels in mode 2.
            rec = "^" + cha.id + "\\.[a-zA-Z]+";
            targetType = 0;
        } else if (16 == channelType) {
            int settingsMode = SyncState.getRunCount();
            // For the preset, mode 2 clears the user-wide keys such as "user.n". Mode 1 clears
            // "basic.n" and keys with numeric segments such as "basic.3.n".
            if (2 == settingsMode) {
                rec = "^user\\.[a-zA-Z]+";
            } else if (1 == settingsMode) {
                rec = "^basic\\.([0-9]+\\.)*[a-zA-Z]+";
            } else {
                String message = "unknown settings mode (" + settingsMode + ")";
                AnalyticsLogger.logError("Smh8FGNSqDKKfByn2jHATKzm", "UnsupportedOperation", "PreferenceObj", message);
                throw new UnsupportedOperationException(message + " at Smh8FGNSqDKKfByn2jHATKzm");
            }
            // targetType 1 enables the check below, which keeps any key equal to the name at index
            // 0 of a PrefDefaults.prefList row.
            targetType = 1;
        } else {
            String message = "unknown channel type (" + channelType + ")";
            AnalyticsLogger.logError("uSzMmANhfSqp5ak2NSKE7Ahe", "UnsupportedOperation", "LabelChannelObj", message);
            throw new UnsupportedOperationException(message + " at uSzMmANhfSqp5ak2NSKE7Ahe");
        }

        SharedPreferences.Editor editor = prefs.edit();
        boolean isSpecial;
        // Keys come from a snapshot map. All removals are queued on one editor and applied once
        // after the loop, so readers see either none or all of them.
        for (String key : prefs.getAll().keySet()) {
            isSpecial = false;
            if (key.matches(rec)) {
                // for the preset, keys that are preference keys themselves are kept
                if (1 == targetType) {
                    Iterator specialIterator = PrefDefaults.prefList.iterator();
                    while (specialIterator.hasNext()) {
                        String prefKey = (String) ((Object[]) specialIterator.next())[0];
                        if (true == prefKey.equals(key)) {
                            isSpecial = true;
                            break;
                        }
                    }
                }
                if (1 == targetType) {
                    if (true == isSpecial) {
                        continue;
                    }
                }
                editor.remove(key);
            }
        }
        editor.apply();
    }

    // oldKey is a regular expression that must match a whole key to select it, and replaceAll then
    // rewrites the matched part with newKey, so newKey may use groups such as $1. For example,
    // oldKey ^7\.([a-zA-Z]+) with newKey 9.$1 moves "7.n" to "9.n". With isPreset true, keys equal
    // to a PrefDefaults.prefList name are left in place.
    static public void renamePrefs(String oldKey, String newKey, boolean isPreset) {
        String[] keys;
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ?> all = prefs.getAll();
        // The keys are copied into an array from the snapshot, so the loop does not depend on the
        // live map while the editor is being filled.
        keys = all.keySet().toArray(new String[all.size()]);
        for (String key : keys) {
            boolean isSpecial = false;
            if (key.matches(oldKey)) {
                if (true == isPreset) {
                    Iterator iterator = PrefDefaults.prefList.iterator();
                    while (iterator.hasNext()) {
                        String prefKey = (String) ((Object[]) iterator.next())[0];
                        if (true == key.equals(prefKey)) {
                            isSpecial = true;
                            break;
                        }
                    }
                }
                if (true == isPreset) {
                    if (true == isSpecial) {
                        continue;
                    }
                }
                // The value is copied from the snapshot to the new key, and then the old key is
                // removed. Both changes are applied together by the single apply after the loop.
                String dynamicKey = key.replaceAll(oldKey, newKey);
                putValue(editor, dynamicKey, all.get(key));
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
