package app.channel;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.ui.fragment.SyncPreferenceFragment2;

/**
 *  Change listener for a sync checkbox preference.
 */
public final class SyncFirstToggleListener implements Preference.OnPreferenceChangeListener {

    public final SyncPreferenceFragment2 fragment;

    public SyncFirstToggleListener(SyncPreferenceFragment2 parent) {
        this.fragment = parent;

        final int PREFTOGGLE = SyncPreferenceFragment2.DEFAULT_ZERO;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, final Object newValueRaw) {
        // newValueRaw must be a Boolean. It is stored under the current mode's cacheWebPage keys
        // for fragment.channel. The checkbox is then set from isCacheWebPage rather than
        // from newValue.
        boolean newValue            = (boolean)((Boolean)newValueRaw);
        Object[] defaultValue       = PrefDefaults.PrefTable.cacheWebPage;
        ChannelObj settings         = fragment.channel;

        String atoms[] = PreferenceStore.getKeyList(settings, defaultValue);
        ((Boolean) defaultValue[2]).booleanValue();
        PreferenceStore.setBoolean(atoms, newValue);

        CheckBoxPreference newPreference = (CheckBoxPreference)preference;
        newPreference.setChecked(PreferenceStore.CacheSettings.isCacheWebPage(fragment.channel));

        return true;
    }
}
