/*
 * Static helpers that read and write channel item rows, their label links and matching archive
 * records, running every statement through SqliteOperations on the read or write database of a
 * TransactionManager or DatabaseHelper. Methods that take a session run inside whatever
 * transaction the caller holds. deleteItems, updateItemStatus and starItemWithTransaction open
 * their own sessions, mark the transaction successful only when the work reports success, and end
 * it in a finally block. Query methods build JoinQuery2, JoinQuery or TrackTable objects, add
 * where clauses, and close the cursors they read, except queryRecentItems, which returns its open
 * cursor to the caller. markItemAsStarred writes to two databases, so starItemWithTransaction
 * commits both or neither.
 */
package app.channel2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.datastore.preferences.protobuf.h_2;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.channel3.ArchiveItem;
import app.channel3.BaseItem;
import app.channel3.ChannelItem;
import app.channel3.Result;
import app.channel3.StarredLabel;
import app.util.AppConstants;
import app.database.DatabaseHelper;
import app.database.JoinQuery;
import app.database.JoinQuery2;
import app.database.QueryBuilder;
import app.database.RecordQuery;
import app.database.SqliteOperations;
import app.database.TrackTable;
import app.database.TransactionManager;
import app.database.WhereClause;
import app.db.tables.CursorMapper;
import app.db.tables.ExtrasStore;
import app.db.tables.ItemDao;
import app.errors.InvalidCriteriaException;
import app.io.IdBuffer;
import app.pool.ObjectPool;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pool.ChannelItemPool;
import pool.MiscPool;

/**
 * Every method is static; DEFAULT_VALUE serves both as the zero start of the counters and as the
 * first cursor position passed to moveToPosition.
 */
public final class ChannelItemService {
    public static final int DEFAULT_VALUE = 0;

    // The result holds the items that failed at index 0 and the inserted ones at index 1.
    public static Result<List<ChannelItem>[]> insertItems(TransactionManager manager, List<ChannelItem> items) {
        Result rv;
        // A null or empty list skips all database work and yields the same shape as a normal run:
        // two empty lists with enabled true.
        if (items != null && items.size() > 0) {
            SQLiteDatabase db = manager.writeDatabase;
            ItemDao.ItemTable itemTable = ItemDao.table;
            rv = new Result(new List[]{new ArrayList(0), new ArrayList(0)}, true);
            if (items.size() <= 0) {
                rv.enabled = false;
            } else {
                SimpleDateFormat formatter = DateUtils2.fileTimestampFormat;
                Date now = new Date();
                List[] lists = (List[]) rv.value;
                List failedList = lists[0];
                List insertedList = lists[1];
                JoinQuery2 query = new JoinQuery2(1);
                // One ContentValues is reused for every item; each pass overwrites all sixteen
                // keys, so nothing from the previous item is left in the row.
                ContentValues values = new ContentValues();
                for (ChannelItem item : items) {
                    values.put("t0030_c0010", item.channelId);
                    values.put("t0030_c0070", item.primaryUrl);
                    values.put("t0030_c00f0", item.secondaryUrl);
                    values.put("t0030_c0020", item.summary);
                    values.put("t0030_c0030", item.bodyUrl);
                    values.put("t0030_c0038", item.fallbackUrl);
                    values.put("t0030_c0040", item.author);
                    values.put("t0030_c0050", item.imageUrl);
                    values.put("t0030_c0060", item.sourceUrl);
                    // Both dates are stored as milliseconds through QueryBuilder.toMillis, the
                    // same form queryLatestDate later reads back with getLong.
                    values.put("t0030_c0080", Long.valueOf(QueryBuilder.toMillis(item.date)));
                    values.put("t0030_c0090", Integer.valueOf(item.layoutType));
                    values.put("t0030_c00d0", Long.valueOf(item.kind));
                    values.put("t0030_c00a0", Long.valueOf(QueryBuilder.toMillis(item.updatedDate)));
                    // The key hash is computed from the item at insert time, while the summary
                    // hash is taken as already stored on the object.
                    values.put("t0030_c00b0", Integer.valueOf(item.keyHash()));
                    values.put("t0030_c00e0", Integer.valueOf(item.summaryHash));
                    values.put("t0030_c00c0", Integer.valueOf(item.mode));
                    query.values = values;
                    // Every row in this call is stamped with the single Date taken before the
                    // loop, matching the updatedDate given to the inserted items.
                    query.setDate(now);
                    long id = SqliteOperations.insert(db, query);
                    // A negative id means the row was not inserted. The item goes to the failed
                    // list and keeps its old id and updatedDate.
                    if (0L > id) {
                        AnalyticsLogger.logWarn("amAGPBrZPjatR2GpC4wj5EqN", "Database", "t0030", "t0030:error in inserting row");
                        Log.w("t2.e", "print:t0030:error in inserting row:amAGPBrZPjatR2GpC4wj5EqN");
                        failedList.add(item);
                        Log.w("t2.e", "print:failed to insert new itemObj, " + item.primaryUrl + ", and it was added to failedList");
                        continue;
                    }
                    item.id = id;
                    // All items inserted in one call share the same updatedDate.
                    item.updatedDate = now;
                    insertedList.add(item);
                }
            }
            // The lists are read back from rv.value so this step sees the same lists the loop
            // filled.
            List[] resultLists = (List[]) rv.value;
            List failed = resultLists[0];
            List inserted = resultLists[1];
            if (inserted.size() > 0) {
                // Related records are written only for items whose own row went in; a failed item
                // never reaches insertRecords.
                Result related = ItemDao.table.insertRecords(manager.writeDatabase, inserted);
                // When the related insert fails, the whole result is disabled and its split takes
                // over. For example, with three rows inserted, if insertRecords reports one item
                // failed and two done, failed gains that one and inserted is replaced by the two.
                if (!related.enabled) {
                    rv.enabled = false;
                    failed.addAll(((List[]) related.value)[0]);
                    inserted.clear();
                    inserted.addAll(((List[]) related.value)[1]);
                }
            }
        } else {
            rv = new Result(new List[]{new ArrayList(0), new ArrayList(0)}, true);
        }
        return rv;
    }

    /**
     * Takes _id from the current row of the given cursor, binds it as the single argument of the
     * query's first where clause and reruns the query to refill channelItem. The cursor must sit
     * on a row that has an _id column, and the query needs at least one where clause.
     */
    public static ChannelItem refreshItemFromCursor(TransactionManager session, JoinQuery2 query, Cursor cursor, ChannelItem channelItem) {
        ItemDao.ItemTable itemTable = ItemDao.table;
        int index = cursor.getColumnIndex("_id");
        long id = cursor.getLong(index);
        ((WhereClause) query.whereClauses.get(0)).selectionArgs = QueryBuilder.singletonLong(id);
        // The where part is flagged dirty after its argument is replaced, as the other methods
        // here do after changing whereClauses.
        query.whereDirty = true;
        Cursor cursor2 = SqliteOperations.query(session.readDatabase, query);
        // A null cursor resets the object, gives it layout and mode 16777216, logs the deletion
        // status and falls through to return null.
        if (cursor2 == null) {
            channelItem.reset4();
            channelItem.setLayoutAndMode(16777216);
            AnalyticsLogger.logDebug("sGDts3uWNKeQftwDX9qkRYeD", "ItemObj", "queryObjBySqlBuilder", "setStatus(PHYSICALLY_DELETED)");
        } else {
            try {
                // Only the first row is read; ItemDao.readItem fills the caller's object in place,
                // so the returned reference is that same object.
                if (true == cursor2.moveToPosition(DEFAULT_VALUE)) {
                    ItemDao.readItem(cursor2, channelItem);
                } else {
                    channelItem.reset4();
                    channelItem.setLayoutAndMode(16777216);
                    AnalyticsLogger.logDebug("AehJuTze4mhVzEEFzSJuxYQP", "ItemObj", "queryObjBySqlBuilder", "setStatus(PHYSICALLY_DELETED)");
                    // An empty result gets the same reset and status as a null cursor, and null is
                    // returned. The finally block still closes the cursor.
                    channelItem = null;
                }
                return channelItem;
            } finally {
                cursor2.close();
            }
        }
        return null;
    }

    // Reads up to limit ids from the stream and updates them in batches of at most 500.
    public static int importIdsFromStream(TransactionManager session, IdBuffer src, int limit) {
        // The source is finished before any id is read, and it is closed only after the last
        // batch.
        src.finish();
        long[] batch = null;
        int readCount = DEFAULT_VALUE;
        int sum = DEFAULT_VALUE;
        boolean shouldContinue = true;
        while (shouldContinue) {
            int currentBatch;
            // The batch size is chosen so that no more than limit ids are read. Tracing limit
            // 1200: 0+500<1200 reads 500, 500+500<1200 reads 500, then 1000+500 is not below 1200,
            // so a final array of 200 is read and the loop stops. With limit 1000 the second batch
            // is already the last one.
            if (readCount + 500 < limit) {
                shouldContinue = true;
                currentBatch = 500;
                if (batch == null) {
                    // The 500-slot array is allocated once and reused for every full batch; only
                    // the last batch gets an array sized to what remains.
                    batch = new long[500];
                }
            } else {
                shouldContinue = false;
                currentBatch = limit - readCount;
                batch = new long[currentBatch];
            }
            int ix = DEFAULT_VALUE;
            while (true) {
                if (ix >= currentBatch) break;
                try {
                    batch[ix] = src.readNext();
                    readCount++;
                    ix++;
                } catch (IOException e) {
                    String message = AnalyticsLogger.describeException(e);
                    AnalyticsLogger.logError("NGjxMRhmgCJSsUcxEzMH39Lj", "ChannelItemService", message, message);
                    String text = "error:" + message + ":NGjxMRhmgCJSsUcxEzMH39Lj";
                    Log.e("q2.b", h_2.i("q2.b", text, "error:").append(AppConstants.stackTraceOf(e)).toString());
                    shouldContinue = false;
                    batch = Arrays.copyOf(batch, ix);
                    break;
                }
            }
            // Each batch commits in its own transaction, so batches finished before a failure stay
            // written.
            session.beginTransaction("Gxs8bFUSBvpNqx4Gpqsy2YKz");
            try {
                // Every batch is set to status 8 with the flags from ChannelItem.toFlags(8); sum
                // adds up the row counts that ItemDao reports.
                sum += ItemDao.updateStatusByIds(session.writeDatabase, batch, 8, ChannelItem.toFlags(8));
                session.setTransactionSuccessful();
            } finally {
                session.endTransaction("Gxs8bFUSBvpNqx4Gpqsy2YKz");
            }
        }
        src.close();
        return sum;
    }

    /**
     * The item must carry a non-null id, since it is unboxed into the single-element id array.
     */
    public static boolean setItemFlagged(ChannelItem channelItem) {
        int flags = ChannelItem.toFlags(4);
        Long id = channelItem.id;
        // The in-memory layout and mode change only when exactly one row was updated; zero rows
        // leaves the object as it was and returns false.
        if (1 == updateItemStatus(new long[]{id.longValue()}, 4, flags)) {
            channelItem.setLayoutAndMode(4);
            return true;
        }
        return false;
    }

    /**
     * Uses its own session. The delete commits only when ItemDao reports success with a positive
     * count; otherwise the transaction ends without being marked successful, so it rolls back.
     */
    public static void deleteItems(long[] ids) {
        TransactionManager manager = new TransactionManager(2);
        manager.beginTransaction("pUkw8RBDAQv2nAn2kA27Ztu8");
        try {
            Result rv = ItemDao.deleteByIds(manager.writeDatabase, ids);
            if (true != rv.enabled || ((Integer) rv.value).intValue() <= 0) {
                Log.w("q2.b", "print:manager:transaction rollbacked");
            } else {
                manager.setTransactionSuccessful();
            }
        } finally {
            manager.endTransaction("pUkw8RBDAQv2nAn2kA27Ztu8");
        }
    }

    /**
     * The third argument goes to updateStatusByIds as its flags value, which callers here build
     * with ChannelItem.toFlags for the same status.
     */
    public static int updateItemStatus(long[] ids, int status, int layerId) {
        int rv;
        TransactionManager manager = new TransactionManager(2);
        manager.beginTransaction("vCGcx7sWJ5BCEVN8eAbSBLym");
        try {
            rv = ItemDao.updateStatusByIds(manager.writeDatabase, ids, status, layerId);
            // Zero updated rows rolls the transaction back, but the count is still returned, so
            // callers see 0 and can test for it.
            if (rv > 0) {
                manager.setTransactionSuccessful();
            } else {
                Log.w("q2.b", "error:manager:transaction rollbacked");
            }
            return rv;
        } finally {
            manager.endTransaction("vCGcx7sWJ5BCEVN8eAbSBLym");
        }
    }

    public static Date queryLatestDate(String channelId) {
        TransactionManager transactionManager = new TransactionManager(1);
        SQLiteDatabase db = transactionManager.readDatabase;
        ItemDao.ItemTable itemTable = ItemDao.table;
        Date result = null;
        // Builds a single MAX over the stored date column for one channel and returns it as a
        // Date, or null when no cursor or no row comes back.
        JoinQuery2 query = new JoinQuery2(515, new HashMap(0));
        String[] strArr = query.tablePrefixes;
        int num = query.queryCount;
        // The post-increment reserves the next result column for the MAX. For example, if
        // queryCount was 0, sizeIndex becomes 0 and queryCount 1, and the value is later read with
        // getLong(0).
        query.queryCount = num + 1;
        query.sizeIndex = num;
        // With an empty table prefix the bare column name is used; otherwise the prefix is put in
        // front of it inside MAX(...).
        StringBuilder append = new StringBuilder("MAX(").append(true == TextUtils.isEmpty(strArr[0]) ? "" : strArr[0]);
        query.addColumn(append.append("t0030_c0080").append(") AS ").append("t0030_c0080").toString());
        query.whereDirty = true;
        ArrayList arrayList = query.whereClauses;
        // The channel filter is on the column behind the fourth table prefix, not the item table's
        // own channel column.
        arrayList.add(QueryBuilder.likeClause(strArr[3], "t0010_c0010", " = ", channelId));
        query.addSelectColumn(strArr[0], "t0030_c0010");
        Cursor cursor = SqliteOperations.query(db, query);
        if (cursor != null) {
            try {
                if (true == cursor.moveToPosition(DEFAULT_VALUE)) {
                    int index = query.sizeIndex;
                    long longValue = cursor.getLong(index);
                    result = new Date(longValue);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the ids of items matching a channel, a title filter and a type. The Result is
     * enabled, and its value set, only when at least one id is found; otherwise it stays disabled
     * with no value.
     */
    public static Result loadIdsByFilter(String channelId, int feedType, String locator) {
        TransactionManager manager = new TransactionManager(1);
        SQLiteDatabase db = manager.readDatabase;
        ItemDao.ItemTable itemTable = ItemDao.table;
        Result rv = new Result(false);
        JoinQuery2 query = new JoinQuery2(4);
        query.registerIdColumn();
        query.filterByText(channelId);
        // A null locator matches every item whose title is not null instead of one exact title.
        if (locator == null) {
            query.filterTitleNotNull();
        } else {
            query.filterTitle(locator);
        }
        query.filterByType(feedType);
        long[] ids = SqliteOperations.queryIds(db, query);
        if (ids.length > 0) {
            rv.value = ids;
            rv.enabled = true;
        }
        return rv;
    }

    /**
     * Stars or unstars an item using two databases, the item store through manager and the archive
     * store through dbHelper. It returns a disabled Result with a user message when the item no
     * longer exists or the star limit is reached, and with no message when channelItem is null.
     */
    public static Result<Boolean> markItemAsStarred(TransactionManager manager, DatabaseHelper dbHelper, ChannelItem channelItem, boolean starred) {
        String msg = null;
        Result rv = new Result(Boolean.FALSE, false);
        if (channelItem == null) {
            Log.w("q2.b", "print:p_itemObj:null;nothing will be marked");
        } else {
            SQLiteDatabase dbReader = manager.readDatabase;
            long scopeId = channelItem.id;
            ItemDao.ItemTable itemTable = ItemDao.table;
            ChannelItem loadItem = ChannelItemPool.acquire("TknKjz7uRgkCbPwDzJBNkFkU");
            // The reload only checks that the row still exists. The pooled object is returned to
            // the pool whether or not it was found, and channelItem itself is never refreshed.
            ChannelItem obj = ItemDao.loadItemById(dbReader, scopeId, loadItem);
            if (obj == null) {
                ChannelItemPool.release(loadItem, "9e6MC5gprShd6GQcSpkRZs5e");
            }
            if (obj != null) {
                ChannelItemPool.release(obj, "cbjmvjsjeFP4BGUPQUxvJn7k");
                SimpleDateFormat formatter = DateUtils2.fileTimestampFormat;
                Date now = new Date();
                Long starId = StarredLabel.getStarredLabelId();
                // Unstarring deletes the link record of type 256 between this item and the starred
                // label id. A count other than one only logs a warning, and the method still
                // reports success.
                if (true != starred) {
                    ItemDao.ItemTable itemTable2 = ItemDao.table;
                    SQLiteDatabase writeDb = manager.writeDatabase;
                    long scopeId2 = channelItem.id;
                    long labelId = starId;
                    RecordQuery query = itemTable2.newDeleteQuery();
                    query.addWhereEntryId(scopeId2);
                    query.whereTypeEquals(256);
                    query.addWhereLinkId(labelId);
                    int deleted = SqliteOperations.delete(writeDb, query);
                    if (1 != deleted) {
                        Log.w("t2.b", "print:there might be something wrong in deleting records from t0040");
                    }
                    Integer type = 256;
                    if (type != null) {
                        // The in-memory extras keep a map per type keyed by label id; removing the
                        // star id keeps the object in step with the deleted link.
                        Map extrasMap = channelItem.getExtras();
                        Object obj2 = extrasMap.get(type);
                        Map<Long, Object> map = (Map) obj2;
                        if (map != null) {
                            map.remove(starId);
                        }
                    }
                    // Archive records matching the item's two URLs and key hash lose their extras
                    // first, then the records themselves, both on the archive write database.
                    Result refInfo = CursorMapper.findIdsByUrls(dbHelper.readDatabase, channelItem.primaryUrl, channelItem.secondaryUrl, channelItem.keyHash());
                    if (refInfo.enabled) {
                        ExtrasStore extrasStore = CursorMapper.extrasStore;
                        SQLiteDatabase db = dbHelper.writeDatabase;
                        long[] ids = (long[]) refInfo.value;
                        extrasStore.deleteByIds(db, ids);
                        JoinQuery table = new JoinQuery(3);
                        long[] ids2 = (long[]) refInfo.value;
                        table.whereIdIn(ids2);
                        SqliteOperations.delete(dbHelper.writeDatabase, table);
                    }
                    rv.value = true;
                    rv.enabled = true;
                    return rv;
                }
                SQLiteDatabase readableDatabase = dbHelper.readDatabase;
                ExtrasStore extrasStore2 = CursorMapper.extrasStore;
                QueryBuilder queryTable = new JoinQuery(4);
                queryTable.whereDirty = true;
                ArrayList arrayList = queryTable.whereClauses;
                String[] strArr = queryTable.tablePrefixes;
                // Starring is refused once the archive holds 2000 or more records with t1010_c00b0
                // equal to 0; the limit is checked before any write.
                arrayList.add(QueryBuilder.intClause(strArr[0], "t1010_c00b0", " = ", 0));
                int limit = 2000;
                int currentSize = SqliteOperations.count2(readableDatabase, queryTable);
                if (limit > currentSize) {
                    RecordQuery queryTable2 = new TrackTable(5);
                    queryTable2.addWhereEntryId(channelItem.id.longValue());
                    queryTable2.whereTypeEquals(256);
                    queryTable2.addWhereLinkId(starId);
                    // A link row is inserted only when none exists for this item, type 256 and the
                    // star label, so starring twice creates no duplicate.
                    int count = SqliteOperations.count2(manager.readDatabase, queryTable2);
                    if (count <= 0) {
                        int layoutKind = BaseItem.ItemLayoutKinds.layoutFor(256, starId);
                        ItemDao.ItemTable itemTable3 = ItemDao.table;
                        SQLiteDatabase db2 = manager.readDatabase;
                        Result result = itemTable3.insertExtra(db2, channelItem.id, 256, StarredLabel.getStarredLabelId(), layoutKind, 1, now);
                        // A failed link insert returns the disabled result at once, with no
                        // message.
                        if (true != result.enabled) {
                            return rv;
                        }
                    }
                    // The in-memory extras gain the star with value 1, matching the inserted link
                    // row.
                    channelItem.putExtra(256, starId, 1);
                    Result refInfo2 = CursorMapper.findIdsByUrls(dbHelper.readDatabase, channelItem.primaryUrl, channelItem.secondaryUrl, channelItem.keyHash());
                    // When archive records already match the item, they are updated to t1010_c00b0
                    // = 0 and the current time instead of a new record being created.
                    if (true == refInfo2.enabled) {
                        SQLiteDatabase writeDatabase = dbHelper.writeDatabase;
                        long[] ids3 = (long[]) refInfo2.value;
                        Date now2 = new Date();
                        JoinQuery archiveTable = new JoinQuery(2);
                        archiveTable.values.put("t1010_c00b0", Integer.toString(0));
                        archiveTable.values.put("t1010_c00c0", Long.valueOf(QueryBuilder.toMillis(now2)));
                        // Updates are issued in chunks of at most 500 ids.
                        if (500 < ids3.length) {
                            long[] tempIds = new long[500];
                            int oldIndex = 0;
                            boolean isTrue = true;
                            // Tracing 1200 ids: the first two passes update 0 to 499 and 500 to
                            // 999, and the third, since 1000+500 is not below 1200, copies the
                            // last 200 into a right-sized array and leaves that where clause set.
                            while (true == isTrue) {
                                if (oldIndex + 500 < ids3.length) {
                                    isTrue = true;
                                    int newIndex = oldIndex + 500;
                                    System.arraycopy(ids3, oldIndex, tempIds, 0, 500);
                                    archiveTable.clearWhere();
                                    archiveTable.whereIdIn(tempIds);
                                    SqliteOperations.update(writeDatabase, archiveTable);
                                    oldIndex = newIndex;
                                } else {
                                    isTrue = false;
                                    int newCapacity = ids3.length - oldIndex;
                                    long[] tempIds2 = new long[newCapacity];
                                    System.arraycopy(ids3, oldIndex, tempIds2, 0, newCapacity);
                                    archiveTable.clearWhere();
                                    archiveTable.whereIdIn(tempIds2);
                                }
                            }
                        } else {
                            // Up to 500 ids are bound in one clause, and the single update below
                            // runs once.
                            archiveTable.whereIdIn(ids3);
                        }
                        // This update covers either the whole list or the last chunk left bound by
                        // the loop.
                        SqliteOperations.update(writeDatabase, archiveTable);
                    } else {
                        channelItem.getExtras();
                        ObjectPool<ArchiveItem> archivePool = MiscPool.pool;
                        ArchiveItem archiveItem;
                        // The pooled ArchiveItem is taken while holding both the MiscPool class
                        // lock and the pool's own lock, and it is released in the finally block on
                        // every exit path.
                        synchronized (MiscPool.class) {
                            ObjectPool p = MiscPool.pool;
                            synchronized (p) {
                                archiveItem = (ArchiveItem) p.acquire("4Hz8UJAvg22vV4Wa967rHpy9");
                            }
                        }
                        stored: {
                            try {
                                ArchiveItem.copyFrom(channelItem, archiveItem);
                                // The copy made from the item has its layoutType forced to
                                // DEFAULT_VALUE before it is stored.
                                archiveItem.layoutType = DEFAULT_VALUE;
                                ArrayList list = new ArrayList(1);
                                list.add(archiveItem);
                                Result testResult = CursorMapper.prepareRecords(dbHelper.writeDatabase, list);
                                // A failed preparation returns the disabled result, and the
                                // finally block still releases the pooled object.
                                if (true != testResult.enabled) {
                                    return rv;
                                }
                                List[] lliResult = (List[]) testResult.value;
                                List targetList = lliResult[1];
                                if (targetList.size() > 0) {
                                    CursorMapper.extrasStore.insertRecords(dbHelper.writeDatabase, targetList);
                                    break stored;
                                }
                            } finally {
                                MiscPool.release(archiveItem, "Y2ckRUhhGRYfKj3bMNe6wk6N");
                            }
                            // Reached only when records were prepared but none is left to insert.
                            return rv;
                        }
                    }
                    rv.value = true;
                    rv.enabled = true;
                    return rv;
                }
                // Reached only when the limit check fails; the message is built from the string
                // resource with 2000 as its number, and rv stays disabled.
                Locale current = Locale.getDefault();
                String appMessage = AppHelper.AppContextHolder.appResources.getString(R.string.channelItemList_message_overAllowedStarSize);
                int limit2 = 2000;
                msg = String.format(current, appMessage, Integer.valueOf(limit2));
            } else {
                // The item is missing from the database, so it gets the status value 16777216, as
                // in refreshItemFromCursor, and a deletion message.
                channelItem.setLayoutAndMode(16777216);
                AnalyticsLogger.logDebug("uBc9Rqmby25QGJYtMrr8E5mp", "ItemObj", "markItemAsStarred", "setStatus(PHYSICALLY_DELETED)");
                msg = AppHelper.AppContextHolder.appResources.getString(R.string.channelItemDetails_message_itemDeletedPhysically);
            }
            rv.message = msg;
        }
        return rv;
    }

    /**
     * Opens sessions on both databases and begins both transactions, then commits both only when
     * markItemAsStarred reports success. If it throws, neither is marked successful. Both
     * transactions are ended in the finally block, manager first.
     */
    public static Result<Boolean> starItemWithTransaction(ChannelItem channelItem, boolean starred) {
        TransactionManager manager = new TransactionManager(3);
        DatabaseHelper dbHelper = new DatabaseHelper(3);
        Result rv = null;
        manager.beginTransaction("Nt7CsRemMx5UhVvYebFY6nzp");
        dbHelper.beginTransaction("PYhtpbf7tNcLGbtXteeerc3e");
        try {
            rv = markItemAsStarred(manager, dbHelper, channelItem, starred);
            if (true == rv.enabled) {
                manager.setTransactionSuccessful();
                dbHelper.setTransactionSuccessful();
            } else {
                Log.w("q2.b", "print:manager:transaction rollbacked");
                Log.w("q2.b", "print:archiveManager:transaction rollbacked");
            }
            return rv;
        } finally {
            manager.endTransaction("Nt7CsRemMx5UhVvYebFY6nzp");
            dbHelper.endTransaction("PYhtpbf7tNcLGbtXteeerc3e");
        }
    }

    // Returns the number of grouped rows and the sum of their counts.
    public static int[] countItems(TransactionManager manager, int mode) {
        // Only rows whose t0030_c00d0 equals mode are counted; insertItems writes item.kind into
        // that column.
        SQLiteDatabase db = manager.readDatabase;
        ItemDao.ItemTable itemTable = ItemDao.table;
        JoinQuery2 query = new JoinQuery2(4);
        query.registerChannelIdColumn();
        query.addColumn("COUNT(_id) AS count1");
        query.whereDirty = true;
        ArrayList arrayList = query.whereClauses;
        String[] strArr = query.tablePrefixes;
        arrayList.add(QueryBuilder.intClause(strArr[0], "t0030_c00d0", " = ", mode));
        query.addSelectColumn(strArr[0], "t0030_c0010");
        Cursor cursor = SqliteOperations.query(db, query);
        // A null cursor is reported as zero rows and zero items, the same as an empty result.
        if (cursor == null) {
            return new int[]{0, 0};
        }
        int columnIndex = cursor.getColumnIndex("count1");
        try {
            int total = cursor.getCount();
            int channelCount = DEFAULT_VALUE;
            int i = DEFAULT_VALUE;
            int totalUnread = DEFAULT_VALUE;
            // Every row position is visited; a row that cannot be reached is skipped, not counted.
            // For example, rows with counts 3 and 5 give {2, 8}.
            while (i < total) {
                boolean validPosition = true == cursor.moveToPosition(i);
                if (validPosition) {
                    int unreadPerChannel = cursor.getInt(columnIndex);
                    channelCount++;
                    totalUnread += unreadPerChannel;
                }
                i++;
            }
            return new int[]{channelCount, totalUnread};
        } finally {
            cursor.close();
        }
    }

    /**
     * The returned Result is enabled even when the cursor is null. A non-null cursor is left open,
     * and the caller must close it.
     */
    public static Result<Cursor> queryRecentItems(TransactionManager manager) {
        SQLiteDatabase db = manager.readDatabase;
        ItemDao.ItemTable itemTable = ItemDao.table;
        Result rv = new Result(true);
        JoinQuery2 query = new JoinQuery2(258);
        query.registerIdColumn();
        String[] strArr = query.tablePrefixes;
        // Keeps items whose t0030_c0090, the layoutType written by insertItems, is 4, 1 or 2,
        // joined with OR into one clause.
        WhereClause clause1 = QueryBuilder.intClause(strArr[0], "t0030_c0090", " = ", 4);
        WhereClause clause2 = QueryBuilder.intClause(strArr[0], "t0030_c0090", " = ", 1);
        WhereClause clause3 = QueryBuilder.intClause(strArr[0], "t0030_c0090", " = ", 2);
        query.addWhere(WhereClause.or(new WhereClause[]{clause1, clause2, clause3}));
        query.whereDirty = true;
        ArrayList arrayList = query.whereClauses;
        // The label table's prefix depends on the build type of the query.
        switch (query.buildType) {
            case 257:
                WhereClause cond1a = QueryBuilder.longClause(529L, strArr[0], "t9010_c0030", " = ");
                WhereClause cond2a = QueryBuilder.intClause(strArr[0], "t9010_c0060", " = ", 0);
                arrayList.add(WhereClause.and(cond1a, cond2a));
                break;
            case 258:
            case 259:
                WhereClause cond1b = QueryBuilder.longClause(529L, strArr[1], "t9010_c0030", " = ");
                WhereClause cond2b = QueryBuilder.intClause(strArr[1], "t9010_c0060", " = ", 0);
                arrayList.add(WhereClause.and(cond1b, cond2b));
                break;
            default:
                throw new InvalidCriteriaException("Invalid criteria for the defined build type");
        }
        query.orderByText(" DESC");
        query.orderDirty = true;
        int i = 300;
        query.ids = new int[]{i, -1};
        rv.value = SqliteOperations.query(db, query);
        return rv;
    }

    /**
     * Binds itemId to the query's first where clause and reads t9010_c0060 from the first row. The
     * query must already have at least one where clause.
     */
    public static Integer queryIntField(TransactionManager manager, TrackTable query, long itemId) {
        Integer result = null;
        ((WhereClause) query.whereClauses.get(DEFAULT_VALUE)).selectionArgs = QueryBuilder.singletonLong(itemId);
        query.whereDirty = true;
        ItemDao.ItemTable itemTable = ItemDao.table;
        SQLiteDatabase db = manager.readDatabase;
        Cursor cursor = SqliteOperations.query(db, query);
        if (cursor != null) {
            try {
                if (true == cursor.moveToPosition(DEFAULT_VALUE)) {
                    int columnIndice = cursor.getColumnIndex("t9010_c0060");
                    result = Integer.valueOf(cursor.getInt(columnIndice));
                }
            } finally {
                cursor.close();
            }
        }
        // No cursor and no row both give DEFAULT_VALUE, so a stored 0 cannot be told apart from a
        // missing row, and the result is never null.
        return result != null ? result.intValue() : DEFAULT_VALUE;
    }
}
