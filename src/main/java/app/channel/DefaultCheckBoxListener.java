/*
 * Preference change handler for the auto-play media checkbox. It writes the new boolean under the
 * keys that the store derives from the all-channels object and the playMediaAuto table entry. It
 * then reads the setting back and sets the checkbox from that value.
 */
package app.channel;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.ui.fragment.ReadingPreferenceFragment2;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

public final class DefaultCheckBoxListener implements Preference.OnPreferenceChangeListener {
    public DefaultCheckBoxListener() {
        int i = ReadingPreferenceFragment2.DEFAULT_ZERO;
    }

    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object serializable) {
        // A CheckBoxPreference delivers its new value as a boxed Boolean.
        boolean booleanValue = ((Boolean) serializable).booleanValue();
        ChannelObj channelObj = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
        Object[] objArr = PrefDefaults.PrefTable.playMediaAuto;
        String[] keysForCurrentMode = PreferenceStore.getKeyList(channelObj, objArr);
        ((Boolean) objArr[2]).booleanValue();
        PreferenceStore.setBoolean(keysForCurrentMode, booleanValue);
        ((CheckBoxPreference) preference).setChecked(PreferenceStore.ChannelSettings.isPlayMediaAuto());
        // Returning true lets the preference framework accept the change as well.
        return true;
    }
}
