/*
 * Smooth scroller for the channel list whose snap position comes from the layout manager's
 * pendingScrollTarget and whose speed comes from a fixed 75 dp reference length.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.util.DisplayMetrics;

import app.util.ResourceUtils;

public final class ChannelSmoothScroller extends androidx.recyclerview.widget.LinearSmoothScroller {
	public final ChannelItemRecyclerViewAdapter.CustomLinearLayoutManager layoutManager;
	public final float referenceSize;

	@Override
	public int getVerticalSnapPreference() {
		// Whatever pendingScrollTarget holds is returned as is, so it must be one of
		// LinearSmoothScroller's SNAP_TO_* values.
		return this.layoutManager.pendingScrollTarget;
	}

	@Override
	public float calculateSpeedPerPixel(final DisplayMetrics metrics) {
		// Milliseconds per pixel: 75 dp in pixels divided by densityDpi; at 480 dpi, 75 dp is 225
		// px, giving 225 / 480 ≈ 0.47.
		return this.referenceSize / (float)metrics.densityDpi;
	}

	public ChannelSmoothScroller(final ChannelItemRecyclerViewAdapter.CustomLinearLayoutManager linearLayoutManager, final Context parentContext, final Context activityContext) {
		super(parentContext);

		this.layoutManager = linearLayoutManager;

		// The density comes from the activity context, while the base class is built with the
		// parent context.
		float itemHeightDpiValue = ResourceUtils.dpToPx(activityContext, 75);
		this.referenceSize = 1.0f * itemHeightDpiValue;
	}
}
