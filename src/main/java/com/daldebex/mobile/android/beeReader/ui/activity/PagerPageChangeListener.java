/*
 * Refreshes a subscription page each time the pager selects it, using the fragment the adapter
 * currently holds for that position.
 */
package com.daldebex.mobile.android.beeReader.ui.activity;

import androidx.viewpager.widget.ViewPager;

import app.channel.Refreshable;

public final class PagerPageChangeListener
    implements ViewPager.OnPageChangeListener {
    public final SubscriptionActivity2.SubscriptionPagerAdapter adapter;

    public PagerPageChangeListener(SubscriptionActivity2.SubscriptionPagerAdapter subscriptionPagerAdapter) {
        this.adapter = subscriptionPagerAdapter;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageSelected(int i) {
        // The slot is null when the adapter holds no fragment for that page, and then nothing
        // happens; any fragment stored there must implement Refreshable or the cast throws.
        Refreshable refreshable = (Refreshable) adapter.fragments[i];
        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }
}
