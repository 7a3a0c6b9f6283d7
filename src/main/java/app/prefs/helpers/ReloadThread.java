/*
 * Background reload for MainActivity2. It repopulates the channel list and, when constructed with
 * reload set, also reloads the item list from the top for the current label and search text. It
 * reads and writes static state in LabelChannelHelper and ChannelHolders that the other loader
 * threads share.
 */
package app.prefs.helpers;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import java.util.HashMap;

import app.channel3.ChannelHolders;
import app.channel3.LabelChannelHelper;

public final class ReloadThread extends Thread {

    private final MainActivity2 activity;

    private final boolean reload;

    public ReloadThread(MainActivity2 activity, boolean reload) {
        this.activity = activity;
        this.reload = reload;
    }

    @Override
    public void run() {
        // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND, keeping this work below the UI
        // thread.
        android.os.Process.setThreadPriority(10);
        HashMap options = new HashMap(0);
        ChannelListHelper.populateChannelList(this.activity, options);

        boolean reload = this.reload;

        if (true == reload) {
            // The position is reset before loading so the reloaded list starts at the top; the
            // false RESTORE_POSITION_KEY tells the loader the same.
            ChannelHolders.cursorPosition = 0;
            long labelId = LabelChannelHelper.currentLabelId;
            // A current label id of 7 gives {7}, while -1 gives an empty array and so no label
            // filter.
            long[] labelIds = (labelId != -1L) ? new long[]{labelId} : new long[0];
            HashMap filterOptions = new HashMap(1);
            filterOptions.put(ChannelItemListFragment3.RESTORE_POSITION_KEY, Boolean.valueOf(false));
            ChannelItemUtils.loadChannelItems(this.activity, LabelChannelHelper.getBoundedChannel(), labelIds, LabelChannelHelper.currentLabelName, filterOptions);
        }
    }
}
