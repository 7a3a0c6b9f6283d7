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
        // Clears pager.v before calling pager.v(1, 0, true, false); keep this order.
        pager.v = false;
        pager.v(1, 0, true, false);
    }
}
