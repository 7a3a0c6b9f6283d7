package app.channel;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.daldebex.mobile.android.beeReader.AppHelper;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

/**
 * stores the changed check box value and refreshes the check box from the stored preference.
 */
public final class ListStyleChangeListener implements Preference.OnPreferenceChangeListener {
	public ListStyleChangeListener() {
	}
	@Override
	final public boolean onPreferenceChange(
		final Preference preference,
		final Object value
	) {
		// The value must be a Boolean, or the cast throws.
		final boolean isDarkMode = ((Boolean)value).booleanValue();
		final ChannelObj conf = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
		final Object[] preferenceInfo = PrefDefaults.PrefTable.showSyncResult;
		// The keys are derived from the all-channels record and the showSyncResult table entry; every
		// key returned is written.
		final String[] keys = PreferenceStore.getKeyList(conf, preferenceInfo);
		((Boolean)preferenceInfo[2]).booleanValue();
		PreferenceStore.setBoolean(keys, isDarkMode);
		((CheckBoxPreference)preference).setChecked(PreferenceStore.NumericSettings.isShowSyncResult());
		return true;
	}
} // ListStyleChangeListener
