package app.channel;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.ui.fragment.SyncPreferenceFragment2;

import java.io.Serializable;

/**
 *  Change listener for a sync checkbox preference.
 */
public final class SyncSecondToggleListener implements Preference.d_2 {

    public final SyncPreferenceFragment2 fragment;

    public SyncSecondToggleListener(SyncPreferenceFragment2 parent) {
        this.fragment = parent;

        final int PREFTOGGLE = SyncPreferenceFragment2.DEFAULT_ZERO;
    }

    @Override
    public final boolean a(Preference preference, final Serializable newValueRaw) {
        // newValueRaw must be a Boolean. It is stored under the current mode's syncOnBootUp keys
        // for fragment.channel. The checkbox is then set from isPrefetchEnabled rather than from
        // newValue.
        boolean newValue            = (boolean)((Boolean)newValueRaw);
        Object[] defaultValue       = PrefDefaults.PrefTable.syncOnBootUp;
        ChannelObj settings         = fragment.channel;

        String atoms[] = PreferenceStore.keysForCurrentMode(settings, defaultValue);
        ((Boolean) defaultValue[2]).booleanValue();
        PreferenceStore.setBoolean(atoms, newValue);

        CheckBoxPreference newPreference = (CheckBoxPreference)preference;
        newPreference.I(PreferenceStore.CacheSettings.isPrefetchEnabled(fragment.channel));

        return true;
    }
}
