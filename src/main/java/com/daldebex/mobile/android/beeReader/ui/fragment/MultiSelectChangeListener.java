/*
 * Handles a change to a multi-select preference by folding the chosen string values into one
 * integer mode with bitwise OR and storing it for the fragment's channel through PreferenceStore.
 * It then reads the stored mode back and sets the preference's summary and selected values from
 * that stored mode, using ReadingPreferenceFragment2.MarkedAsLabels.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import app.channel3.ChannelObj;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.R;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

public final class MultiSelectChangeListener implements Preference.OnPreferenceChangeListener {

	public final Context context;
	public final ReadingPreferenceFragment2 fragment;
	public final Resources resources;

	public MultiSelectChangeListener(final Context context, final ReadingPreferenceFragment2 fragment, final Resources resources){
		this.context = context;
		this.fragment = fragment;
		this.resources = resources;
	}

	@Override
	public final boolean onPreferenceChange(final Preference pref, final Object values){

		boolean ret = false;

		// An empty selection shows a warning toast and returns false, so the change is rejected.
		if(((Set) values).size() == 0){
			final Toast message = Toast.makeText(
					this.context,
					R.string.message_warning_disallowEmptySelection,
					Toast.LENGTH_SHORT );
			message.show();
		} else{

			// the selected values are bit flags combined into one mode
			int newMode = 0;
			Set<String> _set = (Set<String>) values;
			Iterator<String> _values = _set.iterator();
			while(_values.hasNext()){
				final String _tmp = _values.next();
				// Each value must parse as an integer, or NumberFormatException is thrown. For
				// example, {"1","4"} gives 1|4 = 5.
				newMode |= Integer.parseInt(_tmp);
			}

			// A selection whose values OR to 0, such as only "0", is rejected without a toast.
			if(newMode > 0){
				final ChannelObj _channelObj = this.fragment.channel;
				PreferenceStore.ChannelSettings.applyMode(
						this.context, PreferenceStore.SyncState.getRunCount(),
						_channelObj,
						newMode );

				// summary

				final int currentMode = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(this.fragment.channel);
				final MultiSelectListPreference _myPref = (MultiSelectListPreference)pref;
				_myPref.setSummary(ReadingPreferenceFragment2.MarkedAsLabels.markedLabel(currentMode, this.resources));

				// current value(s)
				
				_myPref.setValues(ReadingPreferenceFragment2.MarkedAsLabels.markedValues(
						currentMode ));

				ret = true;
			}
		}

		// True only when a positive mode was stored.
		return ret;
	}
}
