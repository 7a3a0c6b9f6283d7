/*
 * Handles the result of a document picker: on success with a returned uri, starts a channel import
 * of that document on a new thread, and otherwise logs a warning.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.analytics.AnalyticsLogger;
import androidx.documentfile.provider.DocumentFile;

public final class DocumentPickResultCallback implements androidx.activity.result.ActivityResultCallback {
	public final ChannelListFragment2 fragment;

	public DocumentPickResultCallback(ChannelListFragment2 fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onActivityResult(Object obj) {
		final androidx.activity.result.ActivityResult activityResultObj = (androidx.activity.result.ActivityResult)obj;
		// -1 is Activity.RESULT_OK; cancelled or failed picks do nothing at all.
		if (-1 == activityResultObj.getResultCode()) {
			// the result data holds the uri of the picked document
			final Intent resultData = activityResultObj.getData();
			// The data intent or its uri can be null even on success; that case logs a documentUri
			// warning.
			final Uri documentUri = resultData == null ? null : resultData.getData();
			final androidx.appcompat.app.AppCompatActivity hostActivity = (androidx.appcompat.app.AppCompatActivity) this.fragment.getActivity();
			final String message;
			if (null == hostActivity) {
				AnalyticsLogger.logWarn("hp2YB5CRCK9dxVh55AwkAQfz", "ChannelList", "getActivity", "hostActivity:null");
				message = "print:hostActivity:null:hp2YB5CRCK9dxVh55AwkAQfz";
			}
			else {
				if (null != documentUri) {
					final ChannelListHelper.ChannelImportTask importTask = new ChannelListHelper.ChannelImportTask(hostActivity, DocumentFile.fromSingleUri(hostActivity, documentUri));
					// The import runs on a plain new thread, and the early return skips the
					// warning below.
					new Thread( importTask ).start();
					return;
				}
				AnalyticsLogger.logWarn("CfumkT3Yg4V6zYNaa78cNARb", "ChannelList", "OnActivityResult", "documentUri:null");
				message = "print:documentUri:null:CfumkT3Yg4V6zYNaa78cNARb";
			}
			// Reached only when the host activity or the uri is missing.
			Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
		}
	}
}
