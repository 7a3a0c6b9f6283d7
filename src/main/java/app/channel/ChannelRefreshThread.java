/*
 * Background thread that lowers its own priority, then refreshes the channel held by
 * LabelChannelHelper for the given activity.
 */
package app.channel;

import android.os.Process;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils;

import app.channel3.LabelChannelHelper;

public final class ChannelRefreshThread extends Thread
{

    public final MainActivity2 activity;

    public ChannelRefreshThread(MainActivity2 mainactivity2) {
        super();
        activity = mainactivity2;
    }

    public void run()
    {
        // 10 is Process.THREAD_PRIORITY_BACKGROUND, so the refresh yields to the UI thread.
        Process.setThreadPriority(10);
        ChannelItemUtils.refreshChannel(activity, LabelChannelHelper.getBoundedChannel());
    }
}
