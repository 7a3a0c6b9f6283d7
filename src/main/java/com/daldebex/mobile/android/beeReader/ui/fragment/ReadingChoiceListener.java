/*
 * Stores the sort-order choice of a list preference for the fragment's channel. It parses the
 * chosen string, writes it under keys built from the channel and PrefTable.sortItemsBy, then reads
 * it back and uses the stored number for the preference's summary and value.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.res.Resources;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults.PrefTable;
import app.prefs.PreferenceStore;

import java.io.Serializable;

/**
 * Preference change listener for the "sort by" setting(ListPreference).
 *
 */

public final class ReadingChoiceListener implements Preference.OnPreferenceChangeListener {

	public final ReadingPreferenceFragment2 fragment;
	public final Resources resources;
	
	public ReadingChoiceListener(final ReadingPreferenceFragment2 fragment, final Resources resources){
		this.fragment = fragment;
		this.resources = resources;
	}
		
	@Override
	public final boolean onPreferenceChange(final Preference pref, final Object value){
		
			final ChannelObj channelObj = this.fragment.channel;

			// The entry value must be a numeric string, or parsing throws.
			final int _selectedValue = Integer.parseInt((String) value);
			final Object[] _sortItemsBy = PrefTable.sortItemsBy;
			final String[] _keys = PreferenceStore.getKeyList(channelObj, _sortItemsBy);
			((Integer) _sortItemsBy[2]).intValue();
			PreferenceStore.setInt(
					_keys,
					_selectedValue);

			final String[] _keys2 = PreferenceStore.getKeyList(this.fragment.channel, _sortItemsBy);
			// Element 2 of sortItemsBy is passed as the Integer fallback when the keys hold no
			// value.
			final int currentValue = PreferenceStore.getInt((Integer) _sortItemsBy[2], _keys2);

			final ListPreference choicePref = (ListPreference) pref;
			final CharSequence _summary = ReadingPreferenceFragment2.SortItemsLabels.sortItemsLabel(currentValue, this.resources);
			choicePref.setSummary(_summary);
			// The value is set from the stored integer, so the selection matches what was
			// persisted.
			choicePref.setValue(Integer.toString(currentValue));
			
		return true;
	}

}
