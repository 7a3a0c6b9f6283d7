/*
 * Lets the swipe-to-refresh gesture start only when the ListView given through setListView is
 * scrolled to its very top. With no list set, canChildScrollUp returns false, so a pull always
 * starts a refresh.
 */
package com.daldebex.mobile.android.beeReader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshListViewLayout extends SwipeRefreshLayout
{
	// ==================================================== Public methods of sub-class ====================================================
	
	// ========== SwipeRefreshLayout ==========
	@Override
	public final boolean canChildScrollUp()
	{
		final ListView l;
		// The list can scroll up if its first visible item is not item 0, or if item 0 is partly
		// above the top; a first child at top -10 gives true. An empty list counts its top as 0,
		// giving false.
		return ((null != (l = this.listView)) && ((0 != l.getFirstVisiblePosition()) || (0 > (0 == l.getChildCount() ? 0 : l.getChildAt(0).getTop()))));
	}

	// ==================================================== Public methods ====================================================

	public ListView getListView()
	{
		return this.listView;
	}
	
	public void setListView(ListView listView)
	{
		// Can be called at any time, since canChildScrollUp reads the field on every check; null
		// turns the check off.
		this.listView = listView;
	}
	
	// ==================================================== Constructor ====================================================
	
	public SwipeRefreshListViewLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.listView = null;
	}

	// ==================================================== Fields ====================================================
	
	public ListView listView;
}
