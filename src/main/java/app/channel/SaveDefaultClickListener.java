/*
 * Shows a confirmation dialog asking to save the current channel's settings as the user default,
 * naming channelObjs[0].itemTitle in the message. OK is handled by SaveDefaultOkListener with the
 * host activity, and Cancel cancels the dialog.
 */
package app.channel;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.PreferenceActivity2;

import java.util.Locale;

public final class SaveDefaultClickListener implements View.OnClickListener {
    public final com.daldebex.mobile.android.beeReader.ui.fragment.MasterPreferenceFragment fragment;

    public SaveDefaultClickListener(com.daldebex.mobile.android.beeReader.ui.fragment.MasterPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The cast requires the fragment to be attached to a PreferenceActivity2, because the
        // builder and strings need that activity.
        PreferenceActivity2 activity = (PreferenceActivity2) fragment.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getText(R.string.settings_main_saveAsUserDefaultButton_alertDialog_title));
        // Locale.ENGLISH makes any locale-sensitive formatting in the message independent of the
        // device locale.
        builder.setMessage(String.format(
                Locale.ENGLISH, 
                activity.getString(R.string.settings_main_saveAsUserDefaultButton_alertDialog_message), 
                activity.channelObjs[0].itemTitle
        ));
        builder.setPositiveButton(activity.getText(R.string.button_ok), new SaveDefaultOkListener(activity));
        builder.setNegativeButton(activity.getText(R.string.button_cancel), new SaveDefaultCancelListener());

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
