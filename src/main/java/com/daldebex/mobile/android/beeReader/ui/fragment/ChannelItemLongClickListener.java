/*
 * Handles a long press on a dialog list row by reading the row's ItemViewHolder from the view tag
 * and putting its checked label into the selected state, which restarts the label's marquee
 * scroll.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import app.channel3.ItemViewHolder;

public final class ChannelItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {

	@Override
	public boolean onItemLongClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
		AppCompatCheckedTextView checkedTextView = ((ItemViewHolder) view.getTag()).checkedLabel;

		if (true == checkedTextView.isSelected())
		{
			// toggle selection to restart the marquee.
			checkedTextView.setSelected(false);
		}

		// set marquee on.
		checkedTextView.setSelected(true);

		// Returning true consumes the long press, so no item click is dispatched for it.
		return true;
	}
}
