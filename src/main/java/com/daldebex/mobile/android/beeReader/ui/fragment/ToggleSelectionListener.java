/*
 * Long-click handler that flips a view's selected state, which ChannelEditFragment uses to start
 * and stop the url marquee.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.view.View;

final public class ToggleSelectionListener implements View.OnLongClickListener {
	@Override
	public boolean onLongClick(final View view) {
		if (true == view.isSelected()) {
			view.setSelected(false);
		}
		else {
			view.setSelected(true);
		}
		// Returning true consumes the long click, so no context menu follows.
		return true;
	}
}
