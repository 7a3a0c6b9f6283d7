/*
 * Handles a change to the total cache-limit list preference. The chosen entry is parsed as an
 * integer and written to the key list built from all channels and the cache-limit default entry.
 * The limit is then read back and shown as the preference's summary and value.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.res.Resources;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.io.Serializable;

import com.daldebex.mobile.android.beeReader.AppHelper;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

/**
 * stores the selected list option and updates the preference summary
 *
 */
public final class ListPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
		
	public final Resources resources;
	
	public ListPreferenceChangeListener(final Resources resources) {
		this.resources = resources;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference,
			final Object newValue) {

		// get selected option
		final int selectedOption = Integer.parseInt((String) newValue);
		
		// Entry values must be decimal integer strings, because parseInt throws on anything else.
		final ChannelObj channelList = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
		final Object[] cacheLimitInTotal = PrefDefaults.PrefTable.cacheLimitInTotal;
		final String[] cfg = PreferenceStore.getKeyList(channelList,
				cacheLimitInTotal);
		
		// set cache size accordingly
		PreferenceStore.setInt(cfg, selectedOption);
		
		// The limit is read back from the store instead of reusing selectedOption, so the summary
		// and the list value both show what was actually stored.
		final int cacheSize = PreferenceStore.CacheSettings.getCacheLimitInTotal();
		final ListPreference listPreference = (ListPreference) preference;
		listPreference.setSummary(SyncPreferenceFragment2.CacheSizeTotalLabels.cacheSizeTotalLabel(cacheSize,
				this.resources));
		listPreference.setValue(Integer.toString(cacheSize));
		
		// Returning true lets the preference accept and keep the new value.
		return true;
	}
}
