/*
 * Handles a wake-up broadcast by bringing an activity to the front and logs a warning for any
 * other action. For the wake-up action, goAsync keeps the broadcast open while ActivityLauncher
 * runs on a new thread. It chooses the target: first a class named in the "0x0001" extra, then the
 * activity held in AppHelper.ActivityHolder if it is still usable, and otherwise MainActivity2.
 * The pending result is finished only after startActivity is called.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.i_2;
import androidx.datastore.preferences.protobuf.h_2;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.activity.PreferenceActivity2;

import app.analytics.AnalyticsLogger;

import java.util.HashMap;

import app.util.AppConstants;

public class WakeupApplicationReceiver2
        extends BroadcastReceiver {


    /**
     * Always 0, set in the static block; it is read only on the class-not-found path.
     */
    final public static int NO_RESULT_CODE;

    static {
        NO_RESULT_CODE = 0;
    }

    @Override
    public final void onReceive(final Context context, final Intent inIntent) {
        String action = inIntent.getAction();
        // Comparing from the constant side means a null action fails the test and is logged as
        // unknown instead of throwing.
        if ("com.daldebex.mobile.android.beeReader.intent.action.WAKEUP_APPLICATION".equals(action)
                ) {
            // The returned PendingResult must be finished; ActivityLauncher finishes it as its
            // last step.
            PendingResult pendingResult = super.goAsync();
            // the activity is started on a worker thread while the broadcast is kept alive
            new Thread(new ActivityLauncher(inIntent, context, pendingResult)).start();
        } else {
            String message = i_2.h("unknown action (", action, ") is received");
            String extra = i_2.u("nDV8WTzdFQeP5juwUDV2WtAE", "UnsupportedOperation", "WakeupApplicationReceiver", message,
                    "print:", message, ":nDV8WTzdFQeP5juwUDV2WtAE");
            HashMap map = AppConstants.sharedMap;
            Log.w(WakeupApplicationReceiver2.class.getName(), extra);
        }

    }

    /**
     * Holds the intent, context and pending result given to its constructor, so the launch can run
     * off the receiver thread.
     */
    private static final class ActivityLauncher
            implements Runnable {

        private final Intent sourceIntent;

        private final Context appContext;

        private final PendingResult pendingResult;

        ActivityLauncher(final Intent inSourceIntent, final Context inContext, PendingResult inPendingResult) {
            sourceIntent = inSourceIntent;
            appContext = inContext;
            pendingResult = inPendingResult;
        }

        @Override
        public final void run() {
            // The extra is expected to hold a fully qualified class name; a missing or empty value
            // skips the lookup and goes straight to the fallback.
            final String fqcn = sourceIntent.getStringExtra("0x0001");
            Intent startActivityIntent = null;
            if (TextUtils.isEmpty(fqcn) != true) {
                try {
                    // If the name cannot be resolved, the error is logged and the intent stays
                    // null, so the fallback below is used instead of aborting.
                    final Class<?> targetClass = Class.forName(fqcn);
                    startActivityIntent = new Intent(appContext, targetClass);
                } catch (final ClassNotFoundException cnfe) {
                    final String detail = AnalyticsLogger.describeException(cnfe);
                    final String error = "failed to initiate " + fqcn;
                    AnalyticsLogger.logError("avHdawyn5xerTwbQZqkaWvbu", "SystemResource", detail, error);
                    final int resultCode = WakeupApplicationReceiver2.NO_RESULT_CODE;
                    final String logMessage = i_2.h("error:", error, ":avHdawyn5xerTwbQZqkaWvbu");
                    HashMap map = AppConstants.sharedMap;
                    Log.e(WakeupApplicationReceiver2.class.getName(),
                            h_2.i(WakeupApplicationReceiver2.class.getName(), logMessage, "error:")
                            .append(AppConstants.formatThrowable(cnfe)).toString());
                    startActivityIntent = null;
                }
            }
            if (null == startActivityIntent) {
                final Activity currentActivity = AppHelper.ActivityHolder.activity;
                // The held activity is reused only when it is non-null, not finishing and not
                // destroyed; for example, a destroyed activity leads to a MainActivity2 launch.
                final boolean cannotReuseCurrentActivity = (null == currentActivity || true == currentActivity.isFinishing() || true == currentActivity.isDestroyed());
                if (true == cannotReuseCurrentActivity) {
                    startActivityIntent = new Intent(appContext, MainActivity2.class);
                } else {

                    final Class<?> currentActivityClass = currentActivity.getClass();
                    startActivityIntent = new Intent(appContext, currentActivityClass);

                    if( true == PreferenceActivity2.class.equals(currentActivityClass) )
                    {
                        // Marks PreferenceActivity2 launches with the caller value
                        // "WakeupApplication" under its callerKey.
                        startActivityIntent.putExtra(PreferenceActivity2.callerKey, "WakeupApplication");

                    }

                }
            }
            // NEW_TASK is needed because the receiver's context need not be an activity, and
            // SINGLE_TOP lets an instance already on top be reused instead of stacking a
            // duplicate.
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            appContext.startActivity(startActivityIntent);
            // Ends the asynchronous broadcast that goAsync opened.
            pendingResult.finish();
        }
    }

}
