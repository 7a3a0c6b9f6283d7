/*
 * Stores the alarms chosen in a multi-select preference as one integer bit mask under the keys
 * that PreferenceStore derives from all channels. It then reads the stored mask back and rebuilds
 * the preference's summary and selected values from it. It returns true, so the change is
 * accepted.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.res.Resources;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.AppHelper;

import java.io.Serializable;
import java.util.Set;

public final class MultiSelectPreferenceListener implements Preference.OnPreferenceChangeListener {
	public final Resources resources;

	public MultiSelectPreferenceListener (final Resources resources) {
		super ();
		this .resources = resources;
		int defaultZero = SyncPreferenceFragment2 .DEFAULT_ZERO;
	}

	@Override
	public final boolean onPreferenceChange (
			final Preference preference
			, final Object newValue) {
		// combine the selected flags into one bit mask
		int doneAlarmValue = 0;
		// Each selected string must parse as an int and is OR-ed into the mask: {"1","4"} gives 5.
		// An empty set gives 0, and a non-numeric entry throws NumberFormatException.
		for (String value : (Set<String>) (Set) newValue) {
			doneAlarmValue |= Integer.parseInt (value);
		}
		final ChannelObj channels = ChannelObj .getAllChannels ( AppHelper.AppContextHolder .appContext );
		final Object[] syncDoneAlarms = PrefDefaults .PrefTable .syncDoneAlarms;
		// One key per channel, built from the syncDoneAlarms table entry. The same mask is written
		// to every key.
		final String[] doneAlarmKeys = PreferenceStore .getKeyList ( channels, syncDoneAlarms );
		((Integer) syncDoneAlarms[2]).intValue ();
		PreferenceStore .setInt ( doneAlarmKeys, doneAlarmValue );

		// The summary and the checked values come from the stored mask rather than from newValue,
		// so the screen shows what was saved.
		final int doneAlarms = PreferenceStore .CacheSettings .getSyncDoneAlarms ();
		final MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) preference;
		multiSelectListPreference .setSummary( SyncPreferenceFragment2 .DoneAlarmLabels .doneAlarmsSummary ( doneAlarms, resources ) );
		multiSelectListPreference .setValues ( SyncPreferenceFragment2 .DoneAlarmLabels .doneAlarmsToValues ( doneAlarms ) );
		return true;
	}

}
