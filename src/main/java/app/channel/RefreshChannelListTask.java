/*
 * Runnable that runs after a channel list refresh to wind down the refresh UI and pass the result
 * on. If the context is the main activity and it has an item list fragment, it stops the
 * swipe-to-refresh spinner. It then resets the added-item count, clears the pending cursors and
 * moves the channel position to the cursor position. Finally it posts the result's cursor row to
 * the cursor holder with flag 1 and the given params.
 */
package app.channel;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils;

import java.util.Map;

import app.channel3.ChannelHolders;
import app.channel3.Result;
import app.pool.CursorRow;
import app.prefs.PreferenceStore;

public final class RefreshChannelListTask implements Runnable {
    public final Context context;
    public final int flag;
    public final Map params;
    public final Result request;

    public RefreshChannelListTask(Context context, Result result, Map map) {
        this.context = context;
        this.request = result;
        this.params = map;
        this.flag = 1;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any other context, or a missing fragment or layout, skips only the spinner step; the
        // shared state below is still reset.
        if (this.context instanceof MainActivity2) {
            ChannelItemListFragment3 fragment = ((MainActivity2) this.context).getItemListFragment();
            if (fragment != null) {
                SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefresh;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
        PreferenceStore.SyncState.setChannelItemCountAdded(0);
        ChannelHolders.pendingCursors.clear();
        ChannelHolders.channelPosition = ChannelHolders.cursorPosition;
        // The result's value must be a CursorRow, or this cast throws.
        ChannelHolders.cursorHolder.postNotification((CursorRow) this.request.value, this.flag, this.params);
    }
}
