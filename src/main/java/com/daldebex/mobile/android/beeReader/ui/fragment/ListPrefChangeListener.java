/*
 * Handles a change of the font-scale list preference by parsing the chosen entry and writing it
 * under the keys PreferenceStore.getKeyList derives for the all-channels object and the
 * generalFontScale table entry. The stored value is then read back to set the summary and the
 * list's selected value.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;

import com.daldebex.mobile.android.beeReader.AppHelper;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import java.io.Serializable;

public final class ListPrefChangeListener implements androidx.preference.Preference.OnPreferenceChangeListener {

	public final Context context;

	public ListPrefChangeListener(Context context) {
		int initialValue = LookAndFeelPreferenceFragment2.INITIAL_VALUE;

		this.context = context;
	}

	@Override
	public boolean onPreferenceChange(androidx.preference.Preference preference, Object newValue) {
		// newValue must be a String holding an integer; anything else throws before anything is
		// stored.
		int value = Integer.parseInt((String) newValue);

		// update preferences.
		ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
		Object[] pref = PrefDefaults.PrefTable.generalFontScale;
		String[] keys = PreferenceStore.getKeyList(channel, pref);
		// checks that the third entry is an Integer.
		((Integer) pref[2]).intValue();
		PreferenceStore.setInt(keys, value);

		// updated summary.
		value = PreferenceStore.NumericSettings.getGeneralFontScale();
		// Summary and selection use the value read back from PreferenceStore, not the parsed
		// input.
		CharSequence summary = LookAndFeelPreferenceFragment2.FontScaleLabels.fontScaleLabel(this.context, value);
		androidx.preference.ListPreference list_pref = (androidx.preference.ListPreference) preference;

		list_pref.setSummary(summary);
		list_pref.setValue(Integer.toString(value));

		return true;
	}

}
