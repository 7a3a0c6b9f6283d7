/*
 * Handles a dialog's positive button by opening a chooser of apps that can send mail. The message
 * is prefilled with the feedback recipient from resources and with a subject built from a format
 * string, the app name and the installed version. Each failure is logged through AnalyticsLogger
 * and Log rather than thrown. A missing PackageManager ends the click, a failed package lookup
 * only drops the subject, and a device with no mail app shows a long toast.
 */
package app.prefs.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.daldebex.mobile.android.beeReader.R;
import app.util.Constants;

import java.util.HashMap;
import java.util.Locale;

import app.analytics.AnalyticsLogger;
import app.analytics.ShareHelper;
import app.util.AppConstants;

public final class EmailFeedbackListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String logTag;

    public EmailFeedbackListener(Context context) {
        this.context = context;
        int dialogValue = Constants.DEFAULT_VALUE;
        this.logTag = "com.daldebex.mobile.android.beeReader.ui.activity.a".concat(".ButtonPositive");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = this.context;
        PackageManager packageManager = context.getPackageManager();
        String tag = this.logTag;
        // Without a PackageManager, the chooser is never built; the click only logs a warning and
        // returns.
        if (packageManager == null) {
            AnalyticsLogger.logWarn("9tCQxs3LQaFB6wFF3559DMeV", "SystemService", "PackageManager", "PackageManager:null");
            HashMap hashMap = AppConstants.REGISTRY;
            String message = "print:PackageManager:null:9tCQxs3LQaFB6wFF3559DMeV";
            Log.w(tag, message);
            return;
        }
        // EXTRA_EMAIL expects a String array, here holding the single address from resources.
        String[] recipients = {context.getString(R.string.application_emailTo)};
        String subjectTemplate = context.getString(R.string.text_feedbackSubject);
        String subject;
        try {
            // The template is filled with the app name, then versionName, under Locale.ENGLISH, so
            // locale-sensitive formatting does not change with the device language.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            subject = String.format(Locale.ENGLISH, subjectTemplate, context.getString(R.string.application_name), packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            String exMessage = AnalyticsLogger.describeException(e);
            String compositeMessage = context.getPackageName() + " not installed";
            String finalMessage = androidx.activity.i_2.u("JkdJqSyQXH9Che4Pw66kwTLX", "SystemService", exMessage, compositeMessage, "error:", compositeMessage, ":JkdJqSyQXH9Che4Pw66kwTLX");
            HashMap hashMap = AppConstants.REGISTRY;
            Log.e(tag, androidx.datastore.preferences.protobuf.h_2.i(tag, finalMessage, "error:").append(AppConstants.describeThrowable(e)).toString());
            // An empty subject is the fallback; the isEmpty check below then leaves EXTRA_SUBJECT
            // off the intent instead of sending a blank one.
            subject = "";
        }
        String cachedCountry = ShareHelper.cachedCountryCode;

        // ACTION_SENDTO with a bare mailto: URI matches only mail handlers; the recipients travel
        // in EXTRA_EMAIL rather than in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        Uri mailToUri = Uri.parse("mailto:");
        intent.setData(mailToUri);
        // NEW_TASK is required when startActivity is called from a context that is not an
        // Activity, which would otherwise throw.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);

        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        String body = "";
        if (!TextUtils.isEmpty(body)) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }

        CharSequence chooserTitle = context.getText(R.string.text_sendMailVia);
        // The chooser shows the matching mail apps under the text_sendMailVia title.
        Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
        try {
            context.startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            String exMessage = AnalyticsLogger.describeException(e);
            String message = "found no email client installed on device";
            String result = "Z2Ls543Zpnu2aEW3VVxwHDmF";
            AnalyticsLogger.logError(result, "SystemResource", exMessage, message);
            HashMap hashMap = AppConstants.REGISTRY;
            Log.e("i3.a", androidx.datastore.preferences.protobuf.h_2.i("i3.a",
                    "error:found no email client installed on device:Z2Ls543Zpnu2aEW3VVxwHDmF", "error:")
                    .append(AppConstants.describeThrowable(e)).toString());

            Toast.makeText(context, context.getString(R.string.message_error_emailClientNotInstalled), Toast.LENGTH_LONG).show();
        }
    }
}
