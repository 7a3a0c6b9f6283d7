/*
 * Holds static helpers behind the app's share and system actions. The share methods build a
 * plain-text ACTION_SEND intent pinned to one package, check through canHandleIntent that the
 * package can take it, then open a chooser and report the outcome in a Result. The handle...Url
 * methods read a URL's path and query, decode the share parameters, pass them to one of those
 * share methods, and show the Result's message as a toast when sharing fails. Other helpers cover
 * permission requests, the settings and browser shortcuts, cursor closing, country lookup,
 * selector drawables and an alarm-driven restart. The only shared state is the country code cache,
 * which getCountryCode fills once it gets a telephony service.
 */
package app.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.Toast;

import androidx.activity.i_2;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.datastore.preferences.protobuf.h_2;

import app.channel3.Result;
import app.util.AppConstants;
import app.util.ResourceUtils;

import com.daldebex.mobile.android.beeReader.BeeReader;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so callers use the helpers directly, with no instance state between
 * calls.
 */
public final class ShareHelper
{
    // cached country code
    public static String cachedCountryCode;

    /**
     * Shares a title and message to the one package set on the intent. The returned Result has
     * value and enabled true only when the chooser started; in every other case message holds a
     * localized "not installed" text for the caller to show.
     */
    public static Result shareToTumblr
    ( MainActivity2 p_activity
    , String p_title
    , String p_message
    )
    {
        // Built with two false arguments; value and enabled become true only after startActivity
        // returns without throwing, so any early exit leaves them false.
        Result result = new Result<>(false,false);

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // NEW_TASK lets the target start in its own task. RESET_TASK_IF_NEEDED makes it start as
        // the front of that task when an existing task is brought forward.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        sharingIntent.setType("text/plain");
        // A null or empty title leaves EXTRA_SUBJECT out entirely, so the target never gets an
        // empty subject.
        if(false == TextUtils.isEmpty(p_title)) {
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, p_title);
        }
        sharingIntent.putExtra(Intent.EXTRA_TEXT, p_message);
        // Pinning the package keeps resolution, and so the chooser, limited to activities of that
        // package.
        sharingIntent.setPackage("com.tumblr");
        // Checking with the package manager first means a missing package is reported through the
        // Result message and not as an exception from startActivity.
        if(true == canHandleIntent(p_activity, sharingIntent)) {
            CharSequence chooserTitle
                    = p_activity.getText(R.string.text_shareVia);
            try {
                // The chooser is created from the pinned intent, so at most that package's
                // matching activities are offered, under the localized "share via" title.
                p_activity.startActivity(Intent.createChooser(sharingIntent
                        , chooserTitle));

                result.value = true;
                result.enabled = true;
            }catch (ActivityNotFoundException ex) {
                // startActivity can still throw when the resolved activity disappears between the
                // check and the launch; the error goes to analytics and logcat, and value and
                // enabled stay false.
                AnalyticsLogger.logError("cxRkRJ8RYLSnHtdvV2rwv8mW"
                        ,"SystemResource"
                        ,AnalyticsLogger.describeException(ex)
                        ,"failed to share to Tumblr"
                );
                Log.e("i3.a", h_2.i("i3.a", "error:failed to share to Tumblr:cxRkRJ8RYLSnHtdvV2rwv8mW", "error:")
                        .append(AppConstants.getStackTraceString(ex)).toString()
                );
            }
        }
        // Covers both the no-handler branch and the exception branch, so the caller gets the same
        // localized message either way.
        if(false == result.enabled) {
            result.message = p_activity.getString(R.string.message_error_tumblrNotInstalled);
        }
        return result;
    }

    /**
     * Same flow as the other package-pinned share methods, but it takes a single message with no
     * subject; the URL handlers build that message as title, a space, then the link.
     */
    public static Result shareToTwitter
    ( MainActivity2 p_activity
    , String p_message
    )
    {
        // value and enabled are set true only after the chooser starts.
        Result result = new Result<>(false,false);

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, p_message);
        sharingIntent.setPackage("com.twitter.android");
        // When no activity in the package matches, the chooser is skipped and only the
        // not-installed message is set.
        if(true == canHandleIntent(p_activity, sharingIntent)) {
            CharSequence chooserTitle
                    = p_activity.getText(R.string.text_shareVia);
            try {
                p_activity.startActivity(Intent.createChooser(sharingIntent
                        , chooserTitle));

                result.value = true;
                result.enabled = true;
            }catch (ActivityNotFoundException ex) {
                AnalyticsLogger.logError("B2RskDF2cEm6LQz79DTaYK8H"
                        ,"SystemResource"
                        ,AnalyticsLogger.describeException(ex)
                        ,"failed to share to Twitter"
                );
                Log.e("i3.a", h_2.i("i3.a", "error:failed to share to Twitter:B2RskDF2cEm6LQz79DTaYK8H", "error:")
                        .append(AppConstants.getStackTraceString(ex)).toString()
                );
            }
        }
        if(false == result.enabled) {
            result.message = p_activity.getString(R.string.message_error_twitterNotInstalled);
        }
        return result;
    }

    /**
     * Same flow as the title-and-message share method: the title becomes EXTRA_SUBJECT only when
     * it is non-empty, and the message always becomes EXTRA_TEXT.
     */
    public static Result shareToWeChat
    ( MainActivity2 p_activity
    , String p_title
    , String p_message
    )
    {
        Result result = new Result<>(false,false);

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        sharingIntent.setType("text/plain");
        if(false == TextUtils.isEmpty(p_title)) {
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, p_title);
        }
        sharingIntent.putExtra(Intent.EXTRA_TEXT, p_message);
        sharingIntent.setPackage("com.tencent.mm");
        // Resolution is limited to the pinned package, so a device without it falls through to the
        // not-installed message below.
        if(true == canHandleIntent(p_activity, sharingIntent)) {
            CharSequence chooserTitle
                    = p_activity.getText(R.string.text_shareVia);
            try {
                p_activity.startActivity(Intent.createChooser(sharingIntent
                        , chooserTitle));

                result.value = true;
                result.enabled = true;
            }catch (ActivityNotFoundException ex) {
                AnalyticsLogger.logError("5Scw48S6kmdYH7GfKPQqNmrF"
                        ,"SystemResource"
                        ,AnalyticsLogger.describeException(ex)
                        ,"failed to share to WeChat"
                );
                Log.e("i3.a", h_2.i("i3.a", "error:failed to share to WeChat:5Scw48S6kmdYH7GfKPQqNmrF", "error:")
                        .append(AppConstants.getStackTraceString(ex)).toString()
                );
            }
        }
        if(false == result.enabled) {
            result.message = p_activity.getString(R.string.message_error_wechatNotInstalled);
        }
        return result;
    }

    /**
     * Single-message variant of the pinned share flow; callers join title and link with a space
     * before calling.
     */
    public static Result shareToWeibo
    ( MainActivity2 p_activity
    , String p_message
    )
    {
        Result result = new Result<>(false,false);

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, p_message);
        sharingIntent.setPackage("com.sina.weibo");
        // The chooser opens only when the package manager reports at least one matching activity.
        if(true == canHandleIntent(p_activity, sharingIntent)) {
            CharSequence chooserTitle
                    = p_activity.getText(R.string.text_shareVia);
            try {
                p_activity.startActivity(Intent.createChooser(sharingIntent
                        , chooserTitle));

                result.value = true;
                result.enabled = true;
            }catch (ActivityNotFoundException ex) {
                AnalyticsLogger.logError("aCFBUtPxswsUNQSdPnBmKDPx"
                        ,"SystemResource"
                        ,AnalyticsLogger.describeException(ex)
                        ,"failed to share to Weibo"
                );
                Log.e("i3.a", h_2.i("i3.a", "error:failed to share to Weibo:aCFBUtPxswsUNQSdPnBmKDPx", "error:")
                        .append(AppConstants.getStackTraceString(ex)).toString()
                );
            }
        }
        if(false == result.enabled) {
            result.message = p_activity.getString(R.string.message_error_weiboNotInstalled);
        }
        return result;
    }

    /**
     * Same single-message flow; the action is passed to the Intent constructor rather than set
     * afterwards, which gives the same intent.
     */
    public static Result shareToWhatsApp
    ( MainActivity2 p_activity
    , String p_message
    )
    {
        Result result = new Result<>(false,false);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, p_message);
        sharingIntent.setPackage("com.whatsapp");
        // A false check leaves value and enabled false and sets the localized not-installed
        // message.
        if(true == canHandleIntent(p_activity, sharingIntent)) {
            CharSequence chooserTitle
                    = p_activity.getText(R.string.text_shareVia);
            try {
                p_activity.startActivity(Intent.createChooser(sharingIntent
                        , chooserTitle));

                result.value = true;
                result.enabled = true;
            }catch (ActivityNotFoundException ex) {
                AnalyticsLogger.logError("PQXD2ngCV4fg4MmcWTrcCATa"
                        ,"SystemResource"
                        ,AnalyticsLogger.describeException(ex)
                        ,"failed to share to WhatsApp"
                );
                Log.e("i3.a", h_2.i("i3.a", "error:failed to share to WhatsApp:PQXD2ngCV4fg4MmcWTrcCATa", "error:")
                        .append(AppConstants.getStackTraceString(ex)).toString()
                );
            }
        }
        if(false == result.enabled) {
            result.message = p_activity.getString(R.string.message_error_whatsappNotInstalled);
        }
        return result;
    }

    /**
     * Shows a two-button dialog whose positive button opens the system details screen for this
     * app, so the user can change settings such as permissions there. The message is the warning
     * text and the suggestion text separated by a blank line. Nothing is returned; the dialog
     * reports no choice back to the caller.
     */
    public static void showSettingsDialog
    ( final Context context
    , final int titleResId
    , final int warningMessageResId
    , final int suggestionResId
    )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(titleResId));
        // The CRLF pair twice leaves one empty line between the warning and the suggestion.
        builder.setMessage(context.getString(warningMessageResId) + "\r\n\r\n"
                + context.getString(suggestionResId)
        );
        CharSequence buttonLabel = context.getText(R.string.button_settings);
        builder.setPositiveButton(buttonLabel , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_APPLICATION_DETAILS_SETTINGS opens the per-app settings page named by the
                // data URI below.
                final Intent intent = new Intent(Settings
                        .ACTION_APPLICATION_DETAILS_SETTINGS
                );
                // Builds a URI of the form package:<this app's package name>, which selects the
                // page for this app.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                // NEW_TASK is required when the context is not an activity; without it,
                // startActivity from an application context throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        buttonLabel = context.getText(R.string.button_later);
        // A null listener still closes the dialog when the "later" button is pressed, with no
        // further action.
        builder.setNegativeButton(buttonLabel , null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /////////////////////////////////////////////////////////////
    //
    //  Summary:
    //      Opens a link through a browser chooser
    //
    //  Params:
    //      p_context : activity context
    //      p_uri : link to target location
    //
    //  Returns:
    //      Operation result
    //
    /////////////////////////////////////////////////////////////
    public static boolean openInBrowser
    ( final Context p_context
    , final Uri p_uri
    )
    {
        // Stays false unless the chooser starts without throwing.
        boolean result = false;

        // open link on an external app
        Intent intent = new Intent(Intent.ACTION_VIEW, p_uri);
        // BROWSABLE limits matches to activities that declare they can be opened safely from a
        // link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        CharSequence chooserTitle = p_context.getText(R.string.text_browseVia);
        try {
            // Going through a chooser means the user picks the app each time, even when a default
            // handler is set.
            p_context.startActivity(Intent.createChooser(intent, chooserTitle));

            result = true;
        } catch(ActivityNotFoundException ex) {
            String description = AnalyticsLogger.describeException(ex);
            // The failing URI goes into the log text, so the error entry shows which link had no
            // handler.
            String message = "found no browser installed on device:" + p_uri.toString();
            AnalyticsLogger.logError("nvJR93DJ6vZgp8Peu3mDkEH7"
                    ,"SystemResource"
                    ,description
                    ,message
            );
            String logMessage = i_2.h("error:", message, ":nvJR93DJ6vZgp8Peu3mDkEH7");
            Log.e("i3.a", h_2.i("i3.a", logMessage, "error:")
                    .append(AppConstants.getStackTraceString(ex)).toString()
            );
            // notify user
            Toast.makeText(p_context
                    , p_context.getString(R.string.message_error_targetAppNotInstalled)
                    , Toast.LENGTH_SHORT
            ).show();
        }
        return result;
    }

    // Sets a view group's visibility and the visibility of its direct children
    public static void setVisibilityRecursive
    ( final ViewGroup p_rootView
    , final int p_visibility
    )
    {
        // Children are only changed when the root itself changes, so calling with the root's
        // current visibility leaves every child untouched, whatever state the children are in.
        // Only direct children are set, not deeper descendants.
        if(p_visibility != p_rootView.getVisibility()) {

            int i = 0;
            p_rootView.setVisibility(p_visibility);

            // Walks from the last child to the first; for three children, i goes 3, 2, 1 and
            // touches indexes 2, 1, 0.
            for(i = p_rootView.getChildCount() ; i > 0 ; --i) {
                p_rootView.getChildAt(i-1).setVisibility(p_visibility);
            }
        } else {
            // no change is needed
        }
    }

    // Requests user approvals
    public static boolean requestPermissionWithRationale
    ( final AppCompatActivity context
    , final String permission
    , final int rationaleRequestCode
    , final int requestCode
    , final int messageResId
    , final int suggestionResId
    )
    {
        // assume that permission is granted
        boolean result = true;
        // check provided permission
        final int grantResult = ContextCompat.checkSelfPermission(context, permission);
        // Returns true only when the permission is already granted. In every other case it starts
        // an asynchronous request and returns false, and the outcome arrives later in the
        // activity's permission callback under rationaleRequestCode or requestCode.
        switch(grantResult) {
            // Already granted: nothing is shown, and result stays true.
            case PackageManager.PERMISSION_GRANTED: {
                // there is no need to request
            } break;

            // Decides between a rationale dialog and a direct system request. Below API 33 the
            // notification permission skips the rationale check and goes straight to the system
            // request; for any other permission, or on API 33 and up, the rationale check runs on
            // API 23 and above.
            case PackageManager.PERMISSION_DENIED: {
                // assume that there is no reason to provide rationale
                boolean showRationale = false;
                // the notification permission is only asked for where the system supports it
                if((true == (33 <= Build.VERSION.SDK_INT)
                        || false == TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)
                )) {
                    // check if it makes sense to show rationale
                    if(32 <= Build.VERSION.SDK_INT) {
                        // All three version branches make the same call, so the result depends
                        // only on whether the system says a rationale should be shown for this
                        // permission.
                        showRationale = ActivityCompat.shouldShowRequestPermissionRationale(context , permission);
                    } else if(31 == Build.VERSION.SDK_INT) {
                        showRationale = ActivityCompat.shouldShowRequestPermissionRationale(context , permission);
                    } else if(23 <= Build.VERSION.SDK_INT) {
                        showRationale = ActivityCompat.shouldShowRequestPermissionRationale(context , permission);
                    } else {
                        // up to API 22 permissions are granted during install process
                    }
                } else {
                    // force system dialog to be sent
                }
                // With a rationale, the system request happens only if the user taps proceed, and
                // it uses rationaleRequestCode, so the callback can tell it apart from a direct
                // request made with requestCode.
                if(true == showRationale) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(messageResId));
                    builder.setMessage(context.getString(suggestionResId));
                    CharSequence buttonLabel = context.getText(R.string.button_proceed);
                    // The listener captures the activity and permission, so the request goes to
                    // the same activity that showed the dialog.
                    builder.setPositiveButton(buttonLabel , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(context
                                    , new String[]{permission}
                                    , rationaleRequestCode
                            );
                        }
                    });
                    buttonLabel = context.getText(R.string.button_later);
                    // The "later" button only dismisses the dialog; no request is made, and the
                    // method has already returned false.
                    builder.setNegativeButton(buttonLabel , new DismissListener());
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // request user's final decision by system dialog
                    ActivityCompat.requestPermissions(context
                            , new String[]{permission}
                            , requestCode
                    );
                }
                // permission is not granted yet
                result = false;
            } break;

            // Any grant value other than granted or denied is logged to analytics and then thrown
            // as UnsupportedOperationException, so the caller sees it instead of a silent false.
            default: {
                // extend this section in case of new feature
                String message = i_2.f("unknown grant result (", grantResult, ")");
                AnalyticsLogger.logError("8HaYJmr7sqzbVyeCuGt346pp"
                        , "UnsupportedOperation"
                        , "permission"
                        , message
                );
                // The thrown message carries the grant value and the same analytics id that was
                // logged, so the crash and the analytics entry can be matched.
                throw new UnsupportedOperationException(message
                        + " at" + " " + "8HaYJmr7sqzbVyeCuGt346pp"
                );
            } // no break is needed
        }
        // False here means a request or dialog was started, not that the user refused.
        return result;
    }

    /**
     * Closes the cursor held in the adapter's cursor field. A null adapter or null cursor makes
     * this a no-op.
     */
    public static void closeFragmentCursor
    ( final ChannelItemAdapter<?> p_adapter
    )
    {
        if(null != p_adapter) {
            final Cursor cursor = p_adapter.cursor;
            if(null != cursor) {
                // Locking on the cursor serializes the close with any other code that synchronizes
                // on the same cursor object, so a close cannot interleave with such a block.
                synchronized(cursor) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Same close pattern for a CursorAdapter, reading the cursor through getCursor; a null adapter
     * or cursor does nothing.
     */
    public static void closeLoaderCursor
    ( final CursorAdapter p_loader
    )
    {
        if(null != p_loader) {
            final Cursor cursor = p_loader.getCursor();
            if(null != cursor) {
                // Synchronizes on the cursor object itself, matching the other close helpers.
                synchronized(cursor) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Same close pattern for a SimpleCursorTreeAdapter; only the group cursor returned by
     * getCursor is closed here.
     */
    public static void closeAdapterCursor
    ( final SimpleCursorTreeAdapter p_adapter
    )
    {
        if(null != p_adapter) {
            final Cursor cursor = p_adapter.getCursor();
            if(null != cursor) {
                synchronized(cursor) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns the package name the package manager reports for this context's package. If the
     * package manager is null, or the lookup throws NameNotFoundException, it falls back to the
     * Java package of the BeeReader class.
     */
    public static String getAppPackageName
    ( final Context p_context
    )
    {
        // get package manager
        final PackageManager packageManager = p_context.getPackageManager();
        // A null package manager is logged as a warning and goes straight to the fallback.
        if(null == packageManager) {
            AnalyticsLogger.logWarn("xtxMYb8V2MnV3T7vFAvMULG5"
                    ,"SystemService"
                    ,"PackageManager"
                    ,"PackageManager:null"
            );
            Log.w("i3.a", "print:PackageManager:null:xtxMYb8V2MnV3T7vFAvMULG5");
        } else {
            // search for current package
            try {
                // there is no specific flag required
                PackageInfo packageInfo = packageManager.getPackageInfo(p_context.getPackageName(), 0);
                // Flags 0 asks for the basic PackageInfo only, which is enough to read
                // packageName.
                return packageInfo.packageName;
            } catch (PackageManager.NameNotFoundException ex) {
                // supposed not to happen as this process is running within the app context
                String description = AnalyticsLogger.describeException(ex);
                // The error text names the package that was looked up, then the method falls
                // through to the fallback below.
                String message = p_context.getPackageName() + " not installed";
                String logMessage = i_2.i("XeLk8ttDrmbBSFrdyAYbzD5X"
                        ,"SystemService"
                        ,description
                        ,message
                        ,"error:"
                        ,message
                        ,":XeLk8ttDrmbBSFrdyAYbzD5X"
                );
                Log.e("i3.a", h_2.i("i3.a", logMessage, "error:")
                        .append(AppConstants.getStackTraceString(ex)).toString()
                );
            }
        }
        // Class.getPackage gives the Java package that BeeReader was compiled into, which can
        // differ from the installed application id.
        return BeeReader.class.getPackage().getName();
    } // end of getAppPackageName(android.content.Context)

    /**
     * The class-level lock makes the first lookup and the cache write happen once across threads
     * calling this method. Order of sources: SIM country, then network country, then the default
     * locale's country; the first non-empty one is cached and returned on every later call.
     */
    public static synchronized String getCountryCode
    ( final Context p_context
    )
    {
        // A null cache means no lookup has been stored yet; any non-null value, even an empty one
        // from the locale, is returned as it is.
        String result = cachedCountryCode;

        // check cache
        if(null == cachedCountryCode) {
            // get telephony service
            TelephonyManager telephonyManager = (TelephonyManager)p_context
                    .getSystemService(Context.TELEPHONY_SERVICE)
            ;
            // check service
            if(null == telephonyManager) {
                AnalyticsLogger.logWarn("kuj7rAQMMEZ9GbqBgk7YYPMJ"
                        ,"SystemService"
                        ,Context.TELEPHONY_SERVICE
                        ,"failed to acquire a telephony service"
                );
                Log.w("i3.a", "print:failed to acquire a telephony service:kuj7rAQMMEZ9GbqBgk7YYPMJ");
                // Without a telephony service the locale country is returned but not cached, so
                // the next call tries the telephony service again.
                result = Locale.getDefault().getCountry();
            } else {
                // check source
                if(false == TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                    // ENGLISH is used for upper-casing so the result does not depend on the device
                    // locale's case rules; for example "us" becomes "US" everywhere.
                    cachedCountryCode = telephonyManager.getSimCountryIso().toUpperCase(Locale.ENGLISH);
                    AnalyticsLogger.logDebug("F64bja3ywHtaxdfNbJnLA4w7"
                            ,"SystemService"
                            ,Context.TELEPHONY_SERVICE
                            ,"SimCountryIso" + " (" + cachedCountryCode + ")"
                    );
                } else if (false == TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
                    // Reached only when the SIM country is null or empty; the network country is
                    // used next and upper-cased the same way.
                    cachedCountryCode = telephonyManager.getNetworkCountryIso().toUpperCase(Locale.ENGLISH);
                    AnalyticsLogger.logDebug("e9DkBCPPYpNq5nRsPeaPCP59"
                            ,"SystemService"
                            ,Context.TELEPHONY_SERVICE
                            ,"NetworkCountryIso" + " (" + cachedCountryCode + ")"
                    );
                } else {
                    // Last resort when neither telephony source gives a value; this value is
                    // cached too, so the telephony sources are not asked again.
                    cachedCountryCode = Locale.getDefault().getCountry();
                    AnalyticsLogger.logDebug("ha2eH4cukNK7ZnExS5TRHPBp"
                            ,"SystemService"
                            ,Context.TELEPHONY_SERVICE
                            ,"Locale.default" + " (" + cachedCountryCode + ")"
                    );
                }
                // Reached in all three telephony branches, so the returned value always equals
                // what was just cached.
                result = cachedCountryCode;
            }
        } // else cached country code is returned
        // On a cache hit, result was set from the cache at entry and no service is touched.
        return result;
    }

    /////////////////////////////////////////////////////////////
    //
    //  Summary:
    //      Creates a selector drawable
    //      Precedence:
    //      1- STATE_ACTIVATED
    //      2- STATE_PRESSED
    //
    //  Params:
    //      p_context : activity context
    //
    //  Returns:
    //      Created drawable
    //
    /////////////////////////////////////////////////////////////
    public static StateListDrawable createSelectorDrawable(final Context p_context)
    {
        // StateListDrawable uses the first state set that matches, so the order of addState calls
        // decides precedence.
        StateListDrawable result = new StateListDrawable();

        // get Theme drawables
        int activatedDrawEntity = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableListViewSelectorActivated
                ,p_context, "R.attr.myDrawableListViewSelectorActivated"
        );

        // Both selector drawables come from theme attributes, so each theme can supply its own
        // pressed and activated look.
        int pressedDrawEntity = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableListViewSelectorPressed
                ,p_context, "R.attr.myDrawableListViewSelectorPressed"
        );

        // create state list drawable
        Resources res = p_context.getResources();
        Resources.Theme theme = p_context.getTheme();
        // Loading with the context theme lets theme-dependent colors inside the drawables resolve.
        Drawable activatedDrawable = res.getDrawable(activatedDrawEntity, theme);
        Drawable pressedDrawable = res.getDrawable(pressedDrawEntity, theme);
        Drawable normalDrawable = res.getDrawable(R.drawable.background_rectangle, theme);
        // Added first so a view that is both activated and pressed shows the activated drawable.
        result.addState(new int[]{android.R.attr.state_activated}, activatedDrawable);
        result.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // The empty state set matches every state, so it has to stay last or it would hide the two
        // entries above.
        result.addState(new int[]{}, normalDrawable);
        return result;
    }

    /**
     * Handles links whose path ends in confirm or share, with or without a trailing slash. It
     * takes the decoded url argument from the query and shares it through the single-message share
     * method pinned to the google plus package. Returns true only when that share started; on
     * failure the Result message is shown as a short toast.
     */
    public static boolean handleConfirmUrl
    ( final MainActivity2 p_mainActivity
    , final URL p_url
    )
    {
        boolean result = false;

        String path = p_url.getPath();
        // An empty path fails this check, and so does a path such as /confirmed, which does not
        // end with either word.
        if((false == TextUtils.isEmpty(path) && (true == path.endsWith("confirm")
                        || true == path.endsWith("confirm/") || true == path.endsWith("share")
                        || true == path.endsWith("share/")
            ))
        ) {
            String query = p_url.getQuery();
            if(false == TextUtils.isEmpty(query)) {
                String sharedUrl = "";

                // Splitting on & gives the raw arguments; an argument without = or with an empty
                // value gives fewer than two parts and is skipped below.
                String[] arguments = query.split("&");
                // Walks the arguments from last to first and stops at the first url key it finds,
                // so the last url argument in query order wins: for url=a&url=b, b is shared.
                for(int i = arguments.length ; i > 0 ; --i) {
                    if(false == TextUtils.isEmpty(arguments[i-1])) {
                        String[] keyValue = arguments[i-1].split("=");
                        // split drops trailing empty strings, so "url=" gives one part and is
                        // ignored, while "url=a=b" gives three parts and only "a" is used.
                        if(1 < keyValue.length) {
                            if(true == keyValue[0].equalsIgnoreCase("url")) {
                                try {
                                    sharedUrl = URLDecoder.decode(keyValue[1], "UTF-8");
                                }catch (IllegalArgumentException
                                        | UnsupportedEncodingException ex) {
                                    String description = AnalyticsLogger.describeException(ex);
                                    String message = i_2.h("error:"
                                            , h_2.f(h_2.h(description, " by "), keyValue[1]
                                                    , "zaZbMAsDWcVFsXJ4tmfG24y6", "WebResource", description)
                                            , ":zaZbMAsDWcVFsXJ4tmfG24y6"
                                    );
                                    i_2.p(ex, h_2.i("i3.a", message, "error:"), "i3.a");
                                }
                                // the first url argument ends the search
                                break;
                            } else {
                                // ignore other inputs
                            }
                        } else {
                            // invalid input : ignore
                        }
                    } else {
                        // invalid input : ignore
                    }
                }
                // Called even when no url argument was found, in which case an empty message is
                // shared.
                Result sparseResult = ShareHelper.shareToGooglePlus(p_mainActivity, sharedUrl);
                // enabled, not value, decides the return and whether a toast is shown.
                result = sparseResult.enabled;
                if((false == result)
                        && (false == TextUtils.isEmpty(sparseResult.message))
                ) {
                    Toast.makeText(p_mainActivity, sparseResult.message, Toast.LENGTH_SHORT).show();
                } else {
                    // success or empty message
                }
            } else {
                // ignore empty query
            }
        } else {
            // invalid path
        }
        return result;
    }

    /**
     * Handles links carrying the message after msg/text/. The part after that marker is stripped
     * of every question mark, decoded, and shared with a leading space through the single-message
     * share method pinned to the line package. Returns true only when the share started.
     */
    public static boolean handleMsgTextUrl
    ( final MainActivity2 p_mainActivity
    , final String p_originalUrl
    )
    {
        boolean result = false;

        String[] keyValue = p_originalUrl.split("msg/text/");
        // Exactly two parts are required: a link containing the marker twice gives three, and a
        // link ending in the marker gives one because split drops the empty tail, so both are
        // ignored.
        if(2 == keyValue.length) {
            String message = "";
            try {
                // Every ? is removed before decoding; for Hi%20there? the decoded message is "Hi
                // there". A malformed escape is logged and leaves the message empty.
                message = URLDecoder.decode(keyValue[1].replaceAll("\\?",""), "UTF-8");
            }catch (IllegalArgumentException
                    | UnsupportedEncodingException ex) {
                String description = AnalyticsLogger.describeException(ex);
                String detail = h_2.h(description, " by ")
                        .append(keyValue[1].replaceAll("\\?","")).toString();
                String logMessage = i_2.i("bJrDAuxck3A2qqzxVRrV26Tt"
                        ,"WebResource"
                        ,description
                        ,detail
                        ,"error:"
                        ,detail
                        ,":bJrDAuxck3A2qqzxVRrV26Tt"
                );
                i_2.p(ex, h_2.i("i3.a", logMessage, "error:"), "i3.a");
            }
            // The space in front is always added, so the shared text is " Hi there" for the
            // example above.
            Result sparseResult = shareToLine(p_mainActivity
                    , " " + message
            );
            result = sparseResult.enabled;
            if(false == result) {
                // show warning on failure
                if(false == TextUtils.isEmpty(sparseResult.message)) {
                    Toast.makeText(p_mainActivity, sparseResult.message, Toast.LENGTH_SHORT).show();
                } else {
                    // empty message
                }
            } else {
                // success
            }
        } else {
            // ignore invalid url
        }
        return result;
    }

    /**
     * Handles links whose path ends in sharer.php. The query gives a destination, a title and a
     * url, each decoded twice. The destination picks the share method, and unknown destinations
     * return false without a toast.
     */
    public static boolean handleSharerUrl
    ( final MainActivity2 p_mainActivity
    , final URL p_url
    )
    {
        boolean result = false;

        String path = p_url.getPath();
        // The path is read without an empty check; a URL with no path gives an empty string, which
        // fails this test.
        if(true == path.endsWith("sharer.php")) {
            String query = p_url.getQuery();
            if(false == TextUtils.isEmpty(query)) {
                // Slots: 0 destination, 1 title, 2 url. Missing arguments stay empty strings, so
                // the string building below never meets null.
                String[] sharingProviderParams = {"","",""};
                String[] arguments = query.split("&");
                // Arguments are walked from last to first with no break, so when a key repeats,
                // the one earliest in the query is written last and wins:
                // destination=a&destination=b leaves a.
                for(int i = arguments.length ; i > 0 ; --i) {
                    if(false == TextUtils.isEmpty(arguments[i - 1])) {
                        String[] keyValue = arguments[i - 1].split("=");
                        // Keys are matched ignoring case; any other key continues the loop without
                        // touching the slots.
                        if(1 < keyValue.length) {
                            int index;
                            if(true == "destination".equalsIgnoreCase(keyValue[0])) {
                                index = 0;
                            } else if (true == "title".equalsIgnoreCase(keyValue[0])) {
                                index = 1;
                            } else if(true == "url".equalsIgnoreCase(keyValue[0])) {
                                index = 2;
                            } else {
                                // ignore other inputs
                                continue;
                            }
                            try {
                                // Two decode passes undo double encoding: %2520 becomes %20 after
                                // the first pass and a space after the second. A malformed escape
                                // in either pass is logged and leaves that slot as it was.
                                sharingProviderParams[index] = URLDecoder.decode(
                                        URLDecoder.decode(keyValue[1], "UTF-8"), "UTF-8"
                                );
                            }catch (IllegalArgumentException
                                    | UnsupportedEncodingException ex) {
                                String description = AnalyticsLogger.describeException(ex);
                                String message = i_2.h("error:"
                                        , h_2.f(h_2.h(description, " by "), keyValue[1]
                                                , "h9kJbqzGRWf79uZuvrZQrS47", "WebResource", description)
                                        , ":h9kJbqzGRWf79uZuvrZQrS47"
                                );
                                i_2.p(ex, h_2.i("i3.a", message, "error:"), "i3.a");
                            }
                        } else {
                            // invalid input : ignore
                        }
                    } else {
                        // invalid input : ignore
                    }
                }
                Result shareResult;
                // Destination names are matched ignoring case. The facebook and googleplus targets
                // get only the url; tumblr and wechat get title and url as separate arguments; the
                // rest get "title url", which starts with a space when the title is empty.
                if(true == sharingProviderParams[0].equalsIgnoreCase("facebook")) {
                    shareResult = shareToFacebook(p_mainActivity, sharingProviderParams[2]);
                } else if(true == sharingProviderParams[0].equalsIgnoreCase("line")) {
                    shareResult = shareToLine(p_mainActivity
                            , sharingProviderParams[1] + " " + sharingProviderParams[2]
                    );
                } else if(true == sharingProviderParams[0].equalsIgnoreCase("linkedin")) {
                    shareResult = shareToLinkedIn(p_mainActivity
                            , sharingProviderParams[1] + " " + sharingProviderParams[2]
                    );
                } else if(true == sharingProviderParams[0].equalsIgnoreCase("googleplus")) {
                    shareResult = shareToGooglePlus(p_mainActivity, sharingProviderParams[2]);
                } else if(true == sharingProviderParams[0].equalsIgnoreCase("plurk")) {
                    shareResult = shareToPlurk(p_mainActivity
                            , sharingProviderParams[1] + " " + sharingProviderParams[2]
                    );
                } else if(true == sharingProviderParams[0].equalsIgnoreCase("tumblr")) {
                    shareResult = shareToTumblr(p_mainActivity
                            , sharingProviderParams[1], sharingProviderParams[2]
                    );
                } else if(true == sharingProviderParams[0].equalsIgnoreCase("twitter")) {
                    shareResult = shareToTwitter(p_mainActivity
                            , sharingProviderParams[1] + " " + sharingProviderParams[2]
                    );
                } else if(true == sharingProviderParams[0].equalsIgnoreCase("wechat")) {
                    shareResult = shareToWeChat(p_mainActivity
                            , sharingProviderParams[1], sharingProviderParams[2]
                    );
                } else if(true == sharingProviderParams[0].equalsIgnoreCase("weibo")) {
                    shareResult = shareToWeibo(p_mainActivity
                            , sharingProviderParams[1] + " " + sharingProviderParams[2]
                    );
                } else if(true == sharingProviderParams[0].equalsIgnoreCase("whatsapp")) {
                    shareResult = shareToWhatsApp(p_mainActivity
                            , sharingProviderParams[1] + " " + sharingProviderParams[2]
                    );
                } else {
                    // ignore unknown sharing providers
                    return result;
                }
                // The toast shows only when sharing failed and the Result carries a non-empty
                // message.
                result = shareResult.enabled;
                if((false == result)
                        && (false == TextUtils.isEmpty(shareResult.message))
                ) {
                    Toast.makeText(p_mainActivity, shareResult.message, Toast.LENGTH_SHORT).show();
                } else {
                    // success or empty message
                }
            } else {
                // ignore empty query
            }
        } else {
            // invalid path
        }
        return result;
    }

    /**
     * Handles links whose path ends in share or share/. The query gives link, service_nickname and
     * title, each decoded once, and service_nickname picks the share method. Unknown nicknames
     * return false without a toast.
     */
    public static boolean handleShareLinkUrl
    ( final MainActivity2 p_mainActivity
    , final URL p_url
    )
    {
        boolean result = false;

        String path = p_url.getPath();
        if((false == TextUtils.isEmpty(path) && (true == path.endsWith("share")
                        || true == path.endsWith("share/"))
                )
        ) {
            String query = p_url.getQuery();
            if(false == TextUtils.isEmpty(query)) {
                // Slots: 0 link, 1 service nickname, 2 title. The layout differs from
                // handleSharerUrl, so the composed message below is title, a space, then link.
                String[] sharingProviderParams = {"","",""};
                String[] arguments = query.split("&");
                for(int i = arguments.length ; i > 0 ; --i) {
                    if(false == TextUtils.isEmpty(arguments[i - 1])) {
                        String[] keyValue = arguments[i - 1].split("=");
                        if(1 < keyValue.length) {
                            int index;
                            // Keys are matched ignoring case; the backward walk with no break lets
                            // the earliest repeated key win, as in the other handlers.
                            if(true == "link".equalsIgnoreCase(keyValue[0])) {
                                index = 0;
                            } else if (true == "service_nickname".equalsIgnoreCase(keyValue[0])) {
                                index = 1;
                            } else if(true == "title".equalsIgnoreCase(keyValue[0])) {
                                index = 2;
                            } else {
                                // ignore other inputs
                                continue;
                            }
                            try {
                                sharingProviderParams[index] = URLDecoder.decode(keyValue[1], "UTF-8");
                            }catch (IllegalArgumentException
                                    | UnsupportedEncodingException ex) {
                                String description = AnalyticsLogger.describeException(ex);
                                String message = i_2.h("error:"
                                        , h_2.f(h_2.h(description, " by "), keyValue[1]
                                                , "D6WH5jtSzG4Ke7HQ9HAabUhh", "WebResource", description)
                                        , ":D6WH5jtSzG4Ke7HQ9HAabUhh"
                                );
                                i_2.p(ex, h_2.i("i3.a", message, "error:"), "i3.a");
                            }
                        } else {
                            // invalid input : ignore
                        }
                    } else {
                        // invalid input : ignore
                    }
                }
                Result shareResult;
                // The nickname decides the target. Most receive "title link"; the facebook and
                // google_plus targets receive only the link; tumblr and wechat receive title and
                // link separately.
                if(true == sharingProviderParams[1].equalsIgnoreCase("facebook")) {
                    shareResult = shareToFacebook(p_mainActivity, sharingProviderParams[0]);
                } else if(true == sharingProviderParams[1].equalsIgnoreCase("line")) {
                    shareResult = shareToLine(p_mainActivity
                            , sharingProviderParams[2] + " " + sharingProviderParams[0]
                    );
                } else if(true == sharingProviderParams[1].equalsIgnoreCase("linkedin")) {
                    shareResult = shareToLinkedIn(p_mainActivity
                            , sharingProviderParams[2] + " " + sharingProviderParams[0]
                    );
                } else if(true == sharingProviderParams[1].equalsIgnoreCase("google_plus")) {
                    // This handler expects google_plus with an underscore, while handleSharerUrl
                    // expects googleplus.
                    shareResult = shareToGooglePlus(p_mainActivity, sharingProviderParams[0]);
                } else if(true == sharingProviderParams[1].equalsIgnoreCase("plurk")) {
                    shareResult = shareToPlurk(p_mainActivity
                            , sharingProviderParams[2] + " " + sharingProviderParams[0]
                    );
                } else if(true == sharingProviderParams[1].equalsIgnoreCase("tumblr")) {
                    shareResult = shareToTumblr(p_mainActivity
                            , sharingProviderParams[2], sharingProviderParams[0]
                    );
                } else if(true == sharingProviderParams[1].equalsIgnoreCase("twitter")) {
                    shareResult = shareToTwitter(p_mainActivity
                            , sharingProviderParams[2] + " " + sharingProviderParams[0]
                    );
                } else if(true == sharingProviderParams[1].equalsIgnoreCase("wechat")) {
                    shareResult = shareToWeChat(p_mainActivity
                            , sharingProviderParams[2], sharingProviderParams[0]
                    );
                } else if(true == sharingProviderParams[1].equalsIgnoreCase("weibo")) {
                    shareResult = shareToWeibo(p_mainActivity
                            , sharingProviderParams[2] + " " + sharingProviderParams[0]
                    );
                } else if(true == sharingProviderParams[1].equalsIgnoreCase("whatsapp")) {
                    shareResult = shareToWhatsApp(p_mainActivity
                            , sharingProviderParams[2] + " " + sharingProviderParams[0]
                    );
                } else {
                    // ignore unknown sharing providers
                    return result;
                }
                result = shareResult.enabled;
                if((false == result)
                        && (false == TextUtils.isEmpty(shareResult.message))
                ) {
                    Toast.makeText(p_mainActivity, shareResult.message, Toast.LENGTH_SHORT).show();
                } else {
                    // success or empty message
                }
            } else {
                // ignore empty query
            }
        } else {
            // invalid path
        }
        return result;
    }

    /**
     * Handles links whose path ends in share/tool or share, each optionally with a trailing slash,
     * and shares the decoded title and url through the title-and-message method pinned to the
     * tumblr package. Returns true only when the share started.
     */
    public static boolean handleShareToolUrl
    ( final MainActivity2 p_mainActivity
    , final URL p_url
    )
    {
        boolean result = false;

        String path = p_url.getPath();
        if (false == TextUtils.isEmpty(path)) {
            String tagTitle;
            String tagUrl;
            // share/tool paths use the keys title and url; plain share paths use t and u. Any
            // other path returns false at once.
            if((true == path.endsWith("share/tool"))
                    || (true == path.endsWith("share/tool/"))
            ) {
                tagTitle = "title";
                tagUrl = "url";
            } else if((true == path.endsWith("share"))
                    || ((true == path.endsWith("share/")))
            ) {
                tagTitle = "t";
                tagUrl = "u";
            } else {
                // not a share.tool base url
                return result;
            }
            String query = p_url.getQuery();
            if (false == TextUtils.isEmpty(query)) {
                // Slots: 0 title, 1 url; missing keys stay empty, so the tumblr call gets no
                // subject when no title is given.
                String[] sharingProviderParams = {"", ""};
                String[] arguments = query.split("&");
                for (int i = arguments.length; i > 0; --i) {
                    if (false == TextUtils.isEmpty(arguments[i - 1])) {
                        String[] keyValue = arguments[i - 1].split("=");
                        if (1 < keyValue.length) {
                            int index;
                            if (true == tagTitle.equalsIgnoreCase(keyValue[0])) {
                                index = 0;
                            } else if (true == tagUrl.equalsIgnoreCase(keyValue[0])) {
                                index = 1;
                            } else {
                                // ignore other inputs
                                continue;
                            }
                            try {
                                sharingProviderParams[index] = URLDecoder.decode(keyValue[1], "UTF-8");
                            }catch (IllegalArgumentException
                                    | UnsupportedEncodingException ex) {
                                String description = AnalyticsLogger.describeException(ex);
                                String message = i_2.h("error:"
                                        , h_2.f(h_2.h(description, " by "), keyValue[1]
                                                , "SJXDJyedBY3Aak3L8EZxJR6n", "WebResource", description)
                                        , ":SJXDJyedBY3Aak3L8EZxJR6n"
                                );
                                i_2.p(ex, h_2.i("i3.a", message, "error:"), "i3.a");
                            }
                        } else {
                            // invalid input : ignore
                        }
                    } else {
                        // invalid input : ignore
                    }
                }
                // The title goes as the subject and the url as the message body.
                Result shareResult = shareToTumblr(p_mainActivity
                        , sharingProviderParams[0], sharingProviderParams[1]
                );
                result = shareResult.enabled;
                if((false == result)
                        && (false == TextUtils.isEmpty(shareResult.message))
                ) {
                    Toast.makeText(p_mainActivity, shareResult.message, Toast.LENGTH_SHORT).show();
                } else {
                    // success or empty message
                }
            } else {
                // ignore empty query
            }
        } else {
            // invalid path
        }
        return result;
    }

    /**
     * Handles links whose path ends in home, share or tweet, each optionally with a trailing
     * slash. It builds a "text url" message and shares it through the single-message method pinned
     * to the twitter package. Returns true only when the share started.
     */
    public static boolean handleTweetUrl
    ( final MainActivity2 p_mainActivity
    , final URL p_url
    )
    {
        boolean result = false;

        String path = p_url.getPath();
        if (false == TextUtils.isEmpty(path)) {
            String[] tags;
            // tags maps query keys to slots: tags[0] fills slot 1 (text), tags[1] fills slot 2
            // (url), tags[2] fills slot 0 (status).
            if((true == path.endsWith("home"))
                    || (true == path.endsWith("home/"))
            ) {
                // home links read only the status key; text and url are not looked up for this
                // path.
                tags = new String[]{"","","status"};
            } else if((true == path.endsWith("share"))
                    || ((true == path.endsWith("share/")))
                    || (true == path.endsWith("tweet"))
                    || ((true == path.endsWith("tweet/")))
            ) {
                // share and tweet links read text and url directly; status is not looked up for
                // them.
                tags = new String[]{"text","url",""};
            } else {
                // not a supported tweet url
                return result;
            }
            String query = p_url.getQuery();
            if (false == TextUtils.isEmpty(query)) {
                String[] sharingProviderParams = {"", "", ""};
                String[] arguments = query.split("&");
                for (int i = arguments.length; i > 0; --i) {
                    if (false == TextUtils.isEmpty(arguments[i - 1])) {
                        String[] keyValue = arguments[i - 1].split("=");
                        if (1 < keyValue.length) {
                            int index;
                            // Keys are matched ignoring case, walking the arguments from last to
                            // first.
                            if (true == tags[0].equalsIgnoreCase(keyValue[0])) {
                                index = 1;
                            } else if (true == tags[1].equalsIgnoreCase(keyValue[0])) {
                                index = 2;
                            } else if (true == tags[2].equalsIgnoreCase(keyValue[0])) {
                                index = 0;
                            } else {
                                // ignore other inputs
                                continue;
                            }
                            try {
                                sharingProviderParams[index] = URLDecoder.decode(keyValue[1], "UTF-8");
                                if(0 == index) {
                                    // find posision of the URL substring in TEXT if it has one
                                    // 0 : the TEXT parameter is entire a url
                                    // > 0 : the TEXT parameter includes a message and a url
                                    int urlPosition = AppConstants.findIndex(sharingProviderParams[index], "http");
                                    // A status that starts with the link is used whole as the url,
                                    // and slot 1 keeps whatever text it had, often empty.
                                    if(0 == urlPosition) {
                                        sharingProviderParams[2] = sharingProviderParams[index];
                                    } else if (0 < urlPosition) {
                                        sharingProviderParams[1] = sharingProviderParams[index].substring(0, urlPosition - 1);
                                        sharingProviderParams[2] = sharingProviderParams[index].substring(urlPosition);
                                    }
                                }
                            }catch (IllegalArgumentException
                                    | UnsupportedEncodingException ex) {
                                String description = AnalyticsLogger.describeException(ex);
                                String message = i_2.h("error:"
                                        , h_2.f(h_2.h(description, " by "), keyValue[1]
                                                , "atTEU2D3DCUegFWe9mxHjEZm", "WebResource", description)
                                        , ":atTEU2D3DCUegFWe9mxHjEZm"
                                );
                                i_2.p(ex, h_2.i("i3.a", message, "error:"), "i3.a");
                            }
                        } else {
                            // invalid input : ignore
                        }
                    } else {
                        // invalid input : ignore
                    }
                }
                // Text and url are joined with one space; with no text the message starts with a
                // space.
                Result shareResult = shareToTwitter(p_mainActivity
                        , sharingProviderParams[1] + " " + sharingProviderParams[2]
                );
                result = shareResult.enabled;
                if((false == result)
                        && (false == TextUtils.isEmpty(shareResult.message))
                ) {
                    Toast.makeText(p_mainActivity, shareResult.message, Toast.LENGTH_SHORT).show();
                } else {
                    // success or empty message
                }
            } else {
                // ignore empty query
            }
        } else {
            // invalid path
        }
        return result;
    }

    /**
     * Handles links whose path ends in index.php, with or without a trailing slash, and shares the
     * decoded title and url through the title-and-message method pinned to the wechat package.
     * Returns true only when the share started.
     */
    public static boolean handleIndexPhpUrl
    ( final MainActivity2 p_mainActivity
    , final URL p_url
    )
    {
        boolean result = false;

        String path = p_url.getPath();
        if((false == TextUtils.isEmpty(path) && (true == path.endsWith("index.php")
                        || true == path.endsWith("index.php/"))
                )
        ) {
            String query = p_url.getQuery();
            if(false == TextUtils.isEmpty(query)) {
                // Slots: 0 share, 1 title, 2 url; the title becomes the subject and the url the
                // body below.
                String[] sharingProviderParams = {"","",""};
                String[] arguments = query.split("&");
                for(int i = arguments.length ; i > 0 ; --i) {
                    if(false == TextUtils.isEmpty(arguments[i - 1])) {
                        String[] keyValue = arguments[i - 1].split("=");
                        if(1 < keyValue.length) {
                            int index;
                            if(true == "share".equalsIgnoreCase(keyValue[0])) {
                                index = 0;
                            } else if (true == "title".equalsIgnoreCase(keyValue[0])) {
                                index = 1;
                            } else if (true == "url".equalsIgnoreCase(keyValue[0])) {
                                index = 2;
                            } else {
                                // ignore other inputs
                                continue;
                            }
                            try {
                                sharingProviderParams[index] = URLDecoder.decode(keyValue[1], "UTF-8");
                            }catch (IllegalArgumentException
                                    | UnsupportedEncodingException ex) {
                                String description = AnalyticsLogger.describeException(ex);
                                String message = i_2.h("error:"
                                        , h_2.f(h_2.h(description, " by "), keyValue[1]
                                                , "dNyqyR2rsCCWgHdxtLbpV4Zb", "WebResource", description)
                                        , ":dNyqyR2rsCCWgHdxtLbpV4Zb"
                                );
                                i_2.p(ex, h_2.i("i3.a", message, "error:"), "i3.a");
                            }
                        } else {
                            // invalid input : ignore
                        }
                    } else {
                        // invalid input : ignore
                    }
                }
                // The target is fixed, so the value of the share argument has no effect on which
                // package is used.
                Result shareResult = ShareHelper.shareToWeChat(p_mainActivity
                        , sharingProviderParams[1], sharingProviderParams[2]
                );
                result = shareResult.enabled;
                if((false == result)
                        && (false == TextUtils.isEmpty(shareResult.message))
                ) {
                    Toast.makeText(p_mainActivity, shareResult.message, Toast.LENGTH_SHORT).show();
                } else {
                    // success or empty message
                }
            } else {
                // ignore empty query
            }
        } else {
            // invalid path
        }
        return result;
    }

    /**
     * Handles links whose path ends in share.php or mobile.php. Both use the keys title and url,
     * and the decoded pair goes to the single-message method pinned to the weibo package as "title
     * url". Returns true only when the share started.
     */
    public static boolean handleShareOrMobilePhpUrl
    ( final MainActivity2 p_mainActivity
    , final URL p_url
    )
    {
        boolean result = false;

        String path = p_url.getPath();
        if(false == TextUtils.isEmpty(path)) {
            String tagTitle;
            String tagUrl;
            // Both accepted suffixes set the same keys; any other path returns false without
            // reading the query.
            if(true == path.endsWith("share.php")) {
                tagTitle = "title";
                tagUrl = "url";
            } else if(true == path.endsWith("mobile.php")) {
                tagTitle = "title";
                tagUrl = "url";
            } else {
                // not a supported share url
                return result;
            }

            String query = p_url.getQuery();
            if (false == TextUtils.isEmpty(query)) {
                String[] sharingProviderParams = {"", ""};
                String[] arguments = query.split("&");
                for (int i = arguments.length; i > 0; --i) {
                    if (false == TextUtils.isEmpty(arguments[i - 1])) {
                        String[] keyValue = arguments[i - 1].split("=");
                        if (1 < keyValue.length) {
                            int index;
                            if (true == tagTitle.equalsIgnoreCase(keyValue[0])) {
                                index = 0;
                            } else if (true == tagUrl.equalsIgnoreCase(keyValue[0])) {
                                index = 1;
                            } else {
                                // ignore other inputs
                                continue;
                            }
                            try {
                                sharingProviderParams[index] = URLDecoder.decode(keyValue[1], "UTF-8");
                            }catch (IllegalArgumentException
                                    | UnsupportedEncodingException ex) {
                                String description = AnalyticsLogger.describeException(ex);
                                String message = i_2.h("error:"
                                        , h_2.f(h_2.h(description, " by "), keyValue[1]
                                                , "XQEjpeEt3JFEgQebNy6C4WUZ", "WebResource", description)
                                        , ":XQEjpeEt3JFEgQebNy6C4WUZ"
                                );
                                i_2.p(ex, h_2.i("i3.a", message, "error:"), "i3.a");
                            }
                        } else {
                            // invalid input : ignore
                        }
                    } else {
                        // invalid input : ignore
                    }
                }
                Result shareResult = shareToWeibo(p_mainActivity
                        , sharingProviderParams[0] + " " + sharingProviderParams[1]
                );
                result = shareResult.enabled;
                if((false == result)
                        && (false == TextUtils.isEmpty(shareResult.message))
                ) {
                    Toast.makeText(p_mainActivity, shareResult.message, Toast.LENGTH_SHORT).show();
                } else {
                    // success or empty message
                }
            } else {
                // ignore empty query
            }
        } else {
            // invalid path
        }
        return result;
    }

    /**
     * Reports whether at least one activity matches the intent, as reported by the package
     * manager. The share methods call it before opening a chooser, so a false here is what gives
     * them their not-installed message.
     */
    public static boolean canHandleIntent
    ( final Context p_context
    , final Intent p_intent
    )
    {
        boolean result = false;

        // get package manager
        List<ResolveInfo> activityList = null;
        PackageManager packageManager = p_context.getPackageManager();
        // A missing package manager is treated as no match, with an empty list, so the method
        // returns false without throwing.
        if(null == packageManager) {
            AnalyticsLogger.logWarn("j5u4SUCGaDCaCbFfUWX3MYgr"
                    ,"SystemService"
                    ,"PackageManager"
                    ,"PackageManager:null"
            );
            Log.w("i3.a", "print:PackageManager:null:k3T2zbc4tRa3gcNZqa944NrX");
            activityList = new ArrayList<ResolveInfo>(0);
        } else {
            // MATCH_ALL exists from API 23; older versions query with MATCH_DEFAULT_ONLY, which
            // only counts activities that accept the default category.
            if(23 > Build.VERSION.SDK_INT) {
                activityList = packageManager.queryIntentActivities(p_intent, PackageManager.MATCH_DEFAULT_ONLY);
            } else {
                activityList = packageManager.queryIntentActivities(p_intent, PackageManager.MATCH_ALL);
            }
        }
        // Only a non-null, non-empty list counts as handled; an empty list is logged and gives
        // false.
        if((null != activityList) && (0 < activityList.size())) {
            result = true;
        } else {
            Log.w("i3.a", "print:activityList:empty;it will be returned");
        }
        return result;
    } // end of canHandleIntent(android.content.Context,android.content.Intent)

    /////////////////////////////////////////////////////////////
    //
    //  Summary:
    //      Schedules a restart of the app through an alarm and exits
    //
    //  Params:
    //      p_context : activity context which is supposed to restart
    //      p_data : some data will be forwarded to a new intent
    //
    //  Returns:
    //
    /////////////////////////////////////////////////////////////
    public static void restartApp
    ( final AppCompatActivity p_context
    , final Bundle p_data
    )
    {
        // Stays null while every step succeeds. Each early stop sets it, and it is logged once at
        // the end; on success the process has already exited before that point.
        String warningMessage = null;

        // get context
        if(null == p_context) {
            warningMessage = "print:" + "p_context:null"
                    + ";it will be returned";
        } else {
            // get package manager
            final PackageManager packageManager = p_context.getPackageManager();
            // Without a package manager the launch intent cannot be found, so the restart is given
            // up and only a warning is left.
            if(null == packageManager) {
                AnalyticsLogger.logWarn("gUvvBjXxEM2SgPGzK5YUsXsp"
                        ,"SystemService"
                        ,"PackageManager"
                        ,"PackageManager:null"
                );
                warningMessage = "print:" + "PackageManager:null"
                        + ":gUvvBjXxEM2SgPGzK5YUsXsp";
            } else {
                // prepare new intent
                Intent intent = Intent.makeRestartActivityTask(packageManager
                        .getLaunchIntentForPackage(p_context.getPackageName())
                        .getComponent()
                );
                // makeRestartActivityTask builds an intent that starts the launcher activity as
                // the root of a fresh task, clearing any task already there.
                if(null == intent) {
                    warningMessage = "print:" + "intent:null"
                            + ";it will be returned";
                } else {
                    // CLEAR_TOP is added on top, so a running copy of the launcher activity has
                    // the activities above it finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // supply old intent data to new intent
                    if (null != p_data) {
                        Object value;
                        // Copies each Bundle entry into the new intent so the restarted activity
                        // sees the same keys.
                        for (String key : p_data.keySet()) {
                            value = p_data.get(key);
                            if (null != value) {
                                // The type is chosen by the class name: Integer, Long, Boolean and
                                // String values are copied with their type, and entries of any
                                // other type are dropped.
                                if(true == value.getClass().getName().contains("Integer")) {
                                    intent.putExtra(key, (Integer) value);
                                } else if(true == value.getClass().getName().contains("Long")) {
                                    intent.putExtra(key, (Long) value);
                                } else if(true == value.getClass().getName().contains("Boolean")) {
                                    intent.putExtra(key, (Boolean) value);
                                } else if(true == value.getClass().getName().contains("String")) {
                                    intent.putExtra(key, (String) value);
                                } else {
                                    // data is ignored
                                }
                            } else {
                                // A null value is kept as a null String extra, so the key still
                                // exists in the new intent.
                                intent.putExtra(key, (String) null);
                            }
                        }
                    } else {
                        // no additional data
                    }
                    // request activation
                    final AlarmManager alarmManager
                            = (AlarmManager) p_context.getSystemService(Context.ALARM_SERVICE);
                    if (null != alarmManager) {
                        int flags;
                        // From API 31 a PendingIntent must state whether it is mutable, so
                        // FLAG_IMMUTABLE is added there; CANCEL_CURRENT replaces any earlier
                        // pending intent with the same request code and intent.
                        if(31 > Build.VERSION.SDK_INT) {
                            flags = PendingIntent.FLAG_CANCEL_CURRENT;
                        } else {
                            flags = PendingIntent.FLAG_CANCEL_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE
                            ;
                        }
                        // getActivity wraps the restart intent so the alarm can start it after
                        // this process has ended.
                        PendingIntent pendingIntent = PendingIntent.getActivity(p_context
                                , 666666
                                , intent
                                , flags
                        );
                        // RTC uses wall-clock time and does not wake the device; the alarm fires
                        // about 100 ms after now.
                        alarmManager.set(AlarmManager.RTC
                                , System.currentTimeMillis() + 100
                                , pendingIntent
                        );
                        // Ends the process right away. The alarm set just before is what brings
                        // the app back, so it must be scheduled before this call.
                        System.exit(0);
                    } else {
                        AnalyticsLogger.logWarn("rTEDtPACrrLNWrkN4GPvTktq"
                                , "SystemService"
                                , Context.ALARM_SERVICE
                                , "failed to acquire an alarm service"
                        );
                        warningMessage = "print:"
                                + "failed to acquire an alarm service"
                                + ":" + "rTEDtPACrrLNWrkN4GPvTktq";
                    }
                } // intent
            } // packageManager
        } // p_context
        if(null != warningMessage) {
            Log.w("i3.a", warningMessage);
        } else {
            // nothing special is detected
        }
    } // end of restartApp(androidx.appcompat.app.AppCompatActivity,android.os.Bundle)

    // Preloads WebView unless night mode 1 is requested, then applies the default night mode
    public static void initWebViewAndNightMode
    ( final Context p_context
    , final int p_nightMode
    )
    {
        // WebView creation is skipped only when the mode value is exactly 1; every other value
        // preloads it first.
        if(1 != p_nightMode) {
            // preload WebView
            try {
                // Creating a WebView once loads the WebView code up front. Any exception is logged
                // and swallowed, so the night mode below is still applied.
                new WebView(p_context);
            }catch (Exception ex) {
                AnalyticsLogger.logError("qFX3sZ9KLn9s45ZxcEJ6e6Jh"
                        ,"SystemResource"
                        ,AnalyticsLogger.describeException(ex)
                        ,"failed to initiate WebView"
                );
                i_2.p(ex, h_2.i("i3.a", "error:failed to initiate WebView:qFX3sZ9KLn9s45ZxcEJ6e6Jh", "error:"), "i3.a");
            }
        }

        // apply the default night mode to every active delegate; only values from -1 to 3 are
        // accepted, any other value is logged under the AppCompatDelegate tag and ignored
        AppCompatDelegate.setDefaultNightMode(p_nightMode);
    } // end of initWebViewAndNightMode(android.content.Context,int)

    /**
     * Shares plain text through the system chooser with no package pinned, so every app that
     * accepts text is offered. There is no handler check first; only an ActivityNotFoundException
     * turns the Result into a failure with the not-installed message.
     */
    public static Result<Boolean> shareText
    ( final Context p_context
    , final String p_title
    , final String p_message
    )
    {
        Result<Boolean> result = new Result<Boolean>(false, false);

        // share intent to display group of the picker
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // EXCLUDE_FROM_RECENTS keeps the activity started from this intent out of the recent apps
        // list.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        sharingIntent.setType("text/plain");
        if (false == TextUtils.isEmpty(p_title)) {
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, p_title);
        }
        // An empty message leaves EXTRA_TEXT out, so the target may get a subject only, or no text
        // at all.
        if (false == TextUtils.isEmpty(p_message)) {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, p_message);
        } else {
            // no additional data
        }
        // share
        CharSequence chooserTitle = p_context.getText(R.string.text_shareVia);
        // On success value and enabled become true, and the message is left as the Result
        // constructor set it.
        try {
            p_context.startActivity(Intent.createChooser(sharingIntent
                    , chooserTitle)
            );
            result.value = true;
            result.enabled = true;
        }catch(ActivityNotFoundException ex) {
            AnalyticsLogger.logError("w5XzaWKBpUcwBLLLPRMjryVs"
                    ,"SystemResource"
                    ,AnalyticsLogger.describeException(ex)
                    ,"failed to share text"
            );
            Log.e("i3.a", h_2.i("i3.a", "error:failed to share text:w5XzaWKBpUcwBLLLPRMjryVs", "error:")
                    .append(AppConstants.getStackTraceString(ex)).toString()
            );
            // The message is set only in this failure branch.
            result.message = p_context.getString(R.string.message_error_targetAppNotInstalled);
        }
        return result;
    }

    /**
     * Single-message share pinned to the facebook package. The URL handlers pass only the link
     * here, never a title.
     */
    public static Result shareToFacebook
    ( MainActivity2 p_activity
    , String p_message
    )
    {
        Result result = new Result<>(false,false);

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, p_message);
        sharingIntent.setPackage("com.facebook.katana");
        // A missing package skips the chooser and leads to the not-installed message below.
        if(true == canHandleIntent(p_activity
                ,sharingIntent)
        ) {
            CharSequence chooserTitle
                    = p_activity.getText(R.string.text_shareVia);
            try {
                p_activity.startActivity(Intent.createChooser(sharingIntent
                         ,chooserTitle)
                );
                result.value = true;
                result.enabled = true;
            }catch (ActivityNotFoundException ex) {
                AnalyticsLogger.logError("UsmEUVeaTZScBtGTHK3N5h97"
                        ,"SystemResource"
                        ,AnalyticsLogger.describeException(ex)
                        ,"failed to share to Facebook"
                );
                Log.e("i3.a", h_2.i("i3.a", "error:failed to share to Facebook:UsmEUVeaTZScBtGTHK3N5h97", "error:")
                        .append(AppConstants.getStackTraceString(ex)).toString()
                );
            }
        }
        if(false == result.enabled) {
            result.message = p_activity.getString(R.string.message_error_facebookNotInstalled);
        }
        return result;
    }

    /**
     * Single-message share pinned to the google plus package; handleConfirmUrl and the two
     * provider dispatchers pass only a link.
     */
    public static Result shareToGooglePlus
    ( MainActivity2 p_activity
    , String p_message
    )
    {
        Result result = new Result<>(false,false);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, p_message);
        sharingIntent.setPackage("com.google.android.apps.plus");
        // As in the other pinned share methods, the chooser opens only when at least one activity
        // in the package matches.
        if(true == canHandleIntent(p_activity
                ,sharingIntent)
        ) {
            CharSequence chooserTitle
                    = p_activity.getText(R.string.text_shareVia);
            try {
                p_activity.startActivity(Intent.createChooser(sharingIntent
                        ,chooserTitle));

                result.value = true;
                result.enabled = true;
            }catch (ActivityNotFoundException ex) {
                AnalyticsLogger.logError("hwaycMVvewwzm6tb22PwmUFn"
                        ,"SystemResource"
                        ,AnalyticsLogger.describeException(ex)
                        ,"failed to share to GooglePlus"
                );
                Log.e("i3.a", h_2.i("i3.a", "error:failed to share to GooglePlus:hwaycMVvewwzm6tb22PwmUFn", "error:")
                        .append(AppConstants.getStackTraceString(ex)).toString()
                );
            }
        }
        if(false == result.enabled) {
            result.message = p_activity.getString(R.string.message_error_googlePlusNotInstalled);
        }
        return result;
    }

    /**
     * Single-message share pinned to the line package; handleMsgTextUrl always passes a message
     * starting with a space.
     */
    public static Result shareToLine
    ( MainActivity2 p_activity
    , String p_message
    )
    {
        Result result = new Result<>(false,false);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, p_message);
        sharingIntent.setPackage("jp.naver.line.android");
        // A false check leaves value and enabled false and sets the localized not-installed
        // message.
        if(true == canHandleIntent(p_activity
                ,sharingIntent)
        ) {
            CharSequence chooserTitle
                    = p_activity.getText(R.string.text_shareVia);
            try {
                p_activity.startActivity(Intent.createChooser(sharingIntent
                        ,chooserTitle));

                result.value = true;
                result.enabled = true;
            }catch (ActivityNotFoundException ex) {
                AnalyticsLogger.logError("vBRGGFp4ym4AgKVXCLWEXucg"
                        ,"SystemResource"
                        ,AnalyticsLogger.describeException(ex)
                        ,"failed to share to Line"
                );
                Log.e("i3.a", h_2.i("i3.a", "error:failed to share to Line:vBRGGFp4ym4AgKVXCLWEXucg", "error:")
                        .append(AppConstants.getStackTraceString(ex)).toString()
                );
            }
        }
        if(false == result.enabled) {
            result.message = p_activity.getString(R.string.message_error_lineNotInstalled);
        }
        return result;
    }

    /**
     * Single-message share pinned to the linkedin package; the dispatchers pass the title and link
     * joined by one space.
     */
    public static Result shareToLinkedIn
    ( MainActivity2 p_activity
    , String p_message
    )
    {
        Result result = new Result<>(false,false);

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, p_message);
        sharingIntent.setPackage("com.linkedin.android");
        // Only a matching activity in the pinned package lets the chooser open.
        if(true == canHandleIntent(p_activity
                ,sharingIntent)
        ) {
            CharSequence chooserTitle
                    = p_activity.getText(R.string.text_shareVia);
            try {
                p_activity.startActivity(Intent.createChooser(sharingIntent
                        ,chooserTitle));

                result.value = true;
                result.enabled = true;
            }catch (ActivityNotFoundException ex) {
                AnalyticsLogger.logError("XwDSA9T9Eb4VShpMBpDsAqHB"
                        ,"SystemResource"
                        ,AnalyticsLogger.describeException(ex)
                        ,"failed to share to LinkedIn"
                );
                Log.e("i3.a", h_2.i("i3.a", "error:failed to share to LinkedIn:XwDSA9T9Eb4VShpMBpDsAqHB", "error:")
                        .append(AppConstants.getStackTraceString(ex)).toString()
                );
            }
        }
        if(false == result.enabled) {
            result.message = p_activity.getString(R.string.message_error_linkedInNotInstalled);
        }
        return result;
    }

    /**
     * Single-message share pinned to the plurk package; the dispatchers pass the title and link
     * joined by one space.
     */
    public static Result shareToPlurk
    ( MainActivity2 p_activity
    , String p_message
    )
    {
        Result result = new Result<>(false,false);

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, p_message);
        sharingIntent.setPackage("com.plurk.android");
        // With no matching activity, the not-installed message is set and value and enabled stay
        // false.
        if(true == canHandleIntent(p_activity
                ,sharingIntent)
        ) {
            CharSequence chooserTitle
                    = p_activity.getText(R.string.text_shareVia);
            try {
                p_activity.startActivity(Intent.createChooser(sharingIntent
                        ,chooserTitle));

                result.value = true;
                result.enabled = true;
            }catch (ActivityNotFoundException ex) {
                AnalyticsLogger.logError("g2XK2QW4CPXNPbP8F4wQgNsR"
                        ,"SystemResource"
                        ,AnalyticsLogger.describeException(ex)
                        ,"failed to share to Plurk"
                );
                Log.e("i3.a", h_2.i("i3.a", "error:failed to share to Plurk:g2XK2QW4CPXNPbP8F4wQgNsR", "error:")
                        .append(AppConstants.getStackTraceString(ex)).toString()
                );
            }
        }
        if(false == result.enabled) {
            result.message = p_activity.getString(R.string.message_error_plurkNotInstalled);
        }
        return result;
    }

    /**
     * Negative-button listener for the rationale dialog; doing nothing still lets the dialog
     * close, and no permission request follows.
     */
    private static class DismissListener
            implements DialogInterface.OnClickListener
    {
        // dialog performs its cancellation event
        public void onClick
            ( DialogInterface p_dialog
            , final int p_action
            )
        {
            // do nothing
        }
    }
}
