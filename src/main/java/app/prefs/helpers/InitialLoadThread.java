/*
 * First load of the item list for MainActivity2, run off the UI thread at background priority. It
 * clears the search text and cursor position but keeps the current label. It then asks
 * ChannelItemUtils to load items from the bounded channel without restoring an earlier position.
 */
package app.prefs.helpers;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils;

import java.util.HashMap;

import app.channel3.ChannelHolders;
import app.channel3.LabelChannelHelper;

public final class InitialLoadThread extends Thread {

    private final MainActivity2 activity;

    public InitialLoadThread(MainActivity2 activity) {
        this.activity = activity;
        String key = MainActivity2.RESTART_RETRIES_KEY;
    }

    @Override
    public void run() {
        // 10 is Process.THREAD_PRIORITY_BACKGROUND.
        android.os.Process.setThreadPriority(10);

        ChannelHolders.cursorPosition = 0;
        // Clearing the name first means the currentLabelName passed to the loader below carries no
        // search text.
        LabelChannelHelper.currentLabelName = "";
        long labelId = LabelChannelHelper.currentLabelId;
        // Label id 3 yields {3}; -1 yields an empty array, loading without a label filter.
        long[] labelIds = (labelId != -1L) ? new long[]{labelId} : new long[0];
        HashMap filterOptions = new HashMap(1);
        filterOptions.put(ChannelItemListFragment3.RESTORE_POSITION_KEY, Boolean.valueOf(false));

        ChannelItemUtils.loadChannelItems(this.activity, LabelChannelHelper.getBoundedChannel(), labelIds, LabelChannelHelper.currentLabelName, filterOptions);
    }
}
