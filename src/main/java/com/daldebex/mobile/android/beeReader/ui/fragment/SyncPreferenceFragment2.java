/*
 * Builds the settings screen for sync timing, completion alarms and offline cache limits, for the
 * channel held by the base fragment. onCreatePreferences inflates the preference XML, and
 * setUpSpinnerOptions looks up each preference by key into the public fields and gives it entries,
 * values, dialog texts and a change listener. onPreferencesReady reads the stored settings for the
 * channel and writes them back as checked state, value and summary, using the nested label helpers
 * to turn stored numbers into text. updateSummaries sets the action bar title and enables or
 * disables each preference according to a flag set, which onPositionChanged derives from a spinner
 * position.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.SeekBarPreference;

import app.analytics.AnalyticsLogger;
import app.channel.ItemSelectionCallback;
import app.channel.SyncFirstToggleListener;
import app.channel.SyncSecondToggleListener;
import app.channel.SyncThirdToggleListener;
import app.channel3.ChannelObj;
import app.channel3.PrefDefaults.PrefTable;
import app.prefs.helpers.SettingsUiUtils;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.PreferenceActivity2;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Settings screen for synchronization and offline cache options.
 */
public class SyncPreferenceFragment2 extends BasePreferenceFragment2 implements ItemSelectionCallback {

    /**
     * Each preference field stays null until setUpSpinnerOptions assigns it. onPreferencesReady
     * and updateSummaries null-check every field, so they do nothing harmful if run before that
     * lookup.
     */
    public CheckBoxPreference bootUpPreference = null;
    public ListPreference intervalPreference = null;
    public CheckBoxPreference wifiOnlyPreference = null;
    public MultiSelectListPreference doneAlarmsPreference = null;

    public ListPreference cacheSizeInTotalPreference = null;
    public ListPreference cacheSizePerChannelPreference = null;
    public CheckBoxPreference offlineWebContentPreference = null;

    /**
     * Holds whole mebibytes (bytes / 1024 / 1024): onPreferencesReady sets its max, min and value
     * in that unit, while its summary is built from the byte count.
     */
    public SeekBarPreference offlineFolderSizePreference = null;
    public static final int DEFAULT_ZERO = 0;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The cast requires the hosting activity to be a PreferenceActivity2; any other host
        // throws ClassCastException here, because its toolbar field is needed below.
        PreferenceActivity2 prefActivity = (PreferenceActivity2) getActivity();
        AnalyticsLogger.logScreenView(prefActivity, "com.daldebex.mobile.android.beeReader.ui.fragment.SyncPreferenceFragment2");
        SettingsUiUtils.attachToolbarToContent(prefActivity, prefActivity.toolbar);
    }

    @Override
    public final void hidePresetSection() {
        updateSummaries(SyncPreferenceFragment2.this, 0x10);
    }

    /**
     * Works on a bit mask in which bits 1, 2 and 4 each select one completion alarm option; the
     * same three numbers, as strings, are the entry values set in setUpSpinnerOptions.
     */
    public static final class DoneAlarmLabels {
        /**
         * Builds a comma-separated summary that starts with the default label once, then adds the
         * label of each set bit in the order 1, 2, 4. For example 6 gives "default, option2,
         * option3", 1 gives "default, option1", and 0 falls through to the plain summary text.
         * Bits above 4 are ignored.
         */
        public static String doneAlarmsSummary(int doneAlarms, Resources res) {
            StringBuilder sum01 = new StringBuilder("");
            if (1 == (1 & doneAlarms)) {
                sum01.append(res.getText(R.string.settings_sync_doneAlarm_default));
                sum01.append(", ");
                sum01.append(res.getText(R.string.settings_sync_doneAlarm_option1));
            }
            if (2 == (2 & doneAlarms)) {
                // An empty builder means no earlier bit added text, so the default label is added
                // only before the first selected option and never twice.
                if (0 == sum01.length()) {
                    sum01.append(res.getText(R.string.settings_sync_doneAlarm_default));
                }
                sum01.append(", ");
                sum01.append(res.getText(R.string.settings_sync_doneAlarm_option2));
            }
            if (4 == (4 & doneAlarms)) {
                if (0 == sum01.length()) {
                    sum01.append(res.getText(R.string.settings_sync_doneAlarm_default));
                }
                sum01.append(", ");
                sum01.append(res.getText(R.string.settings_sync_doneAlarm_option3));
            }
            // A non-empty builder means at least one of the three bits was set; only a mask with
            // none of them gets the general summary text.
            if (0 < sum01.length()) {
                return sum01.toString();
            }else {
                sum01.append(res.getText(R.string.settings_sync_doneAlarm_summary));
            }
            return sum01.toString();
        }
        /**
         * Converts the mask into the string set a MultiSelectListPreference expects, for example 5
         * gives {"1", "4"} and 0 gives an empty set; other bits are dropped.
         */
        public static HashSet<String> doneAlarmsToValues(int doneAlarms) {
            HashSet<String> alarms = new HashSet<String>();
            int[] VALUES = new int[]{1, 2, 4};
            for (int each : VALUES) {
                if (each == (doneAlarms & each)) {
                    alarms.add(Integer.toString(each));
                }
            }
            return alarms;
        }
    }

    public static final class IntervalLabels {
        @SuppressWarnings("unchecked")
        public static CharSequence channelLabel(Resources res, ChannelObj chObj) {
            CharSequence label = "";
            if (32 == chObj.channelType) {
                Integer intvl = null;
                // Reads the map stored under key 2 of the channel's extras and, from it, the
                // Integer under key 0x101; the unchecked casts throw ClassCastException if those
                // entries have other types.
                Map<Long, Object> extras = (Map<Long, Object>) chObj.loadExtras(null).get(2);
                if (null != extras) {
                    intvl = (Integer) extras.get(0x101L);
                }
                // With no extras map or no entry, the interval falls back to 480 minutes.
                if (null == intvl) {
                    intvl = 480;
                }
                // The stored value is treated as minutes and shown in whole hours by integer
                // division, so 480 shows 8 and 90 would show 1.
                label = String.format(Locale.ENGLISH, res.getString(R.string.settings_sync_interval_option01b),  (intvl / 60));
            } else if (16 == chObj.channelType) {
                label = res.getText(R.string.settings_sync_interval_option01a);
            } else if ((1 == chObj.channelType) || (256 == chObj.channelType)) {
                String mark03 = "rv9sZ588ufsJxgb5kRhtf6jt";
                String mark3 = "unexpected channel type (" + chObj.channelType + ")";
                AnalyticsLogger.logError(mark03, "IllegalState", "LabelChannelObj", mark3);
                throw new IllegalStateException(mark3 + " at " + mark03);
            } else {
                String mark01 = "S76TRmhmjTBtHbLRSr3FSzuz";
                String mark1 = "unknown channel type (" + chObj.channelType + ")";
                AnalyticsLogger.logError(mark01, "UnsupportedOperation", "LabelChannelObj", mark1);
                throw new UnsupportedOperationException(mark1 + " at " + mark01);
            }
            return label;
        }
        /**
         * Maps a stored interval in minutes to the text shown for it. Values 30 to 1440 pick a
         * format string and fill in a count; 0 asks channelLabel; -1 uses a fixed text; any other
         * value yields an empty label.
         */
        public static CharSequence intervalLabel(Resources res, int intvl, ChannelObj chObj) {
            // labels shown as they are, without a count to format in
            CharSequence plainLabel = "";
            CharSequence label = "";
            int cnt = 0;
            switch (intvl) {
                // Only the 30-minute option fills in a count in minutes; the cases below divide by
                // 60 and fill in hours, so 720 formats option09 with 12.
                case 30:
                    label = res.getText(R.string.settings_sync_interval_option03);
                    cnt = intvl;
                    break;
                case 60:
                    label = res.getText(R.string.settings_sync_interval_option04);
                    cnt = (intvl / 60);
                    break;
                case 120:
                    label = res.getText(R.string.settings_sync_interval_option05);
                    cnt = (intvl / 60);
                    break;
                case 180:
                    label = res.getText(R.string.settings_sync_interval_option06);
                    cnt = (intvl / 60);
                    break;
                case 240:
                    label = res.getText(R.string.settings_sync_interval_option07);
                    cnt = (intvl / 60);
                    break;
                case 480:
                    label = res.getText(R.string.settings_sync_interval_option08);
                    cnt = (intvl / 60);
                    break;
                case 720:
                    label = res.getText(R.string.settings_sync_interval_option09);
                    cnt = (intvl / 60);
                    break;
                case 1440:
                    label = res.getText(R.string.settings_sync_interval_option10);
                    cnt = (intvl / 60);
                    break;
                case 0:
                    /*
                        * This option is only offered for channel types 32 and 16
                        */
                    plainLabel = channelLabel(res, chObj);
                    break;
                case -1:
                    plainLabel = res.getText(R.string.settings_sync_interval_option99);
                    break;
                // An interval outside the listed values leaves both labels empty, so the method
                // returns "" and the preference shows no summary.
                default: // do nothing
            }
            // A non-empty label means a count case matched and its text is used as a format
            // pattern for cnt; otherwise the plain label is returned untouched, including the
            // already formatted text that channelLabel gives for type 32.
            return !TextUtils.isEmpty(label) ? String.format(Locale.ENGLISH, (String) label, cnt) : plainLabel;
        }
    }

    public static final class CacheSizeTotalLabels {
        /**
         * Maps the stored total cache limit in megabytes to its option label; only the nineteen
         * listed values from 5000 to 40000 match, for example 12500 gives option20, and any other
         * value returns "". These values must agree with the entry values setUpSpinnerOptions
         * derives from the same labels.
         */
        public static CharSequence cacheSizeTotalLabel(int sizeMb, Resources res) {
            int resId = 0;
            switch (sizeMb) {
                case 5 * 1000:
                    resId = R.string.settings_sync_cacheSizeInTotal_option09;
                    break;
                case 5500:
                    resId = R.string.settings_sync_cacheSizeInTotal_option10;
                    break;
                case 6 * 1000:
                    resId = R.string.settings_sync_cacheSizeInTotal_option11;
                    break;
                case 6500:
                    resId = R.string.settings_sync_cacheSizeInTotal_option12;
                    break;
                case 7 * 1000:
                    resId = R.string.settings_sync_cacheSizeInTotal_option13;
                    break;
                case 7500:
                    resId = R.string.settings_sync_cacheSizeInTotal_option14;
                    break;
                case 8 * 1000:
                    resId = R.string.settings_sync_cacheSizeInTotal_option15;
                    break;
                case 8500:
                    resId = R.string.settings_sync_cacheSizeInTotal_option16;
                    break;
                case 9 * 1000:
                    resId = R.string.settings_sync_cacheSizeInTotal_option17;
                    break;
                case 9500:
                    resId = R.string.settings_sync_cacheSizeInTotal_option18;
                    break;
                case 10 * 1000:
                    resId = R.string.settings_sync_cacheSizeInTotal_option19;
                    break;
                case 12500:
                    resId = R.string.settings_sync_cacheSizeInTotal_option20;
                    break;
                case 15 * 1000:
                    resId = R.string.settings_sync_cacheSizeInTotal_option21;
                    break;
                case 17500:
                    resId = R.string.settings_sync_cacheSizeInTotal_option22;
                    break;
                case 20 * 1000:
                    resId = R.string.settings_sync_cacheSizeInTotal_option23;
                    break;
                case 25 * 1000:
                    resId = R.string.settings_sync_cacheSizeInTotal_option24;
                    break;
                case 30 * 1000:
                    resId = R.string.settings_sync_cacheSizeInTotal_option25;
                    break;
                case 35 * 1000:
                    resId = R.string.settings_sync_cacheSizeInTotal_option26;
                    break;
                case 40 * 1000:
                    resId = R.string.settings_sync_cacheSizeInTotal_option27;
                    break;
                // Returning "" here, instead of an unset resource id, means getText is never
                // called with 0.
                default:
                    return "";
            }
            return res.getText(resId);
        }
    }

    public static final class CacheSizeChannelLabels {
        /**
         * Maps the per-channel limit in megabytes, 100 to 500 in steps of 50, to option01 to
         * option09; for example 350 gives option06 and any other value returns "".
         */
        public static CharSequence cacheSizeChannelLabel(int sizeMb, Resources res) {
            int resId = 0;
            switch (sizeMb) {
                case 100:
                    resId = R.string.settings_sync_cacheSizePerChannel_option01;
                    break;
                case 150:
                    resId = R.string.settings_sync_cacheSizePerChannel_option02;
                    break;
                case 200:
                    resId = R.string.settings_sync_cacheSizePerChannel_option03;
                    break;
                case 250:
                    resId = R.string.settings_sync_cacheSizePerChannel_option04;
                    break;
                case 300:
                    resId = R.string.settings_sync_cacheSizePerChannel_option05;
                    break;
                case 350:
                    resId = R.string.settings_sync_cacheSizePerChannel_option06;
                    break;
                case 400:
                    resId = R.string.settings_sync_cacheSizePerChannel_option07;
                    break;
                case 450:
                    resId = R.string.settings_sync_cacheSizePerChannel_option08;
                    break;
                case 500:
                    resId = R.string.settings_sync_cacheSizePerChannel_option09;
                    break;
                default:
                    return "";
            }
            return res.getText(resId);
        }
    }

    public static final class FolderSizeLabels {
        /**
         * Converts a byte count to whole mebibytes by integer division, groups the digits with a
         * number format and puts the resulting text into the summary pattern. For example
         * 3221225472 bytes gives 3072, which an English number format writes as "3,072".
         */
        public static String folderSizeSummary(Resources res, long folderSize) {
            String text = res.getString(R.string.settings_sync_offlineFolderSize_summary);
            Locale locale = Locale.ENGLISH;
            long num = 1024 * 1024;
            // NumberFormat.getInstance uses the device's default locale, so grouping separators
            // follow the device, while the outer String.format only inserts the already formatted
            // text.
            NumberFormat fmt = NumberFormat.getInstance();
            Object[] args = new Object[]{ fmt.format(folderSize / num) };
            return String.format(locale, text, args);
        }
    }

    /**
     * Despite its name, it changes no summaries: it sets the action bar title and enables each
     * preference only when bitSync has the flag of that preference's PrefTable entry.
     */
    public static void updateSummaries(ItemSelectionCallback callback, int bitSync) {
        // The callback is cast both to BasePreferenceFragment2, for its activity, and to
        // SyncPreferenceFragment2, for its fields, so it must be an instance of this class or a
        // ClassCastException follows.
        androidx.appcompat.app.ActionBar ab = ((BasePreferenceFragment2) callback).activity.getSupportActionBar();
        if (null != ab) {
            ab.setTitle(R.string.settings_sync_title);
        }
        SyncPreferenceFragment2 ref01 = (SyncPreferenceFragment2) callback;
        // Each preference is paired with one PrefTable entry: Wi-Fi only, boot-up, interval, done
        // alarms, total cache, per-feed cache, web page caching and offline size.
        if (null != ref01.wifiOnlyPreference) {
            ref01.wifiOnlyPreference.setEnabled(PreferenceStore.hasFlag(bitSync, PrefTable.syncOnWifiOnly));
        }
        if (null != ref01.bootUpPreference) {
            ref01.bootUpPreference.setEnabled(PreferenceStore.hasFlag(bitSync, PrefTable.syncOnBootUp));
        }
        if (null != ref01.intervalPreference) {
            ref01.intervalPreference.setEnabled(PreferenceStore.hasFlag(bitSync, PrefTable.syncInterval));
        }
        if (null != ref01.doneAlarmsPreference) {
            ref01.doneAlarmsPreference.setEnabled(PreferenceStore.hasFlag(bitSync, PrefTable.syncDoneAlarms));
        }
        if (null != ref01.cacheSizeInTotalPreference) {
            ref01.cacheSizeInTotalPreference.setEnabled(PreferenceStore.hasFlag(bitSync, PrefTable.cacheLimitInTotal));
        }
        if (null != ref01.cacheSizePerChannelPreference) {
            ref01.cacheSizePerChannelPreference.setEnabled(PreferenceStore.hasFlag(bitSync, PrefTable.cacheLimitPerFeed));
        }
        if (null != ref01.offlineWebContentPreference) {
            ref01.offlineWebContentPreference.setEnabled(PreferenceStore.hasFlag(bitSync, PrefTable.cacheWebPage));
        }
        if (null != ref01.offlineFolderSizePreference) {
            ref01.offlineFolderSizePreference.setEnabled(PreferenceStore.hasFlag(bitSync, PrefTable.offlineHttpSize));
        }
        return;
    }

    @Override
    public final void onPositionChanged(int position) {
        // The spinner position is turned into a flag set by the base class; the same value drives
        // the home icon and the enabled state of every preference here.
        int bitSync = getSpinnerVisibility(position);
        updateHomeIcon(bitSync);
        updateSummaries(SyncPreferenceFragment2.this, bitSync);
    }

    @Override
    public final Context getContext() {
        return getActivity();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates the sync preference XML under rootKey; the keys looked up in
        // setUpSpinnerOptions must exist in it.
        setPreferencesFromResource(R.xml.preference_sync, rootKey);
    }

    @Override
    public final void onPreferencesReady() {
        Resources res = SyncPreferenceFragment2.this.resources;
        int count = 0;
        int resId = 0;
        ChannelObj chObj = channel;
        if (null != bootUpPreference) {
            bootUpPreference.setChecked(PreferenceStore.CacheSettings.isSyncOnBootUp(chObj));
        }
        if (null != wifiOnlyPreference) {
            wifiOnlyPreference.setChecked(PreferenceStore.CacheSettings.isSyncOnWifiOnly(chObj));
        }
        if (null != intervalPreference) {
            // The stored interval depends on both the run count and the channel. It is passed to
            // intervalLabel and written back as a string, so it only selects a list entry if it
            // equals one of the values built in setUpSpinnerOptions.
            count = PreferenceStore.CacheSettings.getSyncInterval(PreferenceStore.SyncState.getRunCount(), chObj);
            resId = count;
            CharSequence seq = IntervalLabels.intervalLabel(res, resId, chObj);
            intervalPreference.setSummary(seq);
            intervalPreference.setValue(Integer.toString(count));
        }
        if (null != doneAlarmsPreference) {
            // The stored alarm mask is used twice: once for the summary text and once, as a string
            // set, to tick the matching entries.
            count = PreferenceStore.CacheSettings.getSyncDoneAlarms();
            CharSequence seq = DoneAlarmLabels.doneAlarmsSummary(count, res);
            doneAlarmsPreference.setSummary(seq);
            doneAlarmsPreference.setValues(DoneAlarmLabels.doneAlarmsToValues(count));
        }
        if (null != cacheSizeInTotalPreference) {
            // The total limit is read through the PrefTable entry: its keys are resolved for the
            // channel, and element 2 of the entry, which must be an Integer, is passed to getInt
            // with them.
            Object[] arg = PrefTable.cacheLimitInTotal;
            String[] keys = PreferenceStore.getKeyList(chObj, arg);
            count = PreferenceStore.getInt((Integer )arg[2], keys);
            CharSequence seq = CacheSizeTotalLabels.cacheSizeTotalLabel(count, res);
            cacheSizeInTotalPreference.setSummary(seq);
            cacheSizeInTotalPreference.setValue(Integer.toString(count));
        }
        if (null != cacheSizePerChannelPreference) {
            // The per-channel limit feeds both the summary lookup and the list value, so a value
            // outside 100 to 500 in steps of 50 leaves the summary empty.
            count = PreferenceStore.CacheSettings.getCacheLimitPerFeed(chObj);
            CharSequence seq = CacheSizeChannelLabels.cacheSizeChannelLabel(count, res);
            cacheSizePerChannelPreference.setSummary(seq);
            cacheSizePerChannelPreference.setValue(Integer.toString(count));
        }
        if (null != offlineWebContentPreference) {
            offlineWebContentPreference.setChecked(PreferenceStore.CacheSettings.isCacheWebPage(chObj));
        }

        // The cache directory is resolved from the full channel list on every call, even when the
        // seek bar is null and the path goes unused.
        ChannelObj chList = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
        String rootPath = PreferenceStore.CacheSettings.getCacheDirectory(chList);
        StatFs stats = null;
        int capMb = 0;
        int newMin = 0;
        if (null != offlineFolderSizePreference) {
            long size = PreferenceStore.CacheSettings.getCacheSize();
            CharSequence seq = FolderSizeLabels.folderSizeSummary(res, size);
            offlineFolderSizePreference.setSummary(seq);
            // StatFs needs an existing path; its total byte count sizes the seek bar, not the free
            // space.
            stats = new StatFs(rootPath);
            // Total bytes are turned into whole mebibytes, for example a 64 GiB volume gives
            // 65536; the int cast assumes the result fits.
            capMb = (int) (stats.getTotalBytes() / (1024 * 1024));
            // setMax never goes below the current minimum ("protective check against stupidity"),
            // and is applied before the minimum, which is derived from it.
            offlineFolderSizePreference.setMax(capMb);
            // minimum of at most 32MB
            capMb = offlineFolderSizePreference.getMax();
            // For example, max = 20 gives min = 20, and max = 8192 gives min = 32.
            newMin = ((32 <= capMb) ? 32 : capMb);
            offlineFolderSizePreference.setMin(newMin);
            // step of 16MB, limited to the span max - min: with max = 40 the step is
            // min(8, 16) = 8, with max = 20 it is 0.
            offlineFolderSizePreference.setSeekBarIncrement(16);
            // The current cache size is set in mebibytes after max and min, and SeekBarPreference
            // clamps it into that range, so 10 MiB with a minimum of 32 is shown as 32.
            capMb = (int) (size / (1024 * 1024));
            offlineFolderSizePreference.setValue(capMb);
        }
        return;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  Manage Options for Settings Menu (sync section)
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public final void setUpSpinnerOptions() {
        // These keys must match R.xml.preference_sync, which onCreatePreferences loads. Each cast must
        // match the preference type declared there, or a ClassCastException is thrown.
        wifiOnlyPreference = (CheckBoxPreference) findPreference("sync.onWifiOnly");
        // Each toggle gets its own listener that holds this fragment; the Wi-Fi box uses the third
        // toggle listener and the boot-up box the second.
        wifiOnlyPreference.setOnPreferenceChangeListener(new SyncThirdToggleListener(SyncPreferenceFragment2.this));
        bootUpPreference = (CheckBoxPreference) findPreference("sync.onBootUp");
        bootUpPreference.setOnPreferenceChangeListener(new SyncSecondToggleListener(SyncPreferenceFragment2.this));

        CharSequence[] labels;
        CharSequence[] values;
        CharSequence text;
        Resources res;

        // super.getContext skips this class's override, so the context comes from the base
        // fragment's implementation rather than from getActivity.
        Context ctx = super.getContext();
        res = super.getContext().getResources();

        // Get the reference of 'sync.interval' ListPreference
        intervalPreference = (ListPreference) findPreference("sync.interval");
        // Post-Construction Settings for this Preference
        intervalPreference.setDialogTitle(res.getText(R.string.settings_sync_interval_dialogTitle));
        intervalPreference.setNegativeButtonText(res.getText(R.string.button_cancel));
        // Set Entries (labels) and Values as a 'LinkedHashMap'
        LinkedHashMap<CharSequence, CharSequence> intervalList = new LinkedHashMap<CharSequence, CharSequence>();

        // Only channel types 32 and 16 get the extra first entry with value "0"; those are the
        // only types for which channelLabel returns instead of throwing, and this entry is what
        // intervalLabel's case 0 labels.
        String key6 = null;
        if ((32 == this.channel.channelType)
          ||(16 == this.channel.channelType)
          ) {
            key6 = Integer.toString(0);
            intervalList.put(IntervalLabels.channelLabel(res, this.channel), key6);
        }
        key6 = Integer.toString(30);
        // With Locale.ENGLISH, each %d below is written with digits 0 to 9 whatever the device
        // language.
        Locale locale = Locale.ENGLISH;
        int num01 = 30;
        // The map is keyed by label, so if two options ever render to the same text, the later put
        // replaces the value while keeping the first position; the LinkedHashMap keeps insertion
        // order, which becomes the order in the dialog.
        intervalList.put( String.format( locale, res.getString(R.string.settings_sync_interval_option03),  num01)
                , key6);
        key6 = Integer.toString(60);
        num01 = (60 / 60);
        intervalList.put( String.format( locale, res.getString(R.string.settings_sync_interval_option04),  num01)
                , key6);
        key6 = Integer.toString(120);
        int num02 = (120 / 60);
        intervalList.put( String.format( locale, res.getString(R.string.settings_sync_interval_option05),  num02)
                , key6);
        key6 = Integer.toString(180);
        int num03 = (180 / 60);
        intervalList.put( String.format( locale, res.getString(R.string.settings_sync_interval_option06),  num03)
                , key6);
        key6 = Integer.toString(240);
        int num04 = (240 / 60);
        intervalList.put( String.format( locale, res.getString(R.string.settings_sync_interval_option07),  num04)
                , key6);
        key6 = Integer.toString(480);
        int num05 = (480 / 60);
        intervalList.put( String.format( locale, res.getString(R.string.settings_sync_interval_option08),  num05)
                , key6);
        key6 = Integer.toString(720);
        int num06 = (720 / 60);
        intervalList.put( String.format( locale, res.getString(R.string.settings_sync_interval_option09),  num06)
                , key6);
        key6 = Integer.toString(1440);
        int num07 = (1440 / 60);
        intervalList.put( String.format( locale, res.getString(R.string.settings_sync_interval_option10),  num07)
                , key6);
        // The last entry stores -1, which intervalLabel turns into its fixed option99 text.
        key6 = Integer.toString(-1);
        intervalList.put(res.getString(R.string.settings_sync_interval_option99), key6);
        // Labels become the entries and the minute strings the entry values; a stored interval
        // must equal one of these strings to be selected.
        SettingsUiUtils.setEntriesAndValues(intervalPreference, intervalList);
        // Set 'Listener' for this ListPreference
        intervalPreference.setOnPreferenceChangeListener(new SyncIntervalChangeListener( SyncPreferenceFragment2.this
                                                     , res, ctx));

        // Resources are fetched again from the same context before each preference; the result is
        // the same object source as above.
        res = super.getContext().getResources();
        // Get the reference of 'sync.doneAlarms' MultiSelectListPreference
        doneAlarmsPreference = (MultiSelectListPreference) findPreference("sync.doneAlarms");
        // Post-Construction Settings for this Preference (title and summary labels)
        doneAlarmsPreference.setTitle(res.getText(R.string.settings_sync_doneAlarm_title));
        // Post-Construction Settings for this Preference (dialog labels)
        doneAlarmsPreference.setDialogTitle(res.getText(R.string.settings_sync_doneAlarm_dialogTitle));
        doneAlarmsPreference.setPositiveButtonText(res.getText(R.string.button_ok));
        doneAlarmsPreference.setNegativeButtonText(res.getText(R.string.button_cancel));
        // Set Entries (labels) and Values
        labels = new CharSequence[] {
                          res.getText(R.string.settings_sync_doneAlarm_option1)
                        , res.getText(R.string.settings_sync_doneAlarm_option2)
                        , res.getText(R.string.settings_sync_doneAlarm_option3)
        };
        // Values are the bit numbers 1, 2 and 4 as strings, matching the sets doneAlarmsToValues
        // builds, so stored masks tick the right boxes.
        values = new CharSequence[] {
                          Integer.toString(1)
                        , Integer.toString(2)
                        , Integer.toString(4)
        };
        doneAlarmsPreference.setEntries(labels);
        doneAlarmsPreference.setEntryValues(values);
        // Set 'Listener' for this MultiSelectListPreference
        doneAlarmsPreference.setOnPreferenceChangeListener(new MultiSelectPreferenceListener(res));

        res = super.getContext().getResources();
        // Get the reference of 'sync.cacheSizeInTotal' ListPreference
        cacheSizeInTotalPreference = (ListPreference) findPreference(
                        "sync.cacheSizeInTotal");
        // Post-Construction Settings for this Preference (title, dialog and summary labels)
        cacheSizeInTotalPreference.setTitle(res.getText(R.string.settings_sync_cacheSizeInTotal_title));
        cacheSizeInTotalPreference.setDialogTitle(res.getText( R.string.settings_sync_cacheSizeInTotal_dialogTitle));
        cacheSizeInTotalPreference.setNegativeButtonText(res.getText(R.string.button_cancel));
        // Set Entries (labels) and Values as a 'LinkedHashMap'
        LinkedHashMap<CharSequence, CharSequence> cacheSizeInTotalList = new LinkedHashMap<CharSequence, CharSequence>();
        // Each value is its label with every comma removed, for example a label "12,500" would
        // give "12500". The label resources must therefore read as the plain number in megabytes
        // that cacheSizeTotalLabel expects, and each must come back from getText as a String for
        // the cast to succeed.
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option09)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option10)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option11)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option12)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option13)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option14)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option15)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option16)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option17)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option18)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option19)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option20)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option21)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option22)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option23)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option24)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option25)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option26)
                                , ((String) text).replaceAll(",", ""));
        cacheSizeInTotalList.put( text = res.getText(R.string.settings_sync_cacheSizeInTotal_option27)
                                , ((String) text).replaceAll(",", ""));
        // The entries keep the order option09 to option27, the same order as the cases of
        // cacheSizeTotalLabel.
        SettingsUiUtils.setEntriesAndValues(cacheSizeInTotalPreference, cacheSizeInTotalList);
        // Set 'Listener' for this ListPreference
        cacheSizeInTotalPreference.setOnPreferenceChangeListener(
                        new ListPreferenceChangeListener( res));

        res = super.getContext().getResources();
        // A run count of exactly 2 switches the per-channel title and dialog title to their
        // advanced texts; every other value uses the regular ones.
        int mode02 = PreferenceStore.SyncState.getRunCount();
        // Get the reference of 'sync.cacheSizePerChannel' ListPreference
        cacheSizePerChannelPreference = (ListPreference) findPreference(
                        "sync.cacheSizePerChannel");
        // Post-Construction Settings for this Preference (title, dialog and summary labels)
        if (2 == mode02) {
            cacheSizePerChannelPreference.setTitle(res.getText(R.string.settings_sync_cacheSizePerChannel_titleAdvanced));
            cacheSizePerChannelPreference.setDialogTitle(res.getText( R.string.settings_sync_cacheSizePerChannel_dialogTitleAdvanced));
        } else {
            cacheSizePerChannelPreference.setTitle(res.getText(R.string.settings_sync_cacheSizePerChannel_title));
            cacheSizePerChannelPreference.setDialogTitle(res.getText( R.string.settings_sync_cacheSizePerChannel_dialogTitle));
        }
        cacheSizePerChannelPreference.setNegativeButtonText(res.getText(R.string.button_cancel));
        // Set Entries (labels) and Values as a 'LinkedHashMap'
        LinkedHashMap<CharSequence, CharSequence> cacheSizePerChannelList = new LinkedHashMap<CharSequence, CharSequence>();
        // Values are derived from the labels by removing commas, just as for the total limit, and
        // must read as 100 to 500 for cacheSizeChannelLabel to find them.
        cacheSizePerChannelList.put(text = res.getText(R.string.settings_sync_cacheSizePerChannel_option01), ((String) text).replaceAll(",", ""));
        cacheSizePerChannelList.put(text = res.getText(R.string.settings_sync_cacheSizePerChannel_option02), ((String) text).replaceAll(",", ""));
        cacheSizePerChannelList.put(text = res.getText(R.string.settings_sync_cacheSizePerChannel_option03), ((String) text).replaceAll(",", ""));
        cacheSizePerChannelList.put(text = res.getText(R.string.settings_sync_cacheSizePerChannel_option04), ((String) text).replaceAll(",", ""));
        cacheSizePerChannelList.put(text = res.getText(R.string.settings_sync_cacheSizePerChannel_option05), ((String) text).replaceAll(",", ""));
        cacheSizePerChannelList.put(text = res.getText(R.string.settings_sync_cacheSizePerChannel_option06), ((String) text).replaceAll(",", ""));
        cacheSizePerChannelList.put(text = res.getText(R.string.settings_sync_cacheSizePerChannel_option07), ((String) text).replaceAll(",", ""));
        cacheSizePerChannelList.put(text = res.getText(R.string.settings_sync_cacheSizePerChannel_option08), ((String) text).replaceAll(",", ""));
        cacheSizePerChannelList.put(text = res.getText(R.string.settings_sync_cacheSizePerChannel_option09), ((String) text).replaceAll(",", ""));
        SettingsUiUtils.setEntriesAndValues(cacheSizePerChannelPreference, cacheSizePerChannelList);
        // Set 'Listener' for this ListPreference
        cacheSizePerChannelPreference.setOnPreferenceChangeListener(new SyncSortChangeListener(SyncPreferenceFragment2.this, res));

        // The web content box gets the first toggle listener, which also holds this fragment.
        offlineWebContentPreference = (CheckBoxPreference) findPreference("sync.offlineWebContent");
        offlineWebContentPreference.setOnPreferenceChangeListener(new SyncFirstToggleListener(SyncPreferenceFragment2.this));

        res = super.getContext().getResources();
        // Get the reference of 'sync.offlineFolderSize' SeekBarPreference
        offlineFolderSizePreference = (SeekBarPreference) findPreference("sync.offlineFolderSize");
        // Set 'Listener' for this SeekBarPreference
        offlineFolderSizePreference.setOnPreferenceChangeListener(new CacheSizePreferenceListener(res));
        // The seek bar's range and value are not set here; onPreferencesReady sets them from the
        // volume size and the current cache size.
        return;
    }
}
