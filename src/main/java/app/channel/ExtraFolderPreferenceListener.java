/*
 * Handles a check box change by writing the new boolean under the keys built from the all-channels
 * record and the showItemThumbnail table entry. It then sets the check box from the stored
 * thumbnail setting rather than from the incoming value.
 */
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
public final class ExtraFolderPreferenceListener implements Preference.OnPreferenceChangeListener {
	public ExtraFolderPreferenceListener() {
	}
	@Override
	final public boolean onPreferenceChange(
		final Preference preference,
		final Object value
	) {
		// The value must be a Boolean, and a null or any other type throws here.
		final boolean extraFolder = ((Boolean)value).booleanValue();
		final ChannelObj conf = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
		final Object[] preferenceInfo = PrefDefaults.PrefTable.showItemThumbnail;
		final String[] keys = PreferenceStore.getKeyList(conf, preferenceInfo);
		((Boolean)preferenceInfo[2]).booleanValue();
		// update preference
		PreferenceStore.setBoolean(keys, extraFolder);
		((CheckBoxPreference)preference).setChecked(PreferenceStore.NumericSettings.isShowItemThumbnail());
		// Returning true lets the preference framework accept the change.
		return true;
	} // onPreferenceChange()
} // ExtraFolderPreferenceListener
