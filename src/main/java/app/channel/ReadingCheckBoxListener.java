/*
 * Preference change handler for the mark-as-read-on-scroll checkbox, scoped to the channel held by
 * the owning reading preference fragment. It stores the new boolean under the keys derived from
 * that channel and the markAsReadOnScroll table entry. It then sets the checkbox from the value
 * read back for the same channel.
 */
package app.channel;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.daldebex.mobile.android.beeReader.ui.fragment.ReadingPreferenceFragment2;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

public final class ReadingCheckBoxListener implements Preference.OnPreferenceChangeListener {
    public final ReadingPreferenceFragment2 fragment;

    public ReadingCheckBoxListener(ReadingPreferenceFragment2 readingPreferenceFragment) {
        this.fragment = readingPreferenceFragment;
        int i = ReadingPreferenceFragment2.DEFAULT_ZERO;
    }

    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object serializable) {
        ReadingPreferenceFragment2 readingPreferenceFragment = this.fragment;
        // The channel is read when the change happens, not at construction, so it follows
        // whichever channel the fragment holds at that moment.
        ChannelObj channelObj = readingPreferenceFragment.channel;
        boolean booleanValue = ((Boolean) serializable).booleanValue();
        Object[] objArr = PrefDefaults.PrefTable.markAsReadOnScroll;
        String[] keysForCurrentMode = PreferenceStore.getKeyList(channelObj, objArr);
        ((Boolean) objArr[2]).booleanValue();
        PreferenceStore.setBoolean(keysForCurrentMode, booleanValue);
        ((CheckBoxPreference) preference).setChecked(PreferenceStore.ChannelSettings.isMarkAsReadOnScroll(readingPreferenceFragment.channel));
        return true;
    }
}
