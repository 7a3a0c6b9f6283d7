/*
 * Binds RecyclerView rows to positions of one shared Cursor, with stable ids read from its _id
 * column. A nested observer registered on the cursor sets dataValid and refreshes the list when
 * the cursor's data changes or is invalidated. Subclasses supply bindView, which is called with
 * the cursor already moved to the row. The row count is fixed at construction and does not follow
 * the cursor's own count.
 */
package app.ui;

import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsLogger;

import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemAdapter;

public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{

    public interface ItemClickCallback
    {
    }

    public final Cursor cursor;
    public final int itemCount;
    public final int rowIdColumn;
    public final ClickListener clickListener;
    public boolean dataValid;

    /**
     * Receiver of the list item clicks.
     */
    public ItemClickCallback callback;

    public CursorRecyclerViewAdapter (Cursor cursor, int itemCount)
    {
        // RecyclerView only allows stable ids to be switched on before observers are registered,
        // so this runs first.
        setHasStableIds(true);

        this.cursor = cursor;
        CursorDataObserver cursorDataObserver = new CursorDataObserver();

        // A null cursor yields an empty, invalid adapter with no observer registered.
        if (null == cursor) {
            this.itemCount = 0;
            rowIdColumn = -1;
            dataValid = false;
            AnalyticsLogger.logDebug("MLBvtc7eACaJspNhNyAQaYLL", "IllegalState", "CursorRecyclerViewAdapter", "mDataValid = false");

        }
        else {
            // The caller's count is kept as given rather than read from the cursor, and
            // getItemCount returns it while the data is valid.
            this.itemCount = itemCount;
            // This is -1 if the cursor has no _id column.
            rowIdColumn = cursor.getColumnIndex("_id");
            dataValid = true;
            cursor.registerDataSetObserver(cursorDataObserver);
        }

        // The cast requires every concrete subclass to be a ChannelItemAdapter; otherwise
        // construction fails with ClassCastException.
        clickListener = new ClickListener((ChannelItemAdapter) this);
        callback = null;
    }

    @Override
    public int getItemCount () {
        return dataValid ? itemCount : 0;
    }

    @Override
    public synchronized long getItemId (int position)
    {
        // Stays 0 when the data is invalid or the cursor is closed.
        long id = 0L;

        if (true == dataValid) {
            // Moving the shared cursor and reading from it must not interleave with a bind that
            // moves it elsewhere, so both run under the cursor's lock.
            synchronized (cursor) {
                if (true != cursor.isClosed()) {
                    if (cursor.moveToPosition(position)) {
                        id = cursor.getLong(rowIdColumn);
                    }
                    else {
                        String message = "failed to move cursor to position " + position + " out of " + cursor.getCount();
                        AnalyticsLogger.logError("ShrY9rNh5Q4kWYkc9QZa6STP", "IllegalState", "CursorRecyclerViewAdapter", message);
                        throw new IllegalStateException(message + " at ShrY9rNh5Q4kWYkc9QZa6STP");
                    }
                }
            }
        }

        return id;
    }

    @Override
    public synchronized void onBindViewHolder (VH rowViewHolder, int position)
    {
        if (true != dataValid) {
            AnalyticsLogger.logError("c5DR5UC8ZhhGaaYcqWgwJcSj", "IllegalState", "CursorRecyclerViewAdapter", "this should only be called when the cursor is valid");
            throw new IllegalStateException("this should only be called when the cursor is valid at c5DR5UC8ZhhGaaYcqWgwJcSj");
        }

        synchronized (cursor) {
            // A closed cursor binds nothing, so the row keeps whatever content it showed before.
            if (true != cursor.isClosed()) {
                if (cursor.moveToPosition(position)) {
                    bindView(rowViewHolder, cursor, position);
                }
                else {
                    String message = "failed to move cursor to position " + position + " out of " + cursor.getCount();
                    AnalyticsLogger.logError("m5mNgW2MuLNtJzu7fbcRJnnz", "IllegalState", "CursorRecyclerViewAdapter", message);
                    throw new IllegalStateException(message + " at m5mNgW2MuLNtJzu7fbcRJnnz");
                }
            }
        }
    }

    public abstract void bindView (VH rowViewHolder, Cursor cursor, int position);



    /**
     * Tracks the validity of the cursor and refreshes the list on changes.
     */
    public final class CursorDataObserver extends DataSetObserver
    {
        @Override
        public final void onChanged ()
        {
            super.onChanged();
            // Marks the data valid again but keeps the itemCount set at construction.
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public final void onInvalidated ()
        {
            super.onInvalidated();
            // Afterwards ids read as 0, binding throws, and getItemCount reports no rows.
            dataValid = false;
            AnalyticsLogger.logDebug("WehcJXmYswYJuhYT4MM7xM2s", "IllegalState", "onInvalidated", "mDataValid = false");
            notifyDataSetChanged();
        }

    } // END of CursorRecyclerViewAdapter.CursorDataObserver
}
