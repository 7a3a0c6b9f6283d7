package com.daldebex.mobile.android.beeReader.ui.activity;

import androidx.viewpager.widget.ViewPager;

// sets the item pager back to its first page
public final class SetPagerItemRunnable implements Runnable {

	public final ViewPager pager;

	public SetPagerItemRunnable(final ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public final void run() {

		// reconfig pager
		pager.setCurrentItem(0);
	}
}
