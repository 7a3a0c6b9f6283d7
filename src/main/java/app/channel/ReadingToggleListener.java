/*
 * Handles a change to the checkbox by writing the new value under keys built from the all-channels
 * settings and the swipeToDelete entry of PrefDefaults.
 */
package app.channel;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.ui.fragment.ReadingPreferenceFragment2;

/**
 *  Change listener for a reading checkbox preference.
 */
public final class ReadingToggleListener implements Preference.OnPreferenceChangeListener {

    public ReadingToggleListener() {
        final int PREFTOGGLE = ReadingPreferenceFragment2.DEFAULT_ZERO;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, final Object newValueRaw) {
        // The cast requires a Boolean; any other type throws ClassCastException.
        boolean newValue            = (boolean)((Boolean)newValueRaw);
        // The value is stored against the object getAllChannels returns for the application
        // context, not a single channel, and that object must be a ChannelObj for the cast.
        ChannelObj settings         = (ChannelObj)ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
        Object[] defaultValue       = PrefDefaults.PrefTable.swipeToDelete;

        String atoms[] = PreferenceStore.getKeyList(settings, defaultValue);
        ((Boolean) defaultValue[2]).booleanValue();
        // Stores newValue under the current mode's swipeToDelete keys, then sets the checkbox from
        // isSwipeToDelete rather than from newValue.
        PreferenceStore.setBoolean(atoms, newValue);

        CheckBoxPreference newPreference = (CheckBoxPreference)preference;
        newPreference.setChecked(PreferenceStore.ChannelSettings.isSwipeToDelete());

        // Returning true also lets the preference record newValue itself.
        return true;
    }
}
