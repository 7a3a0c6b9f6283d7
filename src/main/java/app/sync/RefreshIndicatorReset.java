/*
 * Stops the pull-to-refresh spinners on the main screen once synchronization ends. It reads the
 * activity held in AppHelper.ActivityHolder; when none is held, it logs a warning and does
 * nothing. Only a MainActivity2 has its channel-list and item-list refresh layouts reset.
 */
package app.sync;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.AnalyticsLogger;
import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3;

/**
 * This runnable is intended to reset synchronization indicators.
 */
public final class RefreshIndicatorReset implements Runnable {

    /**
     * Log tag for the warning written when no activity is held.
     */
    public final String tag;

    public RefreshIndicatorReset() {
        tag = "com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssWorker..runOnUiThread";
    }

    @Override
    public final void run() {
        AppCompatActivity activity = AppHelper.ActivityHolder.activity;
        if (activity == null) {
            String trace = AppHelper.ActivityHolder.activityKey + ":null";
            AnalyticsLogger.logWarn("xNDBzbZ2EBvN6eSHEpNEQY23", "App", AppHelper.ActivityHolder.activityKey, trace);
            Log.w(tag, "print:" + trace + ":xNDBzbZ2EBvN6eSHEpNEQY23");
            return;
        }
        if (activity instanceof MainActivity2) {
            MainActivity2 mainActivity2 = (MainActivity2) activity;
            // Each layout is null-checked because the item list fragment or either layout may be
            // absent. setRefreshing touches views, so this runnable belongs on the UI thread.
            SwipeRefreshLayout swipeRefreshLayout = mainActivity2.getChannelListFragment().mSwipeContainer;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            ChannelItemListFragment3 itemListFragment = mainActivity2.getItemListFragment();
            if (itemListFragment != null) {
                swipeRefreshLayout = itemListFragment.swipeRefresh;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

}
