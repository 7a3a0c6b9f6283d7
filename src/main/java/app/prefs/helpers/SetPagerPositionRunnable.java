/*
 * Runnable that switches a ViewPager to its second page, index 1, with animation when executed.
 */
package app.prefs.helpers;

import androidx.viewpager.widget.ViewPager;

public final class SetPagerPositionRunnable implements Runnable {

    private final ViewPager pager;

    public SetPagerPositionRunnable(ViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        ViewPager pager = this.pager;
        // Smooth-scrolls to page 1.
        pager.setCurrentItem(1, true);
    }
}
