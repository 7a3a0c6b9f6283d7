/*
 * Builds the reading-settings preference screen and keeps it in step with stored values. It
 * inflates the preference XML, looks each preference up by key, then attaches dialog texts, list
 * entries and change listeners to it. It then fills in current values and summaries from
 * PreferenceStore. The nine preference fields are the shared state: onPreferencesReady and
 * updateSummaries act on them only after setUpSpinnerOptions has filled them, and they skip any
 * that are still null. The nested label classes turn stored integers and bit masks into summary
 * text, and updateSummaries enables or disables each preference from a flag value.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.PreferenceActivity2;

import app.analytics.AnalyticsLogger;
import app.channel.ContentCallback;
import app.channel.DefaultCheckBoxListener;
import app.channel.NoOpPreferenceClickListener;
import app.channel.ReadingCheckBoxListener;
import app.channel.ReadingFourthToggleListener;
import app.channel.ReadingThirdToggleListener;
import app.channel.ReadingToggleListener;
import app.channel.SortOrderChangeListener;
import app.util.AppConstants;
import app.prefs.helpers.SettingsUiUtils;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Preference screen with the reading settings: sorting and filtering of channels and items,
 * marking items as read, swipe to delete, online reading and automatic media playback.
 */
public class ReadingPreferenceFragment2 extends BasePreferenceFragment2 implements ContentCallback {

    public static final int DEFAULT_ZERO = 0x0;
    /**
     * Each of these stays null until setUpSpinnerOptions finds the matching key in the inflated
     * screen. A key missing from the XML leaves its field null for good, and every later method
     * checks for that before touching it.
     */
    public ListPreference sortChannelsByPreference = null;
    public CheckBoxPreference hideChannelsEmptyPreference = null;
    public ListPreference sortItemsByPreference = null;
    public MultiSelectListPreference showItemsMarkedAsPreference = null;
    public CheckBoxPreference hideItemsDuplicatedPreference = null;
    public CheckBoxPreference markAsReadOnScrollPreference = null;
    public CheckBoxPreference playMediaAutoPreference = null;
    public CheckBoxPreference swipeToDeletePreference = null;
    public ListPreference onlineReadingPreference = null;

    @Override
    public final void onPositionChanged( final int position ) {
        // The position is first turned into flags, and those flags, not the raw position, decide
        // both the home icon and which preferences are enabled.
        final int modeFlags = getSpinnerVisibility( position );
        updateHomeIcon( modeFlags );
        updateSummaries( this, modeFlags );
    }

    @Override
    public final void hidePresetSection() {
        // Uses the fixed flag value 16 in place of one derived from a spinner position, so each
        // preference is enabled only if PreferenceStore.hasFlag accepts 16 for its table entry.
        updateSummaries( this, 16 );
    }

    /**
     * Called when the Fragment is visible to the user. This is generally tied to Activity.onStart() of the containing
     * Activity's lifecycle.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // The cast throws ClassCastException if the host is any other activity type, so this
        // fragment must only be placed in a PreferenceActivity2.
        PreferenceActivity2 hostActivity = ( PreferenceActivity2 ) getActivity();
        // getActivity returns null once the fragment is detached; the warning is logged and both
        // the toolbar and the screen-view steps are skipped.
        if (hostActivity == null) {
            AnalyticsLogger.logWarn( "GwfDYspz9gUFHnkV3ssR74ah", "Settings", "getActivity", "hostActivity:null" );
            final HashMap map = AppConstants.defaultMap;
            Log.w( ReadingPreferenceFragment2.class.getName(), "print:hostActivity:null:GwfDYspz9gUFHnkV3ssR74ah" );
        } else {
            // Needs the non-null host, because the toolbar comes from the activity's own field.
            SettingsUiUtils.attachToolbarToContent( hostActivity, hostActivity.toolbar );

            AnalyticsLogger.logScreenView( hostActivity, "ReadingPreferenceFragment" );
        }
    }

    /**
     * Supplies the preferences of this fragment from {@code R.xml.preference_reading}.
     *
     * @param savedInstanceState The saved state of the fragment, or null
     * @param rootKey            The key of the PreferenceScreen to use as root, or {@code null}
     */
    @Override
    public final void onCreatePreferences( @Nullable final Bundle savedInstanceState, @Nullable final String rootKey ) {
        // Every key later passed to findPreference in setUpSpinnerOptions must exist in this
        // resource, or the matching field stays null.
        setPreferencesFromResource( R.xml.preference_reading, rootKey );
    }

    @Override
    public final void onPreferencesReady() {
        // Uses the resources held by the base fragment rather than looking them up again.
        final Resources resources = this.resources;
        // Channel sort order is read without the channel, so it is global. Only 1 and 2 have
        // labels; any other stored number gives an empty summary, but its string is still passed
        // to setValue. Example: stored 2 shows option2 and selects "2".
        if ( null != sortChannelsByPreference ) {
            final int sortChannelsBy = PreferenceStore.ChannelSettings.getSortChannelsBy();
            final CharSequence sortChannelsByLabel;
            switch ( sortChannelsBy ) {
            case 1:
                sortChannelsByLabel = resources.getText( R.string.settings_reading_sortChannelsBy_option1 );
                break;
            case 2:
                sortChannelsByLabel = resources.getText( R.string.settings_reading_sortChannelsBy_option2 );
                break;
            default:
                sortChannelsByLabel = "";
            }
            sortChannelsByPreference.setSummary( sortChannelsByLabel );
            sortChannelsByPreference.setValue( Integer.toString( sortChannelsBy ) );
        }

        if ( null != hideChannelsEmptyPreference ) {
            hideChannelsEmptyPreference.setChecked( PreferenceStore.ChannelSettings.isHideChannelsEmpty() );
        }

        if ( null != sortItemsByPreference ) {
            // Per-channel setting: the key list is built from the current channel and the
            // sortItemsBy table entry, so different channels can hold different values.
            final String[] sortItemsByKeys = PreferenceStore.getKeyList( channel, PrefDefaults.PrefTable.sortItemsBy );
            // Element 2 of the table entry is cast to Integer and unboxed, so it throws if that
            // slot holds any other type.
            final int sortItemsBy = PreferenceStore.getInt( ( Integer ) PrefDefaults.PrefTable.sortItemsBy[ 2 ], sortItemsByKeys );
            sortItemsByPreference.setSummary( SortItemsLabels.sortItemsLabel( sortItemsBy, resources ) );
            sortItemsByPreference.setValue( Integer.toString( sortItemsBy ) );
        }

        if ( null != showItemsMarkedAsPreference ) {
            // The stored value is a bit mask. The summary and the set of checked values both come
            // from the same number, so they always agree. Example: 5 is 4 plus 1, giving the
            // checked values "4" and "1" and a summary of option1, then option2.
            int showItemsMarkedAs = PreferenceStore.ChannelSettings.getShowItemsMarkedAs( channel );
            final StringBuilder markedAsLabel = MarkedAsLabels.markedLabel( showItemsMarkedAs, resources );
            showItemsMarkedAsPreference.setSummary( markedAsLabel );
            final HashSet markedAsValues = MarkedAsLabels.markedValues( showItemsMarkedAs );
            showItemsMarkedAsPreference.setValues( markedAsValues );
        }

        if ( null != hideItemsDuplicatedPreference ) {
            // Like mark-as-read and online reading, this is read per channel, while swipe to
            // delete and media autoplay are read without one.
            hideItemsDuplicatedPreference.setChecked( PreferenceStore.ChannelSettings.isHideItemsDuplicate( channel ) );
        }

        if ( null != markAsReadOnScrollPreference ) {
            markAsReadOnScrollPreference.setChecked( PreferenceStore.ChannelSettings.isMarkAsReadOnScroll( channel ) );
        }

        if ( null != swipeToDeletePreference ) {
            swipeToDeletePreference.setChecked( PreferenceStore.ChannelSettings.isSwipeToDelete() );
        }

        if ( null != onlineReadingPreference ) {
            final int onlineReading = PreferenceStore.ChannelSettings.getOnlineReading( channel );
            // The summary comes from OnlineReadingLabels, so a stored 2 still gets a label even
            // though the list does not offer that value.
            onlineReadingPreference.setSummary( OnlineReadingLabels.onlineReadingLabel( onlineReading, resources ) );
            onlineReadingPreference.setValue( Integer.toString( onlineReading ) );
        }

        if ( null != playMediaAutoPreference ) {
            playMediaAutoPreference.setChecked( PreferenceStore.ChannelSettings.isPlayMediaAuto() );
        }

    }

    @Override
    public final void setUpSpinnerOptions() {
        // Falls back to the application context's resources when the fragment has no context yet,
        // so the labels can be built before attachment.
        final Resources resources = ( null == getContext() ) ? AppHelper.AppContextHolder.appContext.getResources() : getContext().getResources();

        // A missing key is logged and that preference's whole setup block is skipped; the
        // following preferences are still set up.
        this.sortChannelsByPreference = ( ListPreference ) findPreference(
                "reading.sortChannelsBy" );
        if ( null == this.sortChannelsByPreference ) {
            final HashMap map = AppConstants.defaultMap;
            Log.w( ReadingPreferenceFragment2.class.getName(), "print:sortChannelsByPref:null;it will be returned" );
        } else {
            this.sortChannelsByPreference.setDialogTitle(
                    resources.getText( R.string.settings_reading_sortChannelsBy_dialogTitle ) );
            this.sortChannelsByPreference.setNegativeButtonText( resources.getText( R.string.button_cancel ) );

            // LinkedHashMap keeps insertion order, so the entries appear in the order they are
            // put. Labels are the keys, so two options with the same text would collapse into one
            // entry.
            final LinkedHashMap<CharSequence, CharSequence> sortChannelsByOptions = new LinkedHashMap<>();
            sortChannelsByOptions.put( resources.getText( R.string.settings_reading_sortChannelsBy_option1 ), Integer.toString( 1 ) );
            sortChannelsByOptions.put( resources.getText( R.string.settings_reading_sortChannelsBy_option2 ), Integer.toString( 2 ) );
            SettingsUiUtils.setEntriesAndValues( this.sortChannelsByPreference, sortChannelsByOptions );

            this.sortChannelsByPreference.setOnPreferenceChangeListener( new SortOrderChangeListener( resources ) );
        }

        this.hideChannelsEmptyPreference = ( CheckBoxPreference ) findPreference(
                "reading.hideChannelsEmpty" );
        if ( null == this.hideChannelsEmptyPreference ) {
            final HashMap map = AppConstants.defaultMap;
            Log.w( ReadingPreferenceFragment2.class.getName(), "print:hideChannelsEmptyPref:null;it will be returned" );
        } else {
            // The summary is taken from the preference's own context, not from the resources
            // chosen above.
            this.hideChannelsEmptyPreference.setSummary( this.hideChannelsEmptyPreference.getContext().getString( R.string.settings_reading_hideChannelsEmpty_summary ) );

            this.hideChannelsEmptyPreference.setOnPreferenceChangeListener( new ReadingThirdToggleListener() );
        }

        // begin: build "Sort Items by" list options
        this.sortItemsByPreference = ( ListPreference ) findPreference(
                "reading.sortItemsBy" );
        if ( null == this.sortItemsByPreference ) {
            final HashMap map = AppConstants.defaultMap;
            Log.w( ReadingPreferenceFragment2.class.getName(), "print:sortItemsByPref:null;it will be returned" );
        } else {
            sortItemsByPreference.setDialogTitle(
                    resources.getText( R.string.settings_reading_sortItemsBy_dialogTitle ) );
            sortItemsByPreference.setNegativeButtonText(
                    resources.getText( R.string.button_cancel ) );

            LinkedHashMap<CharSequence, CharSequence> sortItemsByOptions = new LinkedHashMap<>();
            sortItemsByOptions.put( resources.getText( R.string.settings_reading_sortItemsBy_option1 ), Integer.toString( 1 ) );
            sortItemsByOptions.put( resources.getText( R.string.settings_reading_sortItemsBy_option2 ), Integer.toString( 2 ) );
            sortItemsByOptions.put( resources.getText( R.string.settings_reading_sortItemsBy_option3 ), Integer.toString( 3 ) );
            sortItemsByOptions.put( resources.getText( R.string.settings_reading_sortItemsBy_option4 ), Integer.toString( 4 ) );
            SettingsUiUtils.setEntriesAndValues( this.sortItemsByPreference, sortItemsByOptions );

            // This listener gets the fragment as well as the resources, unlike the channel-sort
            // listener, which gets only resources.
            this.sortItemsByPreference.setOnPreferenceChangeListener( new ReadingChoiceListener( this, resources ) );
        }
        // end: build "Sort Items by" list options

        final Context context = ( null == getContext() ) ? AppHelper.AppContextHolder.appContext : getContext();
        final Resources res = context.getResources();
        this.showItemsMarkedAsPreference = ( MultiSelectListPreference ) findPreference(
                "reading.showItemsMarkedAs" );
        if ( null == this.showItemsMarkedAsPreference ) {
            final HashMap map = AppConstants.defaultMap;
            Log.w( ReadingPreferenceFragment2.class.getName(), "print:showItemsMarkedAsPref:null;it will be returned" );
        } else {
            showItemsMarkedAsPreference.setDialogTitle(
                    res.getText( R.string.settings_reading_showItemsMarkedAs_dialogTitle ) );
            showItemsMarkedAsPreference.setPositiveButtonText(
                    res.getText( R.string.button_ok ) );
            showItemsMarkedAsPreference.setNegativeButtonText(
                    res.getText( R.string.button_cancel ) );

            // The entries and the entry values below are parallel arrays: option1 pairs with "4",
            // option2 with "1" and option3 with "2". This is the same bit order used by
            // MarkedAsLabels, so the three must be changed together.
            showItemsMarkedAsPreference.setEntries(
                    new CharSequence[] {
                            res.getText( R.string.settings_reading_showItemsMarkedAs_option1 ),
                            res.getText( R.string.settings_reading_showItemsMarkedAs_option2 ),
                            res.getText( R.string.settings_reading_showItemsMarkedAs_option3 ) } );
            showItemsMarkedAsPreference.setEntryValues(
                    new CharSequence[] {
                            Integer.toString( 4 ),
                            Integer.toString( 1 ),
                            Integer.toString( 2 ) } );

            this.showItemsMarkedAsPreference.setOnPreferenceChangeListener(
                    new MultiSelectChangeListener( context, this, res ) );
            this.showItemsMarkedAsPreference.setOnPreferenceClickListener( new NoOpPreferenceClickListener() );
        }

        this.hideItemsDuplicatedPreference = ( CheckBoxPreference ) findPreference(
                "reading.hideItemsDuplicated" );
        if ( null == this.hideItemsDuplicatedPreference ) {
            final HashMap map = AppConstants.defaultMap;
            Log.w( ReadingPreferenceFragment2.class.getName(), "print:hideItemsDuplicatedPref:null;it will be returned" );
        } else {
            this.hideItemsDuplicatedPreference.setSummary(
                this.hideItemsDuplicatedPreference.getContext().getString( R.string.settings_reading_hideItemsDuplicated_summary ) );
            // Receives the fragment so the listener can reach it, as the mark-as-read and
            // online-reading listeners do.
            this.hideItemsDuplicatedPreference.setOnPreferenceChangeListener( new ReadingFourthToggleListener( this ) );
        }

        this.markAsReadOnScrollPreference = ( CheckBoxPreference ) findPreference(
                "reading.markAsReadOnScrolled" );
        if ( null == this.markAsReadOnScrollPreference ) {
            final HashMap map = AppConstants.defaultMap;
            Log.w( ReadingPreferenceFragment2.class.getName(), "print:markAsReadOnScrollPref:null;it will be returned" );
        } else {
            this.markAsReadOnScrollPreference.setOnPreferenceChangeListener(
                new ReadingCheckBoxListener( this ) );
        }

        this.swipeToDeletePreference = ( CheckBoxPreference ) findPreference(
                "reading.swipeToDelete" );
        if ( null == this.swipeToDeletePreference ) {
            final HashMap map = AppConstants.defaultMap;
            Log.w( ReadingPreferenceFragment2.class.getName(), "print:swipeToDeletePref:null;it will be returned" );
        } else {
            this.swipeToDeletePreference.setOnPreferenceChangeListener( new ReadingToggleListener() );
        }

        // Resolved again with the same fallback rule, so this block does not depend on the
        // variables above.
        final Context _context = ( null == getContext() ) ? AppHelper.AppContextHolder.appContext : getContext();
        final Resources _resources = _context.getResources();
        this.onlineReadingPreference = ( ListPreference ) findPreference(
                "reading.onlineReading" );
        if ( null == this.onlineReadingPreference ) {
            final HashMap map = AppConstants.defaultMap;
            Log.w( ReadingPreferenceFragment2.class.getName(), "print:onlineReadingPref:null;it will be returned" );
        } else {
            this.onlineReadingPreference.setDialogTitle(
                    _resources.getText( R.string.settings_reading_onlineReading_dialogTitle ) );
            this.onlineReadingPreference.setNegativeButtonText( _resources.getText( R.string.button_cancel ) );

            // option3 (value 2) is not offered in the list
            LinkedHashMap<CharSequence, CharSequence> onlineReadingOptions = new LinkedHashMap<>();
            // Values are stored as the decimal strings of 8, 4, 1 and 0, and they must match the
            // cases in OnlineReadingLabels for the summary to resolve.
            onlineReadingOptions.put( _resources.getText( R.string.settings_reading_onlineReading_option1 ), Integer.toString( 8 ) );
            onlineReadingOptions.put( _resources.getText( R.string.settings_reading_onlineReading_option2 ), Integer.toString( 4 ) );
            onlineReadingOptions.put( _resources.getText( R.string.settings_reading_onlineReading_option4 ), Integer.toString( 1 ) );
            onlineReadingOptions.put( _resources.getText( R.string.settings_reading_onlineReading_option5 ), Integer.toString( 0 ) );
            SettingsUiUtils.setEntriesAndValues( this.onlineReadingPreference, onlineReadingOptions );

            // Gets the fragment and the resources so the listener has both when the choice
            // changes.
            this.onlineReadingPreference.setOnPreferenceChangeListener( new ReadingModeListener(
                    this, _resources ) );
        }

        this.playMediaAutoPreference = ( CheckBoxPreference ) findPreference(
                "reading.playMediaAuto" );
        if ( null == this.playMediaAutoPreference ) {
            final HashMap map = AppConstants.defaultMap;
            Log.w( ReadingPreferenceFragment2.class.getName(), "print:playMediaAutoPref:null;it will be returned" );
        } else {
            this.playMediaAutoPreference.setOnPreferenceChangeListener( new DefaultCheckBoxListener() );
        }
    }

    /**
     * Maps a stored online-reading value to its label. Larger values map to lower-numbered
     * options: 8 gives option1, 4 option2, 2 option3, 1 option4 and 0 option5. Any other value
     * gives an empty string.
     */
    public static final class OnlineReadingLabels {

        public static CharSequence onlineReadingLabel( int onlineReading, final Resources resources ) {
            final CharSequence onlineReadingLabel;
            switch ( onlineReading ) {
                case 0:
                    onlineReadingLabel = resources.getText( R.string.settings_reading_onlineReading_option5 );
                    break;
                case 1:
                    onlineReadingLabel = resources.getText( R.string.settings_reading_onlineReading_option4 );
                    break;
                case 2:
                    onlineReadingLabel = resources.getText( R.string.settings_reading_onlineReading_option3 );
                    break;
                case 4:
                    onlineReadingLabel = resources.getText( R.string.settings_reading_onlineReading_option2 );
                    break;
                case 8:
                    onlineReadingLabel = resources.getText( R.string.settings_reading_onlineReading_option1 );
                    break;
                default:
                    onlineReadingLabel = "";
            }
            return onlineReadingLabel;
        }
    }

    /**
     * Helpers that read the show-items-marked-as bit mask using the bits 4, 1 and 2, in that
     * order.
     */
    public static final class MarkedAsLabels {

        /**
         * Returns the string of each listed bit set in the mask, matching the preference's entry
         * values. Example: 6 contains 4 and 2, giving {"4", "2"}; 0 gives an empty set. Bits other
         * than 4, 1 and 2 are ignored.
         */
        public static HashSet markedValues( int showItemsMarkedAs ) {
            // Sized for the three possible bits.
            final HashSet<String> markedAsValues = new HashSet<String>( 3 );
            final int[] options = new int[] { 4, 1, 2 };
            for ( int i = 0; i < options.length; i++ ) {
                int option = options[ i ];
                // Requires every bit of the option to be present; for these single-bit options
                // that is the same as a non-zero AND.
                if ( ( showItemsMarkedAs & option ) == option ) {
                    markedAsValues.add( Integer.toString( option ) );
                }
            }
            return markedAsValues;
        }

        /**
         * Joins the labels of the set bits in the order 4, 1, 2, with a comma and space only
         * between labels. Example: 3 has bits 1 and 2 and gives option2 followed by option3.
         */
        public static StringBuilder markedLabel( int showItemsMarkedAs, final Resources resources ) {
            final StringBuilder markedAsLabel = new StringBuilder( "" );
            if ( ( 4 == ( showItemsMarkedAs & 4 ) ) ) {
                markedAsLabel.append(
                        resources.getText( R.string.settings_reading_showItemsMarkedAs_option1 ) );
            }
            if ( ( 1 == ( showItemsMarkedAs & 1 ) ) ) {
                // Adds a separator only if a label is already present, so the text never starts
                // with a comma.
                if ( markedAsLabel.length() > 0 ) {
                    markedAsLabel.append( ", " );
                }
                markedAsLabel.append(
                        resources.getText( R.string.settings_reading_showItemsMarkedAs_option2 ) );
            }
            if ( ( 2 == ( showItemsMarkedAs & 2 ) ) ) {
                if ( markedAsLabel.length() > 0 ) {
                    markedAsLabel.append( ", " );
                }
                markedAsLabel.append(
                        resources.getText( R.string.settings_reading_showItemsMarkedAs_option3 ) );
            }
            // When no known bit is set, for example for a mask of 0 or 8, the generic summary text
            // is shown instead of an empty string.
            if ( markedAsLabel.length() <= 0 ) {
                markedAsLabel.append( resources.getText( R.string.settings_reading_showItemsMarkedAs_summary ) );
            }
            return markedAsLabel;
        }
    }

    /**
     * Maps stored item-sort values 1 to 4 to option labels of the same number; any other value
     * gives an empty string.
     */
    public static final class SortItemsLabels {
        public static CharSequence sortItemsLabel( int sortItemsBy, final Resources resources ) {
            final CharSequence sortItemsByLabel;
            switch ( sortItemsBy ) {
                case 1:
                    sortItemsByLabel = resources.getText( R.string.settings_reading_sortItemsBy_option1 );
                    break;
                case 2:
                    sortItemsByLabel = resources.getText( R.string.settings_reading_sortItemsBy_option2 );
                    break;
                case 3:
                    sortItemsByLabel = resources.getText( R.string.settings_reading_sortItemsBy_option3 );
                    break;
                case 4:
                    sortItemsByLabel = resources.getText( R.string.settings_reading_sortItemsBy_option4 );
                    break;
                default:
                    sortItemsByLabel = "";
            }
            return sortItemsByLabel;
        }
    }

    /**
     * Sets the action bar title and the enabled state of each Preference.
     *
     * @param callback The {@link ReadingPreferenceFragment2} that owns each Preference.
     * @param position Flags that decide which Preferences are enabled.
     */
    public static void updateSummaries( final ContentCallback callback, final int position ) {
        // The callback must be this fragment: it is cast both to BasePreferenceFragment2 for its
        // activity field and to ReadingPreferenceFragment2 for the preference fields, and either
        // cast throws otherwise.
        final AppCompatActivity activity;
        final ReadingPreferenceFragment2 fragment;
        activity = ( ( BasePreferenceFragment2 ) callback ).activity;
        fragment = ( ReadingPreferenceFragment2 ) callback;

        // The activity field must be non-null here, because getSupportActionBar is called on it
        // directly. The action bar itself may be null, and then only the title step is skipped.
        final ActionBar actionBar = activity.getSupportActionBar();
        if ( null != actionBar ) {
            actionBar.setTitle( R.string.settings_reading_title );
        }

        // Despite its name, position carries flags: the value from getSpinnerVisibility, or the
        // constant 16. Each preference is enabled exactly when PreferenceStore.hasFlag accepts
        // those flags for its own table entry.
        if ( null != fragment.sortChannelsByPreference ) {
            fragment.sortChannelsByPreference.setEnabled( PreferenceStore.hasFlag( position, PrefDefaults.PrefTable.sortChannelsBy ) );
        }

        if ( null != fragment.hideChannelsEmptyPreference ) {
            fragment.hideChannelsEmptyPreference.setEnabled( PreferenceStore.hasFlag( position, PrefDefaults.PrefTable.hideChannelsEmpty ) );
        }

        if ( null != fragment.sortItemsByPreference ) {
            fragment.sortItemsByPreference.setEnabled( PreferenceStore.hasFlag( position, PrefDefaults.PrefTable.sortItemsBy ) );
        }

        if ( null != fragment.hideItemsDuplicatedPreference ) {
            fragment.hideItemsDuplicatedPreference.setEnabled( PreferenceStore.hasFlag( position, PrefDefaults.PrefTable.hideItemsDuplicate ) );
        }

        if ( null != fragment.showItemsMarkedAsPreference ) {
            fragment.showItemsMarkedAsPreference.setEnabled( PreferenceStore.hasFlag( position, PrefDefaults.PrefTable.showItemsMarkedAs ) );
        }

        if ( null != fragment.markAsReadOnScrollPreference ) {
            fragment.markAsReadOnScrollPreference.setEnabled( PreferenceStore.hasFlag( position, PrefDefaults.PrefTable.markAsReadOnScroll ) );
        }

        if ( null != fragment.playMediaAutoPreference ) {
            fragment.playMediaAutoPreference.setEnabled( PreferenceStore.hasFlag( position, PrefDefaults.PrefTable.playMediaAuto ) );
        }

        if ( null != fragment.swipeToDeletePreference ) {
            fragment.swipeToDeletePreference.setEnabled( PreferenceStore.hasFlag( position, PrefDefaults.PrefTable.swipeToDelete ) );
        }

        if ( null != fragment.onlineReadingPreference ) {
            fragment.onlineReadingPreference.setEnabled( PreferenceStore.hasFlag( position, PrefDefaults.PrefTable.onlineReading ) );
        }

    }
}
