/*
 * Builds the look-and-feel settings screen from an XML preference hierarchy. setUpSpinnerOptions
 * finds six preferences by key and gives each its localized title, dialog texts, label/value pairs
 * and change listener, logging a warning when the context or a preference is missing.
 * onPreferencesReady copies the stored values from NumericSettings into those preferences, and the
 * nested label helpers turn the stored integers into summary text. The preference fields are
 * shared state: they stay null until setUpSpinnerOptions finds them, and later steps skip any null
 * field, so values and enable flags only apply after setup has run.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.os.Bundle;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.PreferenceActivity2;

import app.analytics.AnalyticsLogger;
import app.channel.CheckBoxPreferenceChangeListener;
import app.channel.ExtraFolderPreferenceListener;
import app.channel.ListStyleChangeListener;
import app.channel.PositionCallback;
import app.channel3.PrefDefaults;
import app.prefs.helpers.SettingsUiUtils;
import app.prefs.PreferenceStore;
import app.prefs.PreferenceStore.NumericSettings;
import app.util.AppConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class LookAndFeelPreferenceFragment2 extends BasePreferenceFragment2 implements PositionCallback {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates the preference hierarchy from XML; the keys that setUpSpinnerOptions later
        // looks up with findPreference must be declared in this resource, or that lookup returns
        // null.
        setPreferencesFromResource(R.xml.preference_look_and_feel, rootKey);
    }

    @Override
    public final void hidePresetSection() {
        // Passes index 16 to updateSummaries. Which preferences stay enabled depends on how
        // PreferenceStore.hasFlag tests each PrefTable entry against that index.
        updateSummaries(this, 16);
    }

    @Override
    public final void setUpSpinnerOptions() {
        {
        // Each of the six blocks reads the context again. A null context logs a warning and skips
        // only this block; control then falls through to the next block, because no return follows
        // the log call.
        Context context = getContext();
        if (null == context) {
            final String message01 = "context:null";
            AnalyticsLogger.logWarn("WSf3MtgcsYH3BsZwvapR5PtZ",
                    "Settings",
                    "init", message01
            );
            HashMap map = AppConstants.messageMap;
            Log.w(APP_TAG, "print:" + message01 + ";it will be returned");
        } else {

        // The cast needs the XML to declare this key as a ListPreference, or it throws
        // ClassCastException. A missing key leaves the field null; for this block and the
        // font-scale block no warning is logged in that case.
        nightModePref = (ListPreference) findPreference("lookAndFeel.nightMode");
        if (null != nightModePref) {
            nightModePref.setTitle(
                    context.getText(
                            R.string.settings_lookAndFeel_nightMode_title
                    )
            );
            nightModePref.setDialogTitle(context.getText(
                    R.string.settings_lookAndFeel_nightMode_dialogTitle
            ));
            nightModePref.setNegativeButtonText(context.getText(
                    R.string.button_cancel
            ));

            // prepare items.
            LinkedHashMap<CharSequence, CharSequence> items = new LinkedHashMap<>();
            // The LinkedHashMap keeps insertion order, which is the order of the options in the
            // dialog. The value -1 option is added only on API 28 (P) or later, so on API 27 the
            // list holds just the 3, 2 and 1 entries.
            if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
                items.put(
                        context.getString(
                                R.string.settings_lookAndFeel_nightMode_option1
                        ),
                        Integer.toString(-1)
                );
            }
            items.put(
                    context.getString(
                            R.string.settings_lookAndFeel_nightMode_option2
                    ),
                    Integer.toString(3)
            );
            items.put(
                    context.getString(
                            R.string.settings_lookAndFeel_nightMode_option3
                    ),
                    Integer.toString(2)
            );
            items.put(
                    context.getString(
                            R.string.settings_lookAndFeel_nightMode_option4
                    ),
                    Integer.toString(1)
            );
            // The map keys are the display labels and the map values are the stored strings.
            // NightModeLabels must return the same label for each of these values so the summary
            // matches the selected entry.
            SettingsUiUtils.setEntriesAndValues(nightModePref, items);

            // Night mode uses OtherListPrefChangeListener, while font scale uses
            // ListPrefChangeListener. Both are built with the context that is current at this
            // point.
            nightModePref.setOnPreferenceChangeListener(new OtherListPrefChangeListener(context));
        }
        }
        }

        {
        Context context = getContext();
        if (null == context) {
            final String message01 = "context:null";
            AnalyticsLogger.logWarn("jD43MSYBnNvRReJkZEG7fVJV",
                    "Settings",
                    "init", message01
            );
            HashMap map = AppConstants.messageMap;
            Log.w(APP_TAG, "print:" + message01 + ";it will be returned");
        } else {

        fontScalePref = (ListPreference) findPreference("lookAndFeel.fontScale");
        if (null != fontScalePref) {
            fontScalePref.setTitle(
                    context.getText(
                            R.string.settings_lookAndFeel_fontScale_title
                    )
            );
            fontScalePref.setDialogTitle(context.getText(
                    R.string.settings_lookAndFeel_fontScale_dialogTitle
            ));
            fontScalePref.setNegativeButtonText(context.getText(
                    R.string.button_cancel
            ));

            // prepare items.
            LinkedHashMap<CharSequence, CharSequence> items = new LinkedHashMap<>();
            // The replacement turns a doubled percent sign into a single one, so a label read as
            // 70%% is shown as 70%. The stored values run from 70 to 160 in steps of 15, and
            // FontScaleLabels maps them back to these labels.
            items.put(
                    context.getString(
                            R.string.settings_lookAndFeel_fontScale_option1
                    ).replaceAll( "%%", "%" ),
                    Integer.toString(70)
            );
            items.put(
                    context.getString(
                            R.string.settings_lookAndFeel_fontScale_option2
                    ).replaceAll( "%%", "%" ),
                    Integer.toString(85)
            );
            items.put(
                    context.getString(
                            R.string.settings_lookAndFeel_fontScale_option3
                    ).replaceAll( "%%", "%" ),
                    Integer.toString(100)
            );
            items.put(
                    context.getString(
                            R.string.settings_lookAndFeel_fontScale_option4
                    ).replaceAll( "%%", "%" ),
                    Integer.toString(115)
            );
            items.put(
                    context.getString(
                            R.string.settings_lookAndFeel_fontScale_option5
                    ).replaceAll( "%%", "%" ),
                    Integer.toString(130)
            );
            items.put(
                    context.getString(
                            R.string.settings_lookAndFeel_fontScale_option6
                    ).replaceAll( "%%", "%" ),
                    Integer.toString(145)
            );
            items.put(
                    context.getString(
                            R.string.settings_lookAndFeel_fontScale_option7
                    ).replaceAll( "%%", "%" ),
                    Integer.toString(160)
            );
            // The seven values registered here are the only ones the dialog can write, and
            // FontScaleLabels maps each of them back to the same option resource.
            SettingsUiUtils.setEntriesAndValues(fontScalePref, items);

            fontScalePref.setOnPreferenceChangeListener(new ListPrefChangeListener(context));
        }
        }
        }

        {
        Context context = getContext();
        if (null == context) {
            final String message01 = "context:null";
            AnalyticsLogger.logWarn("CnKXwPy8SwyK5j4Qw4eVGh3G",
                    "Settings",
                    "init", message01
            );
            HashMap map = AppConstants.messageMap;
            Log.w(APP_TAG, "print:" + message01 + ";it will be returned");
        } else {

        // Unlike the two list preferences, the checkbox blocks log a separate warning when their
        // key is not found.
        showSyncResultPref = (CheckBoxPreference) findPreference("lookAndFeel.showSyncResult");
        if (null != showSyncResultPref) {
            showSyncResultPref.setTitle(
                    context.getText(
                            R.string.settings_lookAndFeel_showSyncResult_title
                    )
            );

            showSyncResultPref.setOnPreferenceChangeListener(new ListStyleChangeListener());
        } else {
            final String message01 = "showSyncResultPref:null";
            AnalyticsLogger.logWarn("ezM5qH2MMALMazWZYWXWutbT",
                    "Settings",
                    "init", message01
            );
            HashMap map = AppConstants.messageMap;
            Log.w(APP_TAG, "print:" + message01 + ";it will be returned");
        }
        }
        }

        {
        Context context = getContext();
        if (null == context) {
            final String message01 = "context:null";
            AnalyticsLogger.logWarn("34fbD7KSnuy8FVagwWXbxWV5",
                    "Settings",
                    "init", message01
            );
            HashMap map = AppConstants.messageMap;
            Log.w(APP_TAG, "print:" + message01 + ";it will be returned");
        } else {

        // This checkbox gets no summary here; its checked state comes from NumericSettings in
        // onPreferencesReady.
        showItemThumbnailPref = (CheckBoxPreference) findPreference("lookAndFeel.showItemThumbnail");
        if (null != showItemThumbnailPref) {
            showItemThumbnailPref.setTitle(
                    context.getText(
                            R.string.settings_lookAndFeel_showItemThumbnail_title
                    )
            );

            showItemThumbnailPref.setOnPreferenceChangeListener(new ExtraFolderPreferenceListener());
        } else {
            final String message01 = "showItemThumbnailPref:null";
            AnalyticsLogger.logWarn("vfR2q2SkAa7B7HFkhmN9gWV9",
                    "Settings",
                    "init", message01
            );
            HashMap map = AppConstants.messageMap;
            Log.w(APP_TAG, "print:" + message01 + ";it will be returned");
        }
        }
        }

        {
        Context context = getContext();
        if (null == context) {
            final String message01 = "context:null";
            AnalyticsLogger.logWarn("zn8UKNYhvAmDRwYqLu8aAAjc",
                    "Settings",
                    "init", message01
            );
            HashMap map = AppConstants.messageMap;
            Log.w(APP_TAG, "print:" + message01 + ";it will be returned");
        } else {

        // A multi-select preference stores a set of strings. The values 1 and 2 below are bit
        // flags that NavigationControlLabels folds into, and out of, one integer.
        navigationControlsPref = (MultiSelectListPreference) findPreference("lookAndFeel.navigationControls");
        if (null != navigationControlsPref) {
            navigationControlsPref.setTitle(
                    context.getText(
                            R.string.settings_lookAndFeel_navigationControls_title
                    )
            );
            navigationControlsPref.setDialogTitle(context.getText(
                    R.string.settings_lookAndFeel_navigationControls_dialogTitle
            ));
            // Only this preference gets a positive button, so several choices can be ticked before
            // they are confirmed.
            navigationControlsPref.setPositiveButtonText(context.getText(
                    R.string.button_ok
            ));
            navigationControlsPref.setNegativeButtonText(context.getText(
                    R.string.button_cancel
            ));
            // Entries and entry values are parallel arrays: the label at position i is saved as
            // the value at position i, so option1 maps to "1" and option2 maps to "2".
            navigationControlsPref.setEntries(new CharSequence[]{
                    context.getText(
                            R.string.settings_lookAndFeel_navigationControls_option1
                    ),
                    context.getText(
                            R.string.settings_lookAndFeel_navigationControls_option2
                    )
            });
            navigationControlsPref.setEntryValues(new CharSequence[]{
                    Integer.toString(1),
                    Integer.toString(2)
            });
            navigationControlsPref.setOnPreferenceChangeListener(new MultiPrefChangeListener(context));
        } else {
            final String message01 = "navigationControlsPref:null";
            AnalyticsLogger.logWarn("QEuafeqDP4K4a5gxVfSfTEcP",
                    "Settings",
                    "init", message01
            );
            HashMap map = AppConstants.messageMap;
            Log.w(APP_TAG, "print:" + message01 + ";it will be returned");
        }
        }
        }

        {
            // Same null-context handling as the blocks above; a null context skips only the
            // volume-key preference.
            Context context = getContext();            if (null == context) {
            final String message01 = "context:null";
                AnalyticsLogger.logWarn("jc694brSdfdCARpLDVKgDhEt",
                        "Settings",
                        "init", message01
                );
                HashMap map = AppConstants.messageMap;
                Log.w(APP_TAG, "print:" + message01 + ";it will be returned");
        } else {

        useVolumeKey4NavigationPref = (CheckBoxPreference) findPreference("lookAndFeel.useVolumeKey4Navigation");
        if (null != useVolumeKey4NavigationPref) {
            useVolumeKey4NavigationPref.setTitle(
                    context.getText(
                            R.string.settings_lookAndFeel_useVolumeKey4Navigation_title
                    )
            );
            // This is the only preference given a fixed summary during setup. The others get their
            // summaries from the stored values in onPreferencesReady.
            useVolumeKey4NavigationPref.setSummary(
                    context.getText(
                            R.string.settings_lookAndFeel_useVolumeKey4Navigation_summary
                    )
            );

            useVolumeKey4NavigationPref.setOnPreferenceChangeListener(new CheckBoxPreferenceChangeListener());
        } else {
            final String message01 = "useVolumeKey4NavigationPref:null";
            AnalyticsLogger.logWarn("ETtXQDwqZZ4pTHTdxCHsDXbW",
                    "Settings",
                    "init", message01
            );
            HashMap map = AppConstants.messageMap;
            Log.w(APP_TAG, "print:" + message01 + ";it will be returned");
        }
        }
        }
    }

    @Override
    public final void onPreferencesReady() {
        // The label helpers call getText on this context, so a null context throws once any
        // preference field is non-null.
        Context context = getContext();

        //region night mode
        if (null != nightModePref) {
            // The stored integer sets both the summary and the selected value. For example, a
            // stored 3 gives the option2 label and the value "3", which matches the entry value
            // registered during setup.
            int value = NumericSettings.getNightMode();
            CharSequence label = NightModeLabels.nightModeLabel(context, value);
            nightModePref.setSummary(label);
            nightModePref.setValue(Integer.toString(value));
        }
        //endregion

        //region font scale
        if (null != fontScalePref) {
            // The stored percentage becomes the value string, for example "115", which must equal
            // an entry value for the dialog to preselect that option.
            int value = NumericSettings.getGeneralFontScale();
            CharSequence label = FontScaleLabels.fontScaleLabel(context, value);
            fontScalePref.setSummary(label);
            fontScalePref.setValue(Integer.toString(value));
        }
        //endregion

        //region sync result
        if (null != showSyncResultPref) {
            // Checkbox state comes straight from the stored boolean; no summary is set.
            showSyncResultPref.setChecked(NumericSettings.isShowSyncResult());
        }
        //endregion

        //region show item thumbnail
        if (null != showItemThumbnailPref) {
            showItemThumbnailPref.setChecked(NumericSettings.isShowItemThumbnail());
        }
        //endregion

        //region swipe control
        if (null != navigationControlsPref) {
            // The stored value is a bitmask. For example, 3 gives the summary "option1, option2"
            // and the selected set {"1","2"}, while 0 gives the fallback summary and an empty set.
            int value = NumericSettings.getNavigationControls();
            CharSequence summary = NavigationControlLabels.navigationControlSummary(
                    context, value);
            navigationControlsPref.setSummary(summary);
            HashSet values = NavigationControlLabels.navigationControlValues(value);
            navigationControlsPref.setValues(values);
        }
        //endregion

        //region volume key
        if (null != useVolumeKey4NavigationPref) {
            useVolumeKey4NavigationPref.setChecked(NumericSettings.isUseVolumeKey4Navigation());
        }
        //endregion
    }

    @Override
    public final void onPositionChanged(int position) {
        // The raw position is first mapped through getSpinnerVisibility, and both later calls
        // receive the mapped value.
        position = getSpinnerVisibility(position);

        updateHomeIcon(position);

        updateSummaries(this, position);
    }

    @Override
    public final void onAttachFragment(androidx.fragment.app.Fragment childFragment) {
        // Only delegates to the superclass; no state of this fragment changes here.
        super.onAttachFragment(childFragment);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The cast needs the host to be a PreferenceActivity2, or it throws ClassCastException.
        // getActivity returns null once the fragment is detached, and that case is logged and
        // skipped.
        PreferenceActivity2 activity = (PreferenceActivity2) getActivity();
        if (null == activity) {
            AnalyticsLogger.logWarn("jc694brSdfdCARpLDVKgDhEt",
                    "Settings",
                    "getActivity", "hostActivity:null"
            );
            HashMap map = AppConstants.messageMap;
            Log.w(APP_TAG, "print:hostActivity:null:jc694brSdfdCARpLDVKgDhEt");
        } else {
            AnalyticsLogger.logScreenView(activity, "LookAndFeelPreferenceFragment");
            // Runs on every resume, so the screen view is logged and the toolbar is attached again
            // each time the fragment returns to the foreground.
            SettingsUiUtils.attachToolbarToContent(activity, activity.toolbar);
        }
    }

    /**
     * Sets the action bar title and applies the flags of the given index to the preferences.
     * @param activity the look-and-feel fragment
     * @param index selected index
     */
    public static void updateSummaries(PositionCallback activity, int index) {
        // The argument is cast first to BasePreferenceFragment2 and then to this class, so any
        // other PositionCallback implementation throws ClassCastException. The title is set only
        // when the host has a support action bar.
        androidx.appcompat.app.ActionBar actionBar = ((BasePreferenceFragment2) activity).hostActivity.getSupportActionBar();
        if ( null != actionBar )
            actionBar.setTitle(R.string.settings_lookAndFeel_title);

        // Gives the static method access to the instance's preference fields.
        LookAndFeelPreferenceFragment2 This = (LookAndFeelPreferenceFragment2) activity;

        // Each of the five preferences is enabled exactly when hasFlag reports that its PrefTable
        // entry is present in the index. Night mode is not touched here and keeps its current
        // enabled state.
        if ( null != This.fontScalePref )
            This.fontScalePref.setEnabled(
                    PreferenceStore.hasFlag(index,
                            PrefDefaults.PrefTable.generalFontScale));
        if ( null != This.showSyncResultPref )
            This.showSyncResultPref.setEnabled(
                    PreferenceStore.hasFlag(index,
                            PrefDefaults.PrefTable.showSyncResult));
        if ( null != This.showItemThumbnailPref )
            This.showItemThumbnailPref.setEnabled(
                    PreferenceStore.hasFlag(index,
                            PrefDefaults.PrefTable.showItemThumbnail));
        if ( null != This.navigationControlsPref )
            This.navigationControlsPref.setEnabled(
                    PreferenceStore.hasFlag(index,
                            PrefDefaults.PrefTable.navigationControls));
        if ( null != This.useVolumeKey4NavigationPref )
            This.useVolumeKey4NavigationPref.setEnabled(
                    PreferenceStore.hasFlag(index,
                            PrefDefaults.PrefTable.useVolumeKey4Navigation));
    }

    /**
     * Maps a stored font-scale percentage back to the label used in the dialog.
     */
    public static final class FontScaleLabels {
        @NonNull
        public static CharSequence fontScaleLabel(@NonNull Context context, @NonNull int value) {
            CharSequence label = null;
            // Six values are matched exactly. Every other value, including 160 and unexpected
            // values such as 0, falls through to option7.
            if (70 == value) {
                label = context.getText(R.string.settings_lookAndFeel_fontScale_option1);
            } else if (85 == value) {
                label = context.getText(R.string.settings_lookAndFeel_fontScale_option2);
            } else if (100 == value) {
                label = context.getText(R.string.settings_lookAndFeel_fontScale_option3);
            } else if (115 == value) {
                label = context.getText(R.string.settings_lookAndFeel_fontScale_option4);
            } else if (130 == value) {
                label = context.getText(R.string.settings_lookAndFeel_fontScale_option5);
            } else if (145 == value) {
                label = context.getText(R.string.settings_lookAndFeel_fontScale_option6);
            } else {
                label = context.getText(R.string.settings_lookAndFeel_fontScale_option7);
            }
            return label;
        }
    }

    /**
     * Maps a stored night-mode value to its dialog label.
     */
    public static final class NightModeLabels {
        @NonNull
        public static CharSequence nightModeLabel(@NonNull Context context, @NonNull int value) {
            CharSequence label = null;
            // The values -1, 3 and 2 have their own labels. Any other value, including 1 and
            // unexpected ones, gets option4.
            if (-1 == value) {
                label = context.getText(R.string.settings_lookAndFeel_nightMode_option1);
            } else if (3 == value) {
                label = context.getText(R.string.settings_lookAndFeel_nightMode_option2);
            } else if (2 == value) {
                label = context.getText(R.string.settings_lookAndFeel_nightMode_option3);
            } else {
                label = context.getText(R.string.settings_lookAndFeel_nightMode_option4);
            }
            return label;
        }
    }

    public static final class NavigationControlLabels {
        @NonNull
        public static HashSet navigationControlValues(@NonNull int navigationControl) {
            HashSet values = new HashSet(2);


            for (int flag : new int[]{
                    1,
                    2
            }) {
                // A flag counts as set only when every bit of it is present in the value.
                if (flag == (navigationControl & flag)) {
                    values.add(Integer.toString(flag));
                }
            }

            return values;
        }

        @NonNull
        public static String navigationControlSummary(@NonNull Context context, @NonNull int navigationControl) {
            StringBuilder summary = new StringBuilder("");


            if (1 == (navigationControl & 1)) {
                summary.append(context.getText(
                        R.string.settings_lookAndFeel_navigationControls_option1));
            }
            if (2 == (navigationControl & 2)) {
                // A separator is added only when option1 was already appended, so there is no
                // leading comma.
                if (summary.length() > 0)
                    summary.append(", ");
                summary.append(context.getText(
                        R.string.settings_lookAndFeel_navigationControls_option2));
            }


            // An empty builder here means neither flag was set, and the fallback text keeps the
            // summary from showing blank.
            if (summary.length() <= 0) {
                summary.append(context.getText(
                        R.string.settings_lookAndFeel_navigationControls_summary));
            }

            return summary.toString();
        }
    }

    /**
     * The full class name serves as the tag for every Log.w call in this class.
     */
    private static final String APP_TAG = "com.daldebex.mobile.android.beeReader.ui.fragment.LookAndFeelPreferenceFragment2";

    public static final int INITIAL_VALUE = 0;
    /**
     * The preference fields are public, so the static updateSummaries can reach them through the
     * cast instance. They stay null until setUpSpinnerOptions finds each key, and every reader
     * checks them for null.
     */
    public ListPreference fontScalePref = null;
    public MultiSelectListPreference navigationControlsPref = null;
    public ListPreference nightModePref = null;
    public CheckBoxPreference showSyncResultPref = null;
    public CheckBoxPreference showItemThumbnailPref = null;
    public CheckBoxPreference useVolumeKey4NavigationPref = null;
}
