/*
 * At background priority, resets the channel list's sorting and type to -1, repopulates the list
 * with an empty map, then dismisses the activity's progress dialog.
 */
package app.channel;

import android.os.Process;

import androidx.appcompat.app.AppCompatActivity;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import app.channel3.LabelChannelHelper;
import app.dialoghost.ProgressDialogHost;
import app.prefs.helpers.UiHelper;

import java.util.HashMap;

public final class DataLoadRunnable
    implements Runnable
{

    public final AppCompatActivity activity;

    public DataLoadRunnable(MainActivity2 mainactivity2)
    {
        activity = mainactivity2;
    }

    public final void run()
    {
        Process.setThreadPriority(10);
        LabelChannelHelper.listSorting = -1;
        LabelChannelHelper.listType = -1;
        ChannelListHelper.populateChannelList(activity, new HashMap(0));
        // The dialog is closed only after population returns, and it is posted to the UI thread
        // because dialogs must be touched on the main thread.
        activity.runOnUiThread(new Runnable() {

            public final void run()
            {
                // The cast requires the activity to implement ProgressDialogHost.
                UiHelper.cancelProgressDialog((ProgressDialogHost)activity);
            }
        });

    }

}
