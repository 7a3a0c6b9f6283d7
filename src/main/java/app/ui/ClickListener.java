/*
 * Handles a tap on a channel item row. It takes the row's view holder from the tapped view's tag,
 * checks that the adapter's cursor exists and that the position lies within the fragment's row
 * count, and then uses the item's layout type to decide whether to open it. Opening stores the
 * position in the static ChannelHolders fields and then either activates the item in the fragment
 * (two panes) or asks the host activity to show its details. Finally it records the position as
 * the scroll listener's marked position. Invalid states are logged and ignored, while an
 * unrecognised type throws.
 */
package app.ui;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemAdapter;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemRecyclerViewAdapter;

import app.analytics.AnalyticsLogger;
import app.channel3.BaseItem;
import app.channel3.ChannelHolders;
import app.db.tables.ItemDao;
import app.database.TransactionManager;
import app.channel2.ChannelItemService;

import java.util.Locale;

public final class ClickListener implements View.OnClickListener
{
    /**
     * The adapter this listener serves; its cursor and callback are read on every click.
     */
    public final CursorRecyclerViewAdapter owner;


    public ClickListener (ChannelItemAdapter adapter)
    {
        owner = adapter;
    }


    @Override
    public final void onClick (View view)
    {
        // Clicks made before a callback is set are ignored; once set, the callback must be a
        // ChannelItemListFragment3 or the cast below throws.
        if (null != owner.callback) {
            final Cursor itemCursor = owner.cursor;
            ChannelItemListFragment3 fragment = (ChannelItemListFragment3) owner.callback;
            ChannelItemAdapter.ItemViewHolder holder = (ChannelItemAdapter.ItemViewHolder) view.getTag();
            // This is -1 (RecyclerView.NO_POSITION) when the holder is not bound, which the range
            // check below rejects.
            int position = holder.getBindingAdapterPosition();

            if (null == itemCursor) {
                String message = "itemCursor null at " + position;
                AnalyticsLogger.logWarn("zQ5sztafhUnNLJMcCJfdeumU", "ChannelItemList", "itemCursor", message);
                Log.w(ChannelItemListFragment3.class.getCanonicalName(), "print:" + message + ":zQ5sztafhUnNLJMcCJfdeumU");
            }
            else if (position + 1 > fragment.cursorCount || position < 0) {
                String message = "current position of " + position + " out of " + fragment.cursorCount;
                AnalyticsLogger.logWarn("ZRQ8h9BFmLEAF4XLxdQzW7ET", "ChannelItemList", "itemCursor", message);
                Log.w(ChannelItemListFragment3.class.getCanonicalName(), "print:" + message + ":ZRQ8h9BFmLEAF4XLxdQzW7ET");
            }
            else {
                final BaseItem item = holder.item;
                // Types 0, 1, 2 and 4 open directly, 8 opens only after a database check, 16777216
                // only shows a message, and any other value throws.
                final int status = item.layoutType;
                if (  4 == status
                   || 2 == status
                   || 1 == status
                   || 0 == status
                ) {
                    // ordinary item, go on.
                }
                else if (8 == status) {
                    // deleted item: still opened unless its row has been physically deleted meanwhile
                    final long itemId = item.id;
                    int defaultValue = ChannelItemService.DEFAULT_VALUE;
                    // Reads the row's current status from the database, so a status changed after
                    // the row was bound is still caught; on a match the holder's item is updated
                    // so a later tap takes the 16777216 branch without a query.
                    if (16777216 == ItemDao.getStatusById(itemId, new TransactionManager(1).readDatabase)) {
                        holder.item.setLayout(16777216);
                        AnalyticsLogger.logDebug("3FR4uA2pkjhzTjQr23XAE78Z", "ItemObj", "onItemClick", "setStatus(PHYSICALLY_DELETED)");
                        Toast.makeText(fragment.getContext(), R.string.channelItemDetails_message_itemDeletedPhysically, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                else if (16777216 == status) {
                    Toast.makeText(fragment.getContext(), R.string.channelItemDetails_message_itemDeletedPhysically, Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    // For example, type 3 gives "unknown item status (0x00000003)".
                    String message = String.format(Locale.ENGLISH, "unknown item status (0x%08X)", status);
                    AnalyticsLogger.logError("ySBJLBqWXDvbshSD5b3ynuv4", "UnsupportedOperation", "ChannelItemObj", message);
                    throw new UnsupportedOperationException(message + " at ySBJLBqWXDvbshSD5b3ynuv4");
                }

                // Both static positions get the same value; the activation call and the scroll
                // marker below read cursorPosition back.
                ChannelHolders.channelPosition = position;
                ChannelHolders.cursorPosition = position;
                MainActivity2 hostActivity = (MainActivity2) fragment.getActivity();
                // With no host activity the item is not opened, but the scroll marker below is
                // still updated.
                if (null == hostActivity) {
                    AnalyticsLogger.logWarn("gVCu2LmhqkXKzS6skZeP7V5w", "ChannelItemList", "getActivity", "hostActivity:null");
                    Log.w(ChannelItemListFragment3.class.getCanonicalName(), "print:hostActivity:null:gVCu2LmhqkXKzS6skZeP7V5w");
                } else if (true == hostActivity.hasTwoPanes()) {
                    fragment.activateItem(itemCursor, ChannelHolders.cursorPosition, holder.item.id);
                } else {
                    hostActivity.showItemDetails(holder.item.id);
                }

                // Only the recycler-view adapter type carries a scroll listener; for any other
                // adapter, or a null listener, the marker is left unchanged.
                ChannelItemAdapter adapter = ChannelHolders.cursorAdapter;
                if (adapter instanceof ChannelItemRecyclerViewAdapter) {
                    ChannelItemRecyclerViewAdapter.ItemScrollListener scrollListener = ((ChannelItemRecyclerViewAdapter) adapter).scrollListener;
                    if (null != scrollListener) {
                        scrollListener.markedPosition = ChannelHolders.cursorPosition;
                    }
                }
            }
        }
    }
} // END of ClickListener
