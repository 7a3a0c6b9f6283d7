/*
 * Preference change handler for the channel sort order list. It parses the selected entry value as
 * an int and stores it under the keys derived from the all-channels object and the sortChannelsBy
 * entry. It then reads the stored order back and shows it as both the list's value and its
 * summary.
 */
package app.channel;

import android.content.res.Resources;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.ReadingPreferenceFragment2;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

public final class SortOrderChangeListener implements Preference.OnPreferenceChangeListener {
    public final Resources resources;

    public SortOrderChangeListener(Resources resources) {
        this.resources = resources;
        int i = ReadingPreferenceFragment2.DEFAULT_ZERO;
    }

    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object serializable) {
        // List entries arrive as strings, and a non-numeric value throws NumberFormatException
        // here.
        int parseInt = Integer.parseInt((String) serializable);
        ChannelObj channelObj = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
        Object[] objArr = PrefDefaults.PrefTable.sortChannelsBy;
        String[] keysForCurrentMode = PreferenceStore.getKeyList(channelObj, objArr);
        ((Integer) objArr[2]).intValue();
        PreferenceStore.setInt(keysForCurrentMode, parseInt);
        int updateCount = PreferenceStore.ChannelSettings.getSortChannelsBy();
        final ListPreference listPreference = (ListPreference) preference;
        // A stored 1 or 2 maps to the first or second option label; any other value, such as 0,
        // gives an empty summary.
        listPreference.setSummary(updateCount != 1 ? updateCount != 2 ? "" : this.resources.getText(R.string.settings_reading_sortChannelsBy_option2) : this.resources.getText(R.string.settings_reading_sortChannelsBy_option1));
        // The selection is set from the read-back number, so 2 becomes "2" and the list matches
        // what is stored.
        listPreference.setValue(Integer.toString(updateCount));
        return true;
    }
}
