package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.os.Process;

import app.channel3.ChannelHolders;
import app.channel3.LabelChannelHelper;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

import java.util.HashMap;

/**
 * Starts the first item load off the UI thread when the shared holder has no cursor yet.
 */
public final class ChannelItemListFragment3$LoaderThread extends Thread {

    public final MainActivity2 activity;

    public ChannelItemListFragment3$LoaderThread(MainActivity2 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        // change thread priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // reset labels states
        LabelChannelHelper.currentLabelId          = -1L;
        LabelChannelHelper.currentLabelName        = "";
        // The load runs only while ActivityHolder.ready is not true. Otherwise the thread ends
        // after resetting the label state.
        if (AppHelper.ActivityHolder.ready != true) {
            long selectedId = LabelChannelHelper.currentLabelId;
            // currentLabelId was set to -1 just above, so selection is always an empty array.
            long[] selection = -1L == selectedId ? new long[0] : new long[]{selectedId};

            HashMap<String, Boolean> extraLookup = new HashMap<String, Boolean>(1);
            // FALSE makes onNotify skip restoring the old position, and cursorPosition is reset to
            // 0 to match.
            extraLookup.put(ChannelItemListFragment3.RESTORE_POSITION_KEY, Boolean.FALSE);

            ChannelHolders.cursorPosition = 0;
            ChannelItemUtils.loadChannelItems(activity,
                    LabelChannelHelper.getBoundedChannel(), selection, LabelChannelHelper.currentLabelName, extraLookup);
        }
    }
}
