/*
 * Handles a change of the navigation-controls multi-select preference by OR-ing the selected entry
 * strings into one bit mask and storing it under keys derived for the all-channels object. An
 * empty selection shows a warning toast and is rejected. Otherwise the stored mask is read back to
 * refresh the summary and the selected values.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import java.io.Serializable;
import java.util.Set;

public final class MultiPrefChangeListener implements androidx.preference.Preference.OnPreferenceChangeListener {

	public final Context context;

	public MultiPrefChangeListener(Context context) {
		int initialValue = LookAndFeelPreferenceFragment2.INITIAL_VALUE;

		this.context = context;
	}

	@Override
	public boolean onPreferenceChange(androidx.preference.Preference preference, Object newval) {
		// newval must be a Set of integer strings; the unchecked cast and parseInt below throw
		// otherwise.
		Set<String> vals = (Set) newval;
		boolean has_value = false;

		// disallow zero selections.
		if (vals.size() == 0) {
			android.widget.Toast.makeText(this.context, R.string.message_warning_disallowEmptySelection, android.widget.Toast.LENGTH_SHORT).show();
		}
		else {
			int value = 0;

			for (String i : vals) {
				// For example "1" and "4" give 1 | 4 = 5; entries sharing bits, such as "1" and
				// "3", give 3.
				value |= Integer.parseInt(i);
			}

			// A mask of 0 (only "0" selected) is rejected without a toast, leaving has_value
			// false.
			if (value > 0) {
				has_value = true;

				// update preferences.
				ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
				Object[] pref = PrefDefaults.PrefTable.navigationControls;
				String[] keys = PreferenceStore.getKeyList(channel, pref);
				// checks that the third entry is an Integer.
				((Integer) pref[2]).intValue();
				PreferenceStore.setInt(keys, value);

				// updated summary.
				value = PreferenceStore.NumericSettings.getNavigationControls();
				CharSequence summary = LookAndFeelPreferenceFragment2.NavigationControlLabels.navigationControlSummary(this.context, value);
				androidx.preference.MultiSelectListPreference multi_pref = (androidx.preference.MultiSelectListPreference) preference;

				multi_pref.setSummary(summary);
				multi_pref.setValues(LookAndFeelPreferenceFragment2.NavigationControlLabels.navigationControlValues(value));
			}
		}

		// Returning false keeps the preference's previous values.
		return has_value;
	}

}
