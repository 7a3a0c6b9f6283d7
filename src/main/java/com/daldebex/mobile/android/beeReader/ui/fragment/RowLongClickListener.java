/*
 * Binds a plain click to the adapter's long-click handling for one row. The adapter, holder and
 * position are fixed when the listener is built, and each click forwards the row's itemView and
 * that position to onItemLongClick.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RowLongClickListener implements View.OnClickListener {
	public final ChannelItemAdapter . SwipeDeleteCallback adapter;
	public final RecyclerView.ViewHolder viewHolder;
	public final int position;

	public RowLongClickListener(
			final ChannelItemAdapter.SwipeDeleteCallback adapter
			, final RecyclerView.ViewHolder viewHolder
			, final int position) {
		super ();
		this .adapter = adapter;
		this .viewHolder = viewHolder;
		this .position = position;
	}

	@Override
	public final void onClick (final View view) {
		// The callback's adapter field holds the adapter whose onItemLongClick runs.
		this .adapter.adapter .onItemLongClick (viewHolder.itemView, position);
	}
}
