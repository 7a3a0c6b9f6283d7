/*
 * Runs a search in the background. It stores the query as LabelChannelHelper.currentLabelName,
 * clears the current label and the cursor position, and loads matching items from the bounded
 * channel without restoring the previous position.
 */
package app.prefs.helpers;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils;

import java.util.HashMap;

import app.channel3.ChannelHolders;
import app.channel3.LabelChannelHelper;

public final class SearchLoadThread extends Thread {

    private final MainActivity2 activity;
    private final String query;

    public SearchLoadThread(MainActivity2 activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);

        ChannelHolders.cursorPosition = 0;
        // Setting the label id to -1 drops the label filter, so the id array built below comes out
        // empty and only the query text narrows the load.
        LabelChannelHelper.currentLabelId = (long) -1;
        // The query becomes the shared name read by the loader and later by SearchExpandListener
        // when deciding whether to reload.
        LabelChannelHelper.currentLabelName = this.query;
        long labelId = LabelChannelHelper.currentLabelId;
        long[] labelIds = (labelId != -1L) ? new long[]{labelId} : new long[0];
        HashMap filterOptions = new HashMap(1);
        filterOptions.put(ChannelItemListFragment3.RESTORE_POSITION_KEY, Boolean.valueOf(false));

        ChannelItemUtils.loadChannelItems(this.activity, LabelChannelHelper.getBoundedChannel(), labelIds, LabelChannelHelper.currentLabelName, filterOptions);
    }
}
