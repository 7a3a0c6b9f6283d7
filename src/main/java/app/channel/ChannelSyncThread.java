/*
 * Background thread that reloads the channel items of the label currently selected in
 * LabelChannelHelper, starting from the top of the list.
 */
package app.channel;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils;

import app.channel3.ChannelHolders;
import app.channel3.LabelChannelHelper;

import java.util.HashMap;

/**
 * A thread that loads the channel items of the current label.
 */
public final class ChannelSyncThread extends Thread {
    public final Context context;

    public ChannelSyncThread(AppCompatActivity context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        // Lowers this thread's priority so loading does not compete with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        final long currentLabelId = LabelChannelHelper.currentLabelId;
        // -1 means no current label and gives an empty preselection; any other id is passed as a
        // one-element array.
        final long[] preselectedLabels = -1L == currentLabelId ? new long[0] : new long[]{currentLabelId};

        HashMap<String, Object> props = new HashMap<String, Object>(1);
        props.put(ChannelItemListFragment3.RESTORE_POSITION_KEY, false);
        // populate
        ChannelHolders.cursorPosition = 0;
        // ChannelHolders.cursorPosition is reset to 0 before loading, and RESTORE_POSITION_KEY is
        // passed as false.
        ChannelItemUtils.loadChannelItems(context, LabelChannelHelper.getBoundedChannel(), preselectedLabels, LabelChannelHelper.currentLabelName, props);
    }
}
