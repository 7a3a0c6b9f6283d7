/*
 * Opens the app's store listing from a dialog button. It first tries a market: URI for an
 * installed store app. On ActivityNotFoundException it reuses the same intent with a web store URL
 * that a browser can open. Only when both attempts fail is the error logged, and nothing is shown
 * to the user.
 */
package app.prefs.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.util.Constants;

import java.util.HashMap;

import app.analytics.AnalyticsLogger;
import app.analytics.ShareHelper;
import app.util.AppConstants;

public final class OpenMarketListener implements DialogInterface.OnClickListener {
    private final Context context;

    private final String logTag;

    public OpenMarketListener(Context context) {
        this.context = context;
        int dialogValue = Constants.DEFAULT_VALUE;
        this.logTag = "com.daldebex.mobile.android.beeReader.ui.activity.a".concat(".ButtonPositive");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = this.context;
        // The package name from ShareHelper becomes the id query parameter of both URIs.
        String packageName = ShareHelper.getAppPackageName(context);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            String marketUrl = "market://details?id=" + packageName;
            Uri marketUri = Uri.parse(marketUrl);
            intent.setData(marketUri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // no market app, fall back to the web store page
            try {
                String storeUrl = "https://play.google.com/store/apps/details?id=" + packageName;
                Uri storeUri = Uri.parse(storeUrl);
                // Only the data URI of the same ACTION_VIEW intent is replaced for the second
                // attempt.
                intent.setData(storeUri);
                context.startActivity(intent);
            } catch (ActivityNotFoundException retryEx) {
                String message = "GooglePlay not installed";
                AnalyticsLogger.logError("FXTm5D3R49Espr7eF8ePCD4Y", "SystemService", AnalyticsLogger.describeException(retryEx), message);
                HashMap hashMap = AppConstants.REGISTRY;
                String tag = this.logTag;
                Log.e(tag, androidx.datastore.preferences.protobuf.h_2.i(tag,
                        "error:GooglePlay not installed:FXTm5D3R49Espr7eF8ePCD4Y", "error:")
                        .append(AppConstants.describeThrowable(retryEx)).toString());
            }
        }
    }
}
