/*
 * Stores the online-reading choice of a list preference for the fragment's channel through
 * PreferenceStore.ChannelSettings. It then reads the setting back to set the summary and selected
 * value, and it always accepts the change.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.res.Resources;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.channel3.ChannelObj;
import app.prefs.PreferenceStore;

import java.io.Serializable;

/**
 * Preference change listener (ListPreference) that stores the chosen interval of the channel.
 *
 */

public final class ReadingModeListener implements Preference.OnPreferenceChangeListener {

	public final ReadingPreferenceFragment2 fragment;
	public final Resources resources;
	
	public ReadingModeListener(final ReadingPreferenceFragment2 fragment, final Resources resources){
		this.fragment = fragment;
		this.resources = resources;
	}
		
	@Override
	public final boolean onPreferenceChange(final Preference pref, final Object value){
		
		final ChannelObj channelObj = this.fragment.channel;

		// The chosen entry value must be a numeric string, or parseInt throws.
		PreferenceStore.ChannelSettings.setOnlineReading(Integer.parseInt((String) value), channelObj);

		final ListPreference modePref = (ListPreference) pref;
		// Summary and value are both taken from the stored setting rather than the raw selection,
		// so they show what was actually saved.
		final CharSequence _summary = ReadingPreferenceFragment2.OnlineReadingLabels.onlineReadingLabel(
				PreferenceStore.ChannelSettings.getOnlineReading(this.fragment.channel),
				this.resources);
		modePref.setSummary(_summary);
		modePref.setValue(Integer.toString(PreferenceStore.ChannelSettings.getOnlineReading(this.fragment.channel)));

		return true;
	}

}
