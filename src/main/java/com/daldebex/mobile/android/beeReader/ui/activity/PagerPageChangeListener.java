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
    public final void a(int i) {
    }

    @Override
    public final void b(int i) {
        // The fragment cached at the new position must implement Refreshable, or the cast throws.
        // An empty slot is skipped.
        Refreshable refreshable = (Refreshable) adapter.fragments[i];
        if (refreshable != null) {
            refreshable.tag();
        }
    }

    @Override
    public final void c(float f, int i, int i2) {
    }
}
