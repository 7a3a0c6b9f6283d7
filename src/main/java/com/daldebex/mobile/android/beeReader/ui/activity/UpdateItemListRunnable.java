/*
 * Refreshes the item list rows after the selected position changes. It does nothing if the
 * fragment is being removed or has no recycler view; with no adapter it also resets
 * ChannelHolders.cursorPosition to -1. Otherwise it takes the current item from the archive or
 * channel holder and refreshes one row or the visible range. It then copies channelPosition into
 * cursorPosition, scrolls near it and marks the position on the scroll listener.
 */
package com.daldebex.mobile.android.beeReader.ui.activity;

import android.database.Cursor;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsLogger;
import app.channel3.BaseItem;
import app.channel3.ChannelHolders;
import app.pool.CursorRow;

import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemAdapter;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemRecyclerViewAdapter;
import com.daldebex.mobile.android.widget.BouncyRecyclerView;

import java.util.HashMap;

import app.util.AppConstants;

public final class UpdateItemListRunnable implements Runnable {
    public final ChannelItemListFragment3 fragment;
    public final String tag;

    public UpdateItemListRunnable(ChannelItemListFragment3 fragment) {
        this.fragment = fragment;
        String restartRetriesKey = MainActivity2.RESTART_RETRIES_KEY;
        // Log tag for the warnings written when there is nothing to update.
        this.tag = "com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2.runOnUiThread";
    }

    @Override
    public final void run() {
        ChannelItemListFragment3 fragment = this.fragment;
        String id;
        boolean result;
        String msg;
        RecyclerView recyclerView;

        // A fragment that is being removed has nothing to show, so the update stops early.
        result = true == fragment.isRemoving();
        if (result) {
            id = this.tag;
            HashMap map = AppConstants.registry;
            msg = "print:itemListFragment:destroyed;nothing to update now";
            Log.w(id, msg);
            return;
        }


        recyclerView = fragment.recyclerView;
        if (null == recyclerView) {
            id = this.tag;
            HashMap map = AppConstants.registry;
            msg = "print:recyclerView:null;nothing to update now";
            Log.w(id, msg);
            return;
        }
        RecyclerView.Adapter adapter_ = ChannelHolders.cursorAdapter;
        Cursor localCursor;
        if (null == adapter_) {
            // With no adapter, -1 marks that no cursor position is selected.
            ChannelHolders.cursorPosition = -1;
            return;
        }


        BaseItem baseItem;
        // Adapter type 1 reads the archive holder and type 2 the channel holder; any other type
        // throws, because the adapter is known to be non-null here.
        switch (ChannelHolders.cursorAdapterType) {
            case 1: {
                baseItem = (BaseItem)ChannelHolders.archiveHolder.getValue();
                break;
            }
            case 2: {
                baseItem = (BaseItem)ChannelHolders.channelHolder.getValue();
                break;
            }
            default:
                baseItem = null;
                if (ChannelHolders.cursorAdapter != null) {
                    String prefix = "unknown cursor adapter type ";
                    id = "(";
                    msg = ")";
                    String errorMsg = prefix + id + ChannelHolders.cursorAdapterType + msg;
                    AnalyticsLogger.logError("bcuuz8Uq2g4gQdQDrhHqJV7g", "UnsupportedOperation", "itemCursor", errorMsg);
                    throw new UnsupportedOperationException(errorMsg.concat(" at bcuuz8Uq2g4gQdQDrhHqJV7g"));
                }
        }


        // The layout manager must be the custom linear manager; any other kind throws a
        // ClassCastException.
        ChannelItemRecyclerViewAdapter.CustomLinearLayoutManager layoutManager = (ChannelItemRecyclerViewAdapter.CustomLinearLayoutManager)recyclerView.getLayoutManager();
        // findViewByPosition returns null when that row is not laid out, which leaves holder null
        // and takes the wider refresh below.
        View channelView = layoutManager.findViewByPosition(ChannelHolders.channelPosition);
        ChannelItemAdapter.ItemViewHolder holder = null;
        if (null == channelView) {
            holder = null;
        } else {
            holder = (ChannelItemAdapter.ItemViewHolder)channelView.getTag();
        }

        // only the selected row changed when it still shows the same item
        if (null != baseItem && null != holder && baseItem.id.longValue() == holder.item.id.longValue()) {
            adapter_.notifyItemRangeChanged(ChannelHolders.channelPosition, 1, null);
        } else {
            // The range starts at channelPosition and spans as many rows as are completely visible. For example, 12 and
            // 5 refresh 7 rows.
            int visibleCount = layoutManager.findLastCompletelyVisibleItemPosition() - layoutManager.findFirstCompletelyVisibleItemPosition();
            // If no row is completely visible, both positions are -1 and the count is 0.
            adapter_.notifyItemRangeChanged(ChannelHolders.channelPosition, visibleCount, null);
        }

        ChannelHolders.cursorPosition = ChannelHolders.channelPosition;
        // The cursor holder's value must be a CursorRow whose source is a Cursor.
        localCursor = (Cursor)((CursorRow)ChannelHolders.cursorHolder.getValue()).source;

        // Any pending scroll target is cleared before the new scroll starts.
        layoutManager.pendingScrollTarget = -1;
        ((BouncyRecyclerView)recyclerView).scrollNearEdge((Cursor)localCursor, ChannelHolders.cursorPosition);
        // Only this adapter class has a scroll listener to mark; other adapters skip this step.
        if (adapter_ instanceof ChannelItemRecyclerViewAdapter) {
            ChannelItemRecyclerViewAdapter.ItemScrollListener listener = ((ChannelItemRecyclerViewAdapter)adapter_).scrollListener;
            if (listener != null) {
                listener.markedPosition = ChannelHolders.channelPosition;
            }
        }
    }

}
