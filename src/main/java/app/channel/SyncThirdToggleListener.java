package app.channel;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.ui.fragment.SyncPreferenceFragment2;

/**
 * Change listener for a sync checkbox preference.
 */
public final class SyncThirdToggleListener implements Preference.OnPreferenceChangeListener {

    public final SyncPreferenceFragment2 fragment;

    public SyncThirdToggleListener(SyncPreferenceFragment2 parent) {
        this.fragment = parent;

        final int PREFTOGGLE = SyncPreferenceFragment2.DEFAULT_ZERO;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, final Object newValueRaw) {
        // newValueRaw must be a Boolean. It is stored under the current mode's syncOnWifiOnly keys
        // for fragment.channel. The checkbox is then set from isSyncOnWifiOnly rather than from
        // newValue.
        boolean newValue            = (boolean)((Boolean)newValueRaw);
        Object[] defaultValue       = PrefDefaults.PrefTable.syncOnWifiOnly;
        ChannelObj settings         = fragment.channel;

        String atoms[] = PreferenceStore.getKeyList(settings, defaultValue);
        ((Boolean) defaultValue[2]).booleanValue();
        PreferenceStore.setBoolean(atoms, newValue);

        CheckBoxPreference newPreference = (CheckBoxPreference)preference;
        newPreference.setChecked(PreferenceStore.CacheSettings.isSyncOnWifiOnly(fragment.channel));

        return true;
    }
}
