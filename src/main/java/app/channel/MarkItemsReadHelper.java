/*
 * Holds the OK handler of the mark-items-read dialog. On click it checks that the dialog still has
 * an activity and builds a ChannelRefreshThread for it. It then shows a progress dialog with the
 * in-progress message and starts a TimeRangeDeleteThread with the dialog and that refresh task, so
 * the work runs off the main thread while the progress dialog is visible.
 */
package app.channel;

import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.AnalyticsLogger;
import app.dialoghost.ProgressDialogHost;
import app.prefs.helpers.UiHelper;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.BackupRestoreHelper.ChannelRefreshThread;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

public final class MarkItemsReadHelper
{
    public static final class MarkItemsReadConfirmListener implements DialogInterface.OnClickListener
    {
        public final MarkItemsReadDialog dialog;

        public MarkItemsReadConfirmListener(MarkItemsReadDialog dialog)
        {
            this.dialog = dialog;
        }

        /**
         * whichButton is not read; in the dialog this listener is set only on the positive button.
         */
        @Override
        public final void onClick(final DialogInterface dialogInterface,
            final int whichButton)
        {
            AppCompatActivity hostActivity = null;
            ChannelRefreshThread task = null;
            MarkItemsReadDialog dialog = this.dialog;

            hostActivity = (AppCompatActivity) dialog.getActivity();
            // A detached dialog has no activity; the click is then logged and dropped, and no work
            // is started.
            if (null == hostActivity)
            {
                AnalyticsLogger.logWarn("b8ccmD7whWtS2c7YUX4Ntvqt", "ChannelItemList",
                    "getActivity", "hostActivity:null");

                Log.w("e3.l1", "print:hostActivity:null:b8ccmD7whWtS2c7YUX4Ntvqt");

                return;
            }

            // The host must be a MainActivity2 and a ProgressDialogHost; otherwise the casts throw
            // ClassCastException.
            task = new ChannelRefreshThread((MainActivity2)hostActivity);

            //Show a progress dialog while the items are processed
            UiHelper.showProgressDialog(hostActivity,
                (ProgressDialogHost) hostActivity,
                hostActivity.getString(R.string.markItemsRead_message_inProgress));

            //Run the task in the background
            new TimeRangeDeleteThread(dialog, task).start();
        }
    }
}
