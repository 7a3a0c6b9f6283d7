package app.channel;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.daldebex.mobile.android.beeReader.AppHelper;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

/**
 * Stores the volume-key navigation setting whenever its check box changes.
 */
public final class CheckBoxPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	public CheckBoxPreferenceChangeListener() {
	}

	/**
	 * Callback method called as soon as a change occurs.
	 * 
	 * @param preference
	 *            The changed preference.
	 * @param newValue
	 *            This parameter will reflect the value of the new preference.
	 */
	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// newValue must be a non-null Boolean; anything else throws while casting or unboxing.
		final boolean value = (Boolean) newValue;

		/*
		 * Store the preference value.
		 */
		final ChannelObj allChannels = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
		final Object[] prefDefault = PrefDefaults.PrefTable.useVolumeKey4Navigation;
		final String[] keys = PreferenceStore.getKeyList(allChannels, prefDefault);
		((Boolean) prefDefault[2]).booleanValue();
		PreferenceStore.setBoolean(keys, value);

		/*
		 * Update the check box from the stored setting.
		 */
		((CheckBoxPreference) preference).setChecked(
				PreferenceStore.NumericSettings.isUseVolumeKey4Navigation());

		// Always returns true, after the value has been stored.
		return true;
	}
}
