/*
 * Defines the app's preferences as rows of {key, value type code, default, flag} in PrefTable,
 * plus two shared collections that fill when PrefDefaults is first initialized. The static block
 * copies 16 PrefTable rows into prefList in a fixed order. It also loads defaults with four named
 * values that have no PrefTable row. Rows are plain Object arrays, so a reader must cast each
 * element to the exact boxed type stored there.
 */
package app.channel3;

import android.graphics.Typeface;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 应用的配置项
 */
public final class PrefDefaults {
    /**
     * The static block below fills this with the PrefTable row arrays themselves, not copies, so
     * changing an element of a row shows through both PrefTable and prefList.
     */
    public static final ArrayList<Object> prefList = new ArrayList<>();
    /**
     * Keys here are short plain names, not PrefTable key strings, and the values mix Integer and
     * Typeface, so each caller must know the type behind its key.
     */
    public static final HashMap<String, Object> defaults = new HashMap<>();

    /**
     * 每项: {键, 值类型, 缺省值, 标志}
     */
    public static final class PrefTable {
        /**
         * Rows with type code 9 carry a null default, so a reader cannot take the type from the
         * default and must handle null.
         */
        public static final Object[] appInstallationDate = {"AppInstallationDate", 9, null, 1};
        public static final Object[] appLastAccessDate = {"AppLastAccessDate", 9, null, 1};
        /**
         * Java boxes each default as written: 0 here becomes an Integer, while hkTsArchiveDb's 0L
         * becomes a Long, so casting a default to the wrong wrapper throws ClassCastException.
         */
        public static final Object[] appUsageCounter = {"AppUsageCounter", 3, 0, 1};
        /**
         * The stored key string ("BoundedChannelIds4Channel") differs from the field name, and
         * saved data is looked up by the string, so renaming the field is harmless but editing the
         * string is not.
         */
        public static final Object[] boundedChannelIdsForChannel = {"BoundedChannelIds4Channel", 7, "", 1};
        public static final Object[] boundedChannelIdsForLabel = {"BoundedChannelIds4Label", 7, "", 1};
        public static final Object[] boundedChannelIdsForPublisher = {"BoundedChannelIds4Publisher", 7, "", 1};
        /**
         * This row, deviceId and the two HasArchive/HasChannel rows sit among prefList entries in
         * the table but are not added to prefList, so table order and prefList order differ.
         */
        public static final Object[] channelItemCountAdded = {"ChannelItemCountAdded", 3, 0, 1};
        public static final Object[] deviceId = {"DeviceId", 7, "", 1};
        public static final Object[] hasArchiveItemsDeleted = {"HasArchiveItemsDeleted", 1, false, 1};
        public static final Object[] hasChannelItemsDeleted = {"HasChannelItemsDeleted", 1, false, 1};
        public static final Object[] housekeepingDateHttpFolder = {"HousekeepingDateHttpFolder", 9, null, 1};
        public static final Object[] hkTsArchiveDb = {"HkTsArchiveDb", 4, 0L, 1};
        public static final Object[] hkTsGeneralDb = {"HkTsGeneralDb", 4, 0L, 1};
        public static final Object[] housekeepingThresholdArchiveDatabase = {"HousekeepingThresholdArchiveDatabase", 3, 0, 1};
        public static final Object[] housekeepingThresholdGeneralDatabase = {"HousekeepingThresholdGeneralDatabase", 3, 0, 1};
        public static final Object[] hkVacuumDate = {"HkVacuumDate", 9, null, 1};
        public static final Object[] lastVisitedPosition = {"LastVisitedPosition", 3, -1, 1};
        public static final Object[] lastWorkRequestIdOfSyncRss = {"LastWorkRequestIdOfSyncRss", 7, "", 1};
        public static final Object[] logFileSuffix = {"LogFileSuffix", 3, 0, 1};
        public static final Object[] mainBoundedChannelIds = {"MainBoundedChannelIds", 7, "", 1};
        public static final Object[] mainDrawerState = {"MainDrawerState", 1, true, 1};
        public static final Object[] postNotificationsNextAskDate = {"PostNotificationsNextAskDate", 9, null, 1};
        public static final Object[] refreshPresetDb = {"RefreshPresetDB", 1, true, 1};
        public static final Object[] settingsMode = {"SettingsMode", 3, 1, 1};
        public static final Object[] syncRssResultNextSeq = {"SyncRssResultNextSeq", 3, 0, 1};
        public static final Object[] retryCount = {"RetryCount", 3, 0, 1};
        public static final Object[] state = {"State", 3, 0, 1};
        /**
         * Only DatabaseHelper.scheduleSyncWork writes it (false, before enqueueing the sync work);
         * nothing reads it.
         */
        public static final Object[] isTabletDefaults = {"IsTabletDefaults", 1, true, 1};

        /**
         * From here on the last column takes values 24, 22, 16, 18 and 0 as well as 1, where every
         * row above uses 1; nothing in this file reads that column.
         */
        public static final Object[] hideChannelsEmpty = {"HideChannelsEmpty", 1, false, 24};
        public static final Object[] sortChannelsBy = {"SortChannelsBy", 3, 1, 24};
        public static final Object[] hideItemsDuplicate = {"HideItemsDuplicate", 1, true, 22};
        public static final Object[] markAsReadOnScroll = {"MarkAsReadOnScroll", 1, false, 24};
        public static final Object[] onlineReading = {"OnlineReading", 3, 8, 22};
        public static final Object[] playMediaAuto = {"PlayMediaAuto", 1, true, 24};
        public static final Object[] showItemsMarkedAs = {"ShowItemsMarkedAs", 3, 4, 22};
        public static final Object[] sortItemsBy = {"SortItemsBy", 3, 4, 22};
        public static final Object[] swipeToDelete = {"SwipeToDelete", 1, true, 24};
        public static final Object[] useVolumeKey4Navigation = {"UseVolumeKey4Navigation", 1, false, 24};
        public static final Object[] channelListSorting = {"ChannelListSorting", 3, 0, 24};
        /**
         * This row, ListViewTypeFace and WebViewTypeFace default to the string "default", not a
         * Typeface; only labelTypeFace in the defaults map holds an actual Typeface object.
         */
        public static final Object[] generalFamilyName = {"GeneralFamilyName", 7, "default", 16};
        /**
         * LastGeneralFontScale below also starts at 100, so the two compare equal until one of
         * them is written.
         */
        public static final Object[] generalFontScale = {"GeneralFontScale", 3, 100, 24};
        public static final Object[] generalFontStyle = {"GeneralFontStyle", 3, 0, 16}; // Typeface.NORMAL
        public static final Object[] lastGeneralFontScale = {"LastGeneralFontScale", 3, 100, 1};
        public static final Object[] lastNightMode = {"LastNightMode", 3, AppCompatDelegate.MODE_NIGHT_NO, 1};
        public static final Object[] listViewTypeFace = {"ListViewTypeFace", 7, "default", 16};
        public static final Object[] listViewFontStyle = {"ListViewFontStyle", 3, 0, 16}; // Typeface.NORMAL
        /**
         * Type code 5 appears only on this row and WebViewFontSize, yet the default is still an
         * Integer 100, the same boxed type as the code-3 rows.
         */
        public static final Object[] listViewFontSize = {"ListViewFontSize", 5, 100, 16};
        public static final Object[] navigationControls = {"NavigationControls", 3, 1, 24};
        /**
         * Fixed once, when PrefTable is initialized: on Android P (API 28) and later the default
         * follows the system setting, and on earlier versions night mode is off.
         */
        public static final Object[] nightMode = {"NightMode", 3,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
              : AppCompatDelegate.MODE_NIGHT_NO, 24};
        public static final Object[] showItemThumbnail = {"ShowItemThumbnail", 1, true, 24};
        public static final Object[] showSyncResult = {"ShowSyncResult", 1, true, 24};
        public static final Object[] webViewTypeFace = {"WebViewTypeFace", 7, "default", 16};
        /**
         * Same value as the literal 0 in GeneralFontStyle and ListViewFontStyle, written here with
         * the named constant.
         */
        public static final Object[] webViewFontStyle = {"WebViewFontStyle", 3, Typeface.NORMAL, 16};
        public static final Object[] webViewFontSize = {"WebViewFontSize", 5, 100, 16};
        public static final Object[] webViewScaleInPercent = {"WebViewScaleInPercent", 3, 200, 1};
        public static final Object[] loadCacheFirst = {"LoadCacheFirst", 1, true, 1};
        public static final Object[] userAgentString = {"UserAgentString", 7, "", 16};
        public static final Object[] cacheLimitInTotal = {"CacheLimitInTotal", 3, 20000, 24};
        public static final Object[] cacheLimitPerFeed = {"CacheLimitPerFeed", 3, 200, 18};
        public static final Object[] cacheWebPage = {"CacheWebPage", 1, false, 18};
        public static final Object[] offlineFolder = {"OfflineFolder", 7, "", 24};
        public static final Object[] offlineHttpFolder = {"OfflineHttpFolder", 7, "", 24};
        /**
         * One of only three rows whose default is a Long, with hkTsArchiveDb and hkTsGeneralDb;
         * this one starts at -1L instead of 0L.
         */
        public static final Object[] offlineHttpSize = {"OfflineHttpSize", 4, -1L, 24};
        /**
         * The only row whose last column is 0.
         */
        public static final Object[] sourceProvider = {"SourceProvider", 3, 2, 0};
        public static final Object[] syncDoneAlarms = {"SyncDoneAlarms", 3, 0, 24};
        public static final Object[] syncHeartbeat = {"SyncHeartbeat", 9, null, 1};
        public static final Object[] syncOnBootUp = {"SyncOnBootUp", 1, true, 22};
        public static final Object[] syncOnWifiOnly = {"SyncOnWifiOnly", 1, false, 22};
        public static final Object[] syncInterval = {"SyncInterval", 3, 0, 22};
        public static final Object[] syncStartTime = {"SyncStartTime", 9, null, 1};
        public static final Object[] useOfflineWebContent = {"UseOfflineWebContent", 1, true, 1};
        public static final Object[] useGoogleReader = {"UseGoogleReader", 1, false, 24};
        public static final Object[] googleAccountDetails = {"GoogleAccountDetails", 1, true, 24};
        public static final Object[] googleAuthToken = {"GoogleAuthToken", 7, "", 24};
        public static final Object[] googleUsername = {"GoogleUsername", 7, "", 24};
        public static final Object[] googlePassword = {"GooglePassword", 7, "", 24};
        public static final Object[] googleUseHttpsForLogin = {"GoogleUseHttpsForLogin", 1, true, 24};
        public static final Object[] greaderUseHttpsForSync = {"GReaderUseHttpsForSync", 1, false, 24};
        public static final Object[] greaderExcludeRead = {"GReaderExcludeRead", 1, true, 18};
        public static final Object[] greaderPushUpdateRealtime = {"GReaderPushUpdateRealtime", 1, true, 18};
    }

    static {
        // Reading PrefTable fields here first initializes the nested class, so its arrays exist
        // before they are added; the add order sets prefList order, from appInstallationDate at
        // index 0 to settingsMode at index 15.
        prefList.add(PrefTable.appInstallationDate);
        prefList.add(PrefTable.appLastAccessDate);
        prefList.add(PrefTable.appUsageCounter);
        prefList.add(PrefTable.boundedChannelIdsForChannel);
        prefList.add(PrefTable.boundedChannelIdsForLabel);
        prefList.add(PrefTable.boundedChannelIdsForPublisher);
        prefList.add(PrefTable.housekeepingDateHttpFolder);
        prefList.add(PrefTable.hkTsArchiveDb);
        prefList.add(PrefTable.hkTsGeneralDb);
        prefList.add(PrefTable.housekeepingThresholdArchiveDatabase);
        prefList.add(PrefTable.housekeepingThresholdGeneralDatabase);
        prefList.add(PrefTable.hkVacuumDate);
        prefList.add(PrefTable.logFileSuffix);
        prefList.add(PrefTable.mainDrawerState);
        prefList.add(PrefTable.refreshPresetDb);
        prefList.add(PrefTable.settingsMode);

        // The ints 22, 10 and 2 are stored as Integer, so readers must cast them back to Integer,
        // not Long.
        defaults.put("labelFontSize", 22);
        defaults.put("labelTypeFace", Typeface.DEFAULT);
        defaults.put("pageSize", 10);
        defaults.put("readingTimeout", 2);
    }
}
