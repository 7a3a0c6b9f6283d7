package app.channel;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.ui.fragment.ReadingPreferenceFragment2;

/**
 *  Change listener for a reading checkbox preference.
 */
public final class ReadingFourthToggleListener implements Preference.OnPreferenceChangeListener {

    public final ReadingPreferenceFragment2 fragment;

    public ReadingFourthToggleListener(ReadingPreferenceFragment2 parent) {
        this.fragment = parent;

        final int PREFTOGGLE = ReadingPreferenceFragment2.DEFAULT_ZERO;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, final Object newValueRaw) {
        // newValueRaw must be a Boolean. It is stored under the current mode's hideItemsDuplicate
        // keys for fragment.channel. The checkbox is then set from isHideItemsDuplicate rather than
        // from newValue.
        boolean newValue            = (boolean)((Boolean)newValueRaw);
        Object[] defaultValue       = PrefDefaults.PrefTable.hideItemsDuplicate;
        ChannelObj settings         = fragment.channel;

        String atoms[] = PreferenceStore.getKeyList(settings, defaultValue);
        ((Boolean) defaultValue[2]).booleanValue();
        PreferenceStore.setBoolean(atoms, newValue);

        CheckBoxPreference newPreference = (CheckBoxPreference)preference;
        newPreference.setChecked(PreferenceStore.ChannelSettings.isHideItemsDuplicate(fragment.channel));

        return true;
    }
}
