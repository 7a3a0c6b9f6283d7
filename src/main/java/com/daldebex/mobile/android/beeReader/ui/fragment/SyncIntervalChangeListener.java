/*
 * Handles a change to a channel's sync-interval list preference. It parses the chosen value as
 * minutes and stores it where the current settings mode and channel type allow. It then re-reads
 * the stored interval to refresh the preference's summary and value, moves the channel's
 * last-update time, and asks the sync scheduler to update. Unsupported mode and type combinations
 * are logged and thrown before anything is stored.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.content.res.Resources;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.util.AppConstants;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;
import app.channel2.ChannelStore;

import java.io.Serializable;
import java.util.Calendar;

public final class SyncIntervalChangeListener implements Preference.OnPreferenceChangeListener {

	public final SyncPreferenceFragment2 fragment;
	public final Resources resources;
	public final Context context;

	public SyncIntervalChangeListener(SyncPreferenceFragment2 fragment, Resources resources, Context context) {
		this.fragment = fragment;
		this.resources = resources;
		this.context = context;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object serializable) {
		// Only settings modes 1 and 2 are handled; anything else throws.
		int currentSettingsMode = PreferenceStore.SyncState.getRunCount();
		// The old interval is read before the write, because the last-update shift below needs
		// both the old and new values.
		int cachedQuota = PreferenceStore.CacheSettings.getSyncInterval(currentSettingsMode, this.fragment.channel);
		// The new value must be a decimal string; anything else makes parseInt throw
		// NumberFormatException.
		int interval = Integer.parseInt((String) serializable);
		int channelType = this.fragment.channel.channelType;
		// In mode 2, type 32 saves through ChannelStore.saveStatus and type 16 writes the
		// preference keys. Types 1 and 256 are rejected, and unknown types throw.
		if (2 == currentSettingsMode) {
			if (32 == channelType) {
				ChannelStore.saveStatus(this.fragment.channel.id, 258L, interval);
			} else if (16 == channelType) {
				Object[] options = PrefDefaults.PrefTable.syncInterval;
				String[] keys = PreferenceStore.getKeyList(currentSettingsMode, this.fragment.channel, options);
				((Integer) options[2]).intValue();
				PreferenceStore.setInt(keys, interval);
			} else if (1 == channelType || 256 == channelType) {
				String message = PrefDefaults.PrefTable.syncInterval[0] + " is not allowed for " + AppConstants.describe(this.fragment.channel);
				AnalyticsLogger.logError("WnhS9jYmvjRUrY9gxTJCQQ3s", "UnsupportedOperation", "PreferenceObj", message);
				throw new UnsupportedOperationException(message.concat(" at WnhS9jYmvjRUrY9gxTJCQQ3s"));
			} else {
				String message = "unknown channel type (" + channelType + ")";
				AnalyticsLogger.logError("ZDpyNQcVpTXAwFARB8WcGY65", "UnsupportedOperation", "LabelChannelObj", message);
				throw new UnsupportedOperationException(message.concat(" at ZDpyNQcVpTXAwFARB8WcGY65"));
			}
		} else if (1 == currentSettingsMode) {
			if (16 == channelType) {
				Object[] options = PrefDefaults.PrefTable.syncInterval;
				String[] keys = PreferenceStore.getKeyList(currentSettingsMode, this.fragment.channel, options);
				((Integer) options[2]).intValue();
				PreferenceStore.setInt(keys, interval);
			} else if (1 == channelType || 32 == channelType || 256 == channelType) {
				String message = PrefDefaults.PrefTable.syncInterval[0] + " is not allowed for " + AppConstants.describe(this.fragment.channel);
				AnalyticsLogger.logError("Dsv4KtpWWRpfYnuHtQxeDSB2", "IllegalState", "PreferenceObj", message);
				throw new IllegalStateException(message.concat(" at Dsv4KtpWWRpfYnuHtQxeDSB2"));
			} else {
				String message = "unknown channel type (" + channelType + ")";
				AnalyticsLogger.logError("Ff8WYfkzj9B84qZrDEVKAUXD", "UnsupportedOperation", "LabelChannelObj", message);
				throw new UnsupportedOperationException(message.concat(" at Ff8WYfkzj9B84qZrDEVKAUXD"));
			}
		} else {
			String message = "unknown settings mode (" + currentSettingsMode + ")";
			AnalyticsLogger.logError("4mc6At2nTkJyDnTb2hTZvzVj", "UnsupportedOperation", "PreferenceObj", message);
			throw new UnsupportedOperationException(message.concat(" at 4mc6At2nTkJyDnTb2hTZvzVj"));
		}
		// The interval is re-read after the write, so the summary and list value show what was
		// actually stored.
		int updatedQuota = PreferenceStore.CacheSettings.getSyncInterval(currentSettingsMode, this.fragment.channel);
		ListPreference listPreference = (ListPreference) preference;
		listPreference.setSummary(SyncPreferenceFragment2.IntervalLabels.intervalLabel(this.resources, updatedQuota, this.fragment.channel));
		listPreference.setValue(Integer.toString(updatedQuota));
		// An interval of -1 clears the last-update time instead of scheduling one.
		if (-1 == updatedQuota) {
			PreferenceStore.CacheSettings.setLastUpdate(currentSettingsMode, this.fragment.channel, null);
		} else {
			Calendar updatedLastUpdate;
			updatedLastUpdate = PreferenceStore.CacheSettings.getLastUpdate(currentSettingsMode, this.fragment.channel);
			// With a known old interval and time, the time moves by the difference. Example: old
			// 60, new 30 and 12:00 stored give 11:30. Otherwise the time is now in UTC plus the
			// new interval.
			if ((-1 != cachedQuota) && (null != updatedLastUpdate)) {
				// shift the scheduled update by the change of the interval
				updatedLastUpdate.add(Calendar.MINUTE, -cachedQuota + updatedQuota);
			} else {
				updatedLastUpdate = DateUtils2.getUtcCalendar();
				updatedLastUpdate.add(Calendar.MINUTE, updatedQuota);
			}
			PreferenceStore.CacheSettings.setLastUpdate(currentSettingsMode, this.fragment.channel, updatedLastUpdate);
		}
		SynchronizeRssForegroundServiceHelper.updateSyncScheduler(this.context);
		// Returning true lets the preference keep the new value.
		return true;
	}

}
