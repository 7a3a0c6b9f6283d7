/*
 * Builds and shows a confirmation dialog for resetting settings. The message depends on the stored
 * run count and, when that count is 2, on the type of the activity's first ChannelObj. Confirming
 * applies preferences from channelObjs[0] when the count is 2 and from channelObjs[1] otherwise.
 * Cancel only cancels the dialog.
 */
package app.channel;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.PreferenceActivity2;

import java.util.Locale;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelObj;
import app.prefs.PreferenceStore;

public final class ResetClickListener implements View.OnClickListener {
    public final com.daldebex.mobile.android.beeReader.ui.fragment.MasterPreferenceFragment fragment;

    public ResetClickListener(com.daldebex.mobile.android.beeReader.ui.fragment.MasterPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        PreferenceActivity2 activity = (PreferenceActivity2) fragment.getActivity();
        // Read once at click time; the OK handler uses this captured value, not a fresh read.
        int runCount = PreferenceStore.SyncState.getRunCount();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getText(R.string.settings_main_resetButton_alertDialog_title));

        // show confirm dialog
        String message;

        // The do/while(false) lets the run-count-2 branch break past the generic message.
        do {
            // A run count of 2 selects a message naming the first channel; any other count uses
            // the generic message3 text.
            if (2 == runCount) {
                int type = activity.channelObjs[0].channelType;

                // Types 1 and 256 show labelName with message1, type 32 shows itemTitle with
                // message1, and type 16 shows itemTitle with message2. Any other type logs an
                // error and throws, so no dialog appears.
                if (1 == type ||
                    256 == type) {
                    String format = activity.getString(R.string.settings_main_resetButton_alertDialog_message1);
                    message = String.format(Locale.ENGLISH, format, activity.channelObjs[0].labelName);
                } else if (32 == type) {
                    String format = activity.getString(R.string.settings_main_resetButton_alertDialog_message1);
                    message = String.format(Locale.ENGLISH, format, activity.channelObjs[0].itemTitle);
                } else if (16 == type) {
                    String format = activity.getString(R.string.settings_main_resetButton_alertDialog_message2);
                    message = String.format(Locale.ENGLISH, format, activity.channelObjs[0].itemTitle);
                } else {
                    String msg = "unknown channel type (" + Integer.toString(type) + ")";
                    AnalyticsLogger.logError("JuhJ8aZENADKYAAu2TMAwgUZ", "UnsupportedOperation", "LabelChannelObj", msg);
                    throw new UnsupportedOperationException(msg + " at JuhJ8aZENADKYAAu2TMAwgUZ");
                }

                builder.setMessage(message);
                break;
            }

            message = activity.getString(R.string.settings_main_resetButton_alertDialog_message3);
            builder.setMessage(message);
        } while(false);

        builder.setPositiveButton(activity.getText(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // The activity is fetched again when OK is pressed instead of reusing the one
                // captured at click time.
                PreferenceActivity2 hostActivity = (PreferenceActivity2) fragment.getActivity();
                // Example: with a captured runCount of 1, the preferences of channelObjs[1] are
                // applied.
                ChannelObj channelObj = (2 == runCount) ? hostActivity.channelObjs[0] : hostActivity.channelObjs[1];
                PreferenceStore.applyPreference(hostActivity, channelObj);
            }
        });

        builder.setNegativeButton(activity.getText(R.string.button_cancel), new ResetCancelListener());

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
