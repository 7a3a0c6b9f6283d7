package app.channel;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.ui.fragment.ReadingPreferenceFragment2;

import java.io.Serializable;

/**
 *  Change listener for a reading checkbox preference.
 */
public final class ReadingToggleListener implements Preference.d_2 {

    public ReadingToggleListener() {
        final int PREFTOGGLE = ReadingPreferenceFragment2.DEFAULT_ZERO;
    }

    @Override
    public final boolean a(Preference preference, final Serializable newValueRaw) {
        boolean newValue            = (boolean)((Boolean)newValueRaw);
        // Reads settings from getAllChannels with the application context, not from a fragment's
        // channel.
        ChannelObj settings         = (ChannelObj)ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
        Object[] defaultValue       = PrefDefaults.PrefTable.swipeToDelete;

        String atoms[] = PreferenceStore.keysForCurrentMode(settings, defaultValue);
        ((Boolean) defaultValue[2]).booleanValue();
        // Stores newValue under the current mode's swipeToDelete keys, then sets the checkbox from
        // isLowDataEnabled rather than from newValue.
        PreferenceStore.setBoolean(atoms, newValue);

        CheckBoxPreference newPreference = (CheckBoxPreference)preference;
        newPreference.I(PreferenceStore.ChannelSettings.isLowDataEnabled());

        return true;
    }
}
