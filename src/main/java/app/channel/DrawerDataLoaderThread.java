/*
 * Started by ChannelDrawerToggle when the drawer opens. At background priority, it resets list
 * sorting and type to -1 and rebuilds the channel list for the toggle's activity.
 */
package app.channel;

import android.os.Process;

import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import app.channel3.LabelChannelHelper;

import java.util.HashMap;

public final class DrawerDataLoaderThread extends Thread
{

    public final ChannelDrawerToggle drawerToggle;

    public DrawerDataLoaderThread(ChannelDrawerToggle channeldrawertoggle) {
        super();
        drawerToggle = channeldrawertoggle;
    }

    public void run()
    {
        Process.setThreadPriority(10);
        LabelChannelHelper.listSorting = -1;
        LabelChannelHelper.listType = -1;
        ChannelListHelper.populateChannelList(drawerToggle.activity, new HashMap(0));
    }
}
