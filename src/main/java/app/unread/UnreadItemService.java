package app.unread;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import app.analytics.AnalyticsLogger;
import app.channel3.BaseItem;
import app.channel3.ItemKey;
import app.database.SettingsTable;
import app.database.SqliteOperations;
import app.database.TransactionManager;
import app.db.tables.RecordStore;
import app.io.IdBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The records (t1030) of items a sync dropped from a channel: RssSyncTask records an item when it
 * leaves the channel's list, matches new feed items against the records so a dropped item does not
 * come back, and trims each channel's records to the most recent ones.
 */
public final class UnreadItemService {

    private UnreadItemService() {
    }

    /**
     * True when the channel already has a record whose key, joinUrl(url, title), equals the
     * item's. The stored hash narrows the lookup; the key itself decides.
     */
    public static boolean hasItem(TransactionManager manager, Long channelId, String primaryUrl, String secondaryUrl) {
        final String itemKey = BaseItem.joinUrl(primaryUrl, secondaryUrl);
        final SettingsTable query = new SettingsTable(4);
        query.queryCount++;
        query.addAliasedColumn(query.tablePrefixes[0], BaseColumns._ID);
        query.queryCount++;
        query.addAliasedColumn(query.tablePrefixes[0], "t1030_c0020");
        query.queryCount++;
        query.addAliasedColumn(query.tablePrefixes[0], "t1030_c0060");
        query.whereEntryId(channelId.longValue());
        query.whereFlagIn(new int[] { itemKey.hashCode() });

        final Cursor cursor = SqliteOperations.query(manager.readDatabase, query);
        if (null == cursor) {
            return false;
        }
        try {
            final int urlColumn = cursor.getColumnIndex("t1030_c0020");
            final int titleColumn = cursor.getColumnIndex("t1030_c0060");
            while (cursor.moveToNext()) {
                if (itemKey.equals(BaseItem.joinUrl(cursor.getString(urlColumn), cursor.getString(titleColumn)))) {
                    return true;
                }
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    /**
     * Reads count omits from the buffer, each written as channel id, url, title and date in
     * milliseconds, and stores them as records in one transaction. The buffer is closed afterwards.
     */
    public static int importOmits(TransactionManager manager, IdBuffer omits, int count) {
        final ArrayList<ItemKey> records = new ArrayList<>(count);
        omits.finish();
        try {
            for (int i = 0; i < count; i++) {
                final ItemKey record = new ItemKey();
                record.parentId = omits.readNext();
                record.url = omits.readNextString();
                record.title = omits.readNextString();
                record.date = new Date(omits.readNext());
                records.add(record);
            }
        } catch (IOException e) {
            // The omits read before the failure are still stored.
            final String message = AnalyticsLogger.describeException(e);
            AnalyticsLogger.logError("UnreadItemService", "Database", message, "failed to read omits");
            Log.e("app.unread.UnreadItemService", "error:failed to read omits:" + message);
        } finally {
            omits.close();
        }
        if (records.isEmpty()) {
            return 0;
        }

        int stored = 0;
        manager.beginTransaction("UnreadItemService.importOmits");
        try {
            final Integer inserted = RecordStore.insertRecords(manager.writeDatabase, records).value;
            stored = null == inserted ? 0 : inserted.intValue();
            manager.setTransactionSuccessful();
        } finally {
            manager.endTransaction("UnreadItemService.importOmits");
        }
        return stored;
    }

    /**
     * Deletes the records with these row ids, 500 ids a statement, and returns how many went.
     * The caller holds the transaction.
     */
    public static int removeItems(TransactionManager manager, long[] ids) {
        int removed = 0;
        for (int offset = 0; offset < ids.length; offset += 500) {
            final long[] batch = new long[Math.min(500, ids.length - offset)];
            System.arraycopy(ids, offset, batch, 0, batch.length);
            final SettingsTable query = new SettingsTable(3);
            query.whereRowIdIn(batch);
            removed += SqliteOperations.delete(manager.writeDatabase, query);
        }
        return removed;
    }
}
