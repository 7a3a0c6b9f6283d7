/*
 * Reacts to a boolean preference toggle by mapping true to 2 and false to 1. It stores that number
 * under the settingsMode key and passes it to the fragment's updateChannelList. It then refreshes
 * the sync scheduler and always accepts the change.
 */
package app.channel;

import androidx.preference.Preference;

import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;
import com.daldebex.mobile.android.beeReader.ui.activity.PreferenceActivity2;
import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper;

public final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final com.daldebex.mobile.android.beeReader.ui.fragment.MasterPreferenceFragment fragment;

    public PreferenceChangeListener(com.daldebex.mobile.android.beeReader.ui.fragment.MasterPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        int runCount = -1;

        // Unboxing throws if newValue is null, and the cast fails if it is not a Boolean.
        if (true == (Boolean) newValue) {
            runCount = 2;
        } else {
            runCount = 1;
        }

        // the same preference key is written twice
        String[] keys = new String[2];
        Object[] runCountPref = PrefDefaults.PrefTable.settingsMode;
        // Both slots of keys receive element 0 of the settingsMode table entry.
        keys[1] = keys[0] = (String) runCountPref[0];
        PreferenceStore.setInt(keys, runCount);
        fragment.updateChannelList(runCount);

        PreferenceActivity2 context = (PreferenceActivity2) fragment.getActivity();
        SynchronizeRssForegroundServiceHelper.updateSyncScheduler(fragment.getContext());
        // Returning true lets the preference framework also persist newValue itself.
        return true;
    }
}
