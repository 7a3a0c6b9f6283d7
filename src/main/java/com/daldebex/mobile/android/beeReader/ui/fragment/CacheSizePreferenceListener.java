/*
 * Applies a new cache-size choice from a preference screen. The incoming value is a whole number
 * of megabytes and is stored as bytes; only when it differs from the stored size does the code
 * refresh the summary, rebuild the disk cache and HTTP client in WebResourceHelper so they use the
 * new limit, and log a debug event. The listener returns true in both cases, so the preference
 * keeps the new value.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.res.Resources;

import androidx.preference.Preference;

import app.analytics.AnalyticsLogger;
import app.prefs.PreferenceStore;
import web.resource.WebResourceHelper;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.BeeReader;

import java.io.Serializable;
import java.util.Locale;

public final class CacheSizePreferenceListener implements Preference.OnPreferenceChangeListener {
	
	public final Resources resources;

	public CacheSizePreferenceListener (final Resources resources) {
		super ();
		this .resources = resources;
	}

	@Override
	public final boolean onPreferenceChange (
			final Preference preference
			, final Object newValue) {
		int mbSize;
		// newValue must be an Integer. The megabyte count is widened by 1024L before the
		// multiplication, so 2048 MB becomes 2,147,483,648 bytes without int overflow.
		final long bytesSize = (mbSize = (Integer) newValue) * 1024L * 1024;
		if (PreferenceStore .CacheSettings .getCacheSize () != bytesSize) {
			PreferenceStore .CacheSettings .setCacheSize (mbSize * 1024L * 1024);
			// The summary is built from the size read back from the store, not from the local
			// value.
			final long cacheSize = PreferenceStore .CacheSettings.getCacheSize ();
			preference .setSummary( SyncPreferenceFragment2 .FolderSizeLabels .folderSizeSummary (resources, cacheSize) );
			final String acceptLanguage = WebResourceHelper .acceptLanguage;

			// rebuild the cache objects so that the new size is used
			WebResourceHelper.diskCache = WebResourceHelper.createDiskCache (BeeReader.instance.getCacheDir ());
			WebResourceHelper .httpClient = 
							WebResourceHelper .buildHttpClient ( AppHelper.AppContextHolder .appContext );

			// The logged figure divides the stored bytes back into megabytes, and %,d groups the
			// digits, so 2048 MB is shown as "2,048M".
			AnalyticsLogger .logDebug ("SE83gsmBjzQ8Xr9XUUbTqhhg", "Sdcard0Storage"
					, "OfflineHttpSize", String .format(Locale.ENGLISH, "SDCARD is reserved %,dM for cache", cacheSize / (1024 * 1024)));
		}
		return true;
	}

}
