package app.channel;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.ui.fragment.LookAndFeelPreferenceFragment2;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import java.io.Serializable;

/**
 * stores the changed check box value and refreshes the check box from the stored preference.
 */
public final class ListStyleChangeListener implements Preference.d_2 {
	public ListStyleChangeListener() {
		// reads the fragment's static state
		final int state = LookAndFeelPreferenceFragment2.state;
	}
	@Override
	final public boolean a(
		final Preference preference,
		final Serializable value
	) {
		// The value must be a Boolean, or the cast throws.
		final boolean isDarkMode = ((Boolean)value).booleanValue();
		final ChannelObj conf = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
		final Object[] preferenceInfo = PrefDefaults.PrefTable.nightMode;
		// The keys are derived from the all-channels record and the nightMode table entry; every
		// key returned is written.
		final String[] keys = PreferenceStore.keysForCurrentMode(conf, preferenceInfo);
		((Boolean)preferenceInfo[2]).booleanValue();
		PreferenceStore.setBoolean(keys, isDarkMode);
		((CheckBoxPreference)preference).I(PreferenceStore.NumericSettings.isNightMode());
		return true;
	}
} // ListStyleChangeListener
