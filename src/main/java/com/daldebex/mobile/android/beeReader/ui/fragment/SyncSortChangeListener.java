package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.res.Resources;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

/**
 * Stores the chosen cache timeout and shows it in the {@link ListPreference}'s summary so the user can see their
 * preference at a glance.
 */
public final class SyncSortChangeListener implements Preference.OnPreferenceChangeListener {

    public final SyncPreferenceFragment2 fragment;

    public final Resources resources;

    public SyncSortChangeListener( final SyncPreferenceFragment2 _fragment, final Resources _resources ) {
        this.fragment = _fragment;
        this.resources = _resources;
    }

    /**
     * Stores the new value and alters the {@link Preference} item's summary and value.
     *
     * @param preference      The changed Preference.
     * @param newSortOrderValue The new value of the Preference.
     * @return True to update the state of the Preference with the new value.
     */
    @Override
    public final boolean onPreferenceChange( final Preference preference, final Object newSortOrderValue ) {
        final BasePreferenceFragment2 _fragment = this.fragment;
        final ChannelObj channel = _fragment.channel;
        // ListPreference entry values are strings, so the new value is parsed. A non-numeric
        // string throws NumberFormatException.
        final int sortOrder = Integer.parseInt( (String) newSortOrderValue );
        PreferenceStore.setInt( PreferenceStore.getKeyList( channel, PrefDefaults.PrefTable.cacheLimitPerFeed ), sortOrder );
        // The summary and value shown come from the timeout read back through CacheSettings, not
        // from the parsed input.
        final int timeoutSeconds = PreferenceStore.CacheSettings.getCacheLimitPerFeed( _fragment.channel );
        final ListPreference listPreference = ( ListPreference ) preference;
        listPreference.setSummary( SyncPreferenceFragment2.CacheSizeChannelLabels.cacheSizeChannelLabel( timeoutSeconds, resources ) );
        listPreference.setValue( Integer.toString( timeoutSeconds ) );
        // Returning true lets the caller then apply newSortOrderValue as the preference's value,
        // after the value set above.
        return true;

    }
}
