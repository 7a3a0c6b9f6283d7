/*
 * Reacts to ViewPager page changes in MainActivity2. Every selection refreshes the options menu.
 * Landing on page 0 re-sends the cursor held in ChannelHolders.cursorHolder to the item list
 * fragment, so the list shows the most recently loaded items.
 */
package app.prefs.helpers;

import androidx.viewpager.widget.ViewPager;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3;

import java.util.HashMap;

import app.channel3.ChannelHolders;
import app.pool.CursorRow;

public final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final MainActivity2 activity;

    public PageChangeListener(MainActivity2 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        String key = MainActivity2.RESTART_RETRIES_KEY;
        MainActivity2 mainActivity = this.activity;
        // Invalidated on every selection so the menu can be rebuilt for the page now shown.
        mainActivity.getDelegate().invalidateOptionsMenu();
        if (position == 0) {
            ChannelItemListFragment3 itemListFragment = mainActivity.getItemListFragment();
            // The fragment may not exist yet, in which case the refresh is skipped.
            if (itemListFragment != null) {
                CursorRow cursor = (CursorRow) ChannelHolders.cursorHolder.getValue();
                // An empty options map passes no flags along with the cursor.
                HashMap options = new HashMap(0);
                itemListFragment.onNotify(cursor, options);
            }
        }
    }
}
