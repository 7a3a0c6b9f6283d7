/*
 * Deletes every item row whose t1010_c00b0 column equals 8 and, when a cutoff date is given, whose
 * t1010_c00c0 is at or before that date. It runs at background priority. It queries the matching
 * ids once, then walks the cursor and passes the ids to ItemTransactions.deleteItems in batches of
 * at most 500. The cursor is closed and a debug line is logged whether or not a delete throws.
 */
package app.channel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import app.analytics.AnalyticsLogger;
import app.channel2.ItemTransactions;
import app.database.DatabaseHelper;
import app.database.JoinQuery;
import app.database.QueryBuilder;
import app.database.SqliteOperations;
import app.db.tables.ExtrasStore;
import app.db.tables.ItemTable;

public final class ArchiveItemsTask implements Runnable {
    /**
     * Optional cutoff; null drops the date clause, so every row matching the status clause
     * qualifies.
     */
    public final Date lastModified;

    public ArchiveItemsTask(Date lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        final int defaultStatus = ItemTransactions.DEFAULT_STATUS;
        final SQLiteDatabase database = new DatabaseHelper(1).readDatabase;
        final ExtrasStore extras = ItemTable.config;
        final JoinQuery q = new JoinQuery(4);
        q.addIdColumn();
        // criteria
        q.whereDirty = true;
        final ArrayList criteria = q.whereClauses;
        final String[] tableNames = q.tablePrefixes;
        criteria.add(QueryBuilder.intClause(tableNames[0], "t1010_c00b0", " = ", 8));
        if (null != lastModified) {
            q.whereDirty = true;
            q.whereClauses.add(QueryBuilder.dateClause(tableNames[0], "t1010_c00c0", " <= ", lastModified));
        }
        // run query
        final Cursor cursor = SqliteOperations.query(database, q);
        try {
            int itemCount = cursor.getCount();
            if (itemCount > 0) {
                final int housekeepingBatch = 500;
                // default array size
                int releasedItemsCount = (housekeepingBatch > itemCount) ? itemCount : housekeepingBatch;
                long[] itemIds = new long[releasedItemsCount];
                // extract item ids
                int i = 0;
                int offset = i;
                // offset + i is the absolute cursor row, and the loop ends as soon as
                // moveToPosition runs past the last row.
                while (true == cursor.moveToPosition(offset + i)) {
                    itemIds[i] = cursor.getLong(cursor.getColumnIndex("_id"));

                    // Example with 1200 rows: ids at rows 0-499 and 500-999 are deleted here, and
                    // after the second batch the array shrinks to the remaining 200.
                    if (housekeepingBatch == ++i) {
                        // last item of this batch
                        ItemTransactions.deleteItems(itemIds);
                        i = 0;
                        offset += housekeepingBatch;
                        // rearrange
                        int remainingCount = itemCount - offset;
                        if (housekeepingBatch > remainingCount) {
                            // redim array
                            itemIds = new long[remainingCount];
                        }
                    }
                }
                // Deletes the last partial batch; when the count is an exact multiple of 500 the
                // array reaching this call has length zero.
                ItemTransactions.deleteItems(itemIds);
            }
        } finally {
            // Sits in finally so the cursor is released even when a batch delete throws.
            cursor.close();
            AnalyticsLogger.logDebug("quLRSpYELNZcFkkJNj3mpp3w", "ChannelItemList", "housekeepingArchiveItemsInBackground", "cursor closed");
        }
    }
}
