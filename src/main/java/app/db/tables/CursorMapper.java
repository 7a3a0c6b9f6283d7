package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.analytics.AnalyticsLogger;
import app.channel3.ArchiveItem;
import app.channel3.BaseItem;
import app.channel3.Result;
import app.database.ConfigTable;
import app.database.DatabaseHelper;
import app.database.JoinQuery;
import app.database.QueryBuilder;
import app.database.RecordQuery;
import app.database.SqliteOperations;
import app.database.WhereClause;

/**
 * Archive items of rss02.db: rows of t1010 and their extras in t1020, the counterpart of ItemDao
 * for t0030/t0040. Columns: c0010 label, c0020 primaryUrl, c0030 secondaryUrl, c0040 summary,
 * c0050 bodyUrl, c0060 fallbackUrl, c0070 author, c0080 imageUrl, c0090 sourceUrl, c00a0 date,
 * c00b0 status (layoutType: 0 starred, 8 deleted), c00c0 updatedDate, c1010 keyHash, c1020 level
 * (the summary hash).
 */
public final class CursorMapper {

	/**
	 *	Plain column names of the archive rows, each mapped to itself.
	 */
	public static final HashMap columns = new HashMap();

	static {
		columns.put("_id", "_id");
		columns.put("t1010_c0010", "t1010_c0010");
		columns.put("t1010_c0020", "t1010_c0020");
		columns.put("t1010_c0030", "t1010_c0030");
		columns.put("t1010_c0040", "t1010_c0040");
		columns.put("t1010_c0050", "t1010_c0050");
		columns.put("t1010_c0060", "t1010_c0060");
		columns.put("t1010_c0070", "t1010_c0070");
		columns.put("t1010_c0080", "t1010_c0080");
		columns.put("t1010_c0090", "t1010_c0090");
		columns.put("t1010_c00a0", "t1010_c00a0");
		columns.put("t1010_c00b0", "t1010_c00b0");
		columns.put("t1010_c00c0", "t1010_c00c0");
		columns.put("t1010_c1020", "t1010_c1020");
	}

	public static final ArchiveExtrasTable extrasStore = new ArchiveExtrasTable();

	/**
	 *	Inserts the items into t1010, last to first. The result holds the items that failed at
	 *	index 0 and the inserted ones, with their new ids, at index 1; extras are not written.
	 */
	public static Result<List[]> prepareRecords(final SQLiteDatabase writeDb, final List items) {
		final Result<List[]> ret = new Result<List[]>(new List[] { new ArrayList(0), new ArrayList(0) }, true);
		if (items.size() <= 0) {
			ret.enabled = false;
			return ret;
		}
		final List failures = ret.value[0];
		final List successes = ret.value[1];
		final Date now = new Date();
		final JoinQuery query = new JoinQuery(1);
		for (int i = items.size() - 1; i >= 0; --i) {
			final ArchiveItem item = (ArchiveItem) items.get(i);
			final ContentValues values = query.values;
			values.put("t1010_c0010", item.label);
			values.put("t1010_c0020", item.primaryUrl);
			values.put("t1010_c0030", item.secondaryUrl);
			values.put("t1010_c0040", item.summary);
			values.put("t1010_c0050", item.bodyUrl);
			values.put("t1010_c0060", item.fallbackUrl);
			values.put("t1010_c0070", item.author);
			values.put("t1010_c0080", item.imageUrl);
			values.put("t1010_c0090", item.sourceUrl);
			values.put("t1010_c00a0", Long.valueOf(QueryBuilder.toMillis(item.date)));
			values.put("t1010_c00b0", Integer.valueOf(item.layoutType));
			values.put("t1010_c00c0", Long.valueOf(QueryBuilder.toMillis(now)));
			values.put("t1010_c1010", Integer.valueOf(item.keyHash()));
			values.put("t1010_c1020", Integer.valueOf(item.level));
			final long id = SqliteOperations.insert(writeDb, query);
			if (0L > id) {
				AnalyticsLogger.logWarn("", "Database", "t1010", "t1010:error in inserting row");
				Log.w("t2.a", "print:t1010:error in inserting row");
				failures.add(item);
				ret.enabled = false;
				continue;
			}
			item.id = Long.valueOf(id);
			item.updatedDate = now;
			successes.add(item);
		}
		return ret;
	}

	/**
	 *	Ids of the archive rows with these urls and key hash; enabled only when there is one.
	 */
	public static Result<long[]> findIdsByUrls(final SQLiteDatabase readDb, final String primaryUrl, final String secondaryUrl, final int hash) {
		final Result<long[]> ret = new Result<long[]>(false);
		final JoinQuery query = new JoinQuery(4);
		query.addIdColumn();
		final String[] pf = query.tablePrefixes;
		query.whereDirty = true;
		query.whereClauses.add(QueryBuilder.likeClause(pf[0], "t1010_c0020", " = ", primaryUrl));
		query.whereClauses.add(QueryBuilder.likeClause(pf[0], "t1010_c0030", " = ", secondaryUrl));
		query.whereClauses.add(QueryBuilder.intClause(pf[0], "t1010_c1010", " = ", hash));
		final long[] ids = SqliteOperations.queryIds(readDb, query);
		if (ids.length > 0) {
			ret.value = ids;
			ret.enabled = true;
		}
		return ret;
	}

	/**
	 *	Deletes the archive rows and their extras, in batches of 500; returns the number of
	 *	t1010 rows deleted.
	 */
	public static long deleteChannel3(final SQLiteDatabase writeDb, final long[] itemIds) {
		long deleted = 0;
		if (itemIds.length <= 0) {
			return deleted;
		}
		extrasStore.deleteByIds(writeDb, itemIds);

		final JoinQuery query = new JoinQuery(3);
		final int partitionSize = 500;
		int position = 0;
		while ((position + partitionSize) < itemIds.length) {
			final long[] ids = new long[partitionSize];
			System.arraycopy(itemIds, position, ids, 0, partitionSize);
			query.clearWhere();
			query.whereIdIn(ids);
			deleted += SqliteOperations.delete(writeDb, query);
			position += partitionSize;
		}
		final long[] remainder = new long[itemIds.length - position];
		System.arraycopy(itemIds, position, remainder, 0, remainder.length);
		query.clearWhere();
		query.whereIdIn(remainder);
		deleted += SqliteOperations.delete(writeDb, query);
		return deleted;
	}

	/**
	 *	An archive item's status by its id; 16777216 when it cannot be found.
	 */
	public static int getStatusById(final long itemId, final SQLiteDatabase readDb) {
		final JoinQuery query = new JoinQuery(4);
		query.addColumn("t1010_c00b0");
		query.whereIdEquals(" = ", itemId);
		final Cursor c0 = SqliteOperations.query(readDb, query);
		if (c0 == null) {
			AnalyticsLogger.logDebug("", "ArchiveItemObj", "queryStatusById", "setStatus(PHYSICALLY_DELETED)");
			return 16777216;
		}
		try {
			if (true == c0.moveToPosition(0)) {
				return c0.getInt(0);
			}
			AnalyticsLogger.logDebug("", "ArchiveItemObj", "queryStatusById", "setStatus(PHYSICALLY_DELETED)");
			return 16777216;
		} finally {
			c0.close();
		}
	}

	/**
	 *	Sets the status of the item's row and stamps its update date; true when one row changed.
	 */
	public static boolean updateStatus(final SQLiteDatabase writeDb, final ArchiveItem item, final int status) {
		final JoinQuery query = new JoinQuery(2);
		query.values.put("t1010_c00b0", Integer.toString(status));
		query.values.put("t1010_c00c0", Long.valueOf(QueryBuilder.toMillis(new Date())));
		query.whereIdEquals(" = ", item.id.longValue());
		return 1 == SqliteOperations.update(writeDb, query);
	}

	/**
	 *	Reads the cursor's current row into itemObj; columns the cursor lacks are left as they are.
	 *	Extras are not read, only flagged as pending.
	 */
	public static void fillItem(final Cursor cursor, final ArchiveItem itemObj) {
		itemObj.id = Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
		int i = cursor.getColumnIndex("t1010_c0010");
		if (-1 != i) {
			itemObj.label = cursor.getString(i);
		}
		i = cursor.getColumnIndex("t1010_c0020");
		if (-1 != i) {
			itemObj.setPrimaryUrl(cursor.getString(i));
		}
		i = cursor.getColumnIndex("t1010_c0030");
		if (-1 != i) {
			itemObj.setSecondaryUrl(cursor.getString(i));
		}
		i = cursor.getColumnIndex("t1010_c0040");
		if (-1 != i) {
			itemObj.summary = cursor.getString(i);
		}
		i = cursor.getColumnIndex("t1010_c0050");
		if (-1 != i) {
			itemObj.bodyUrl = cursor.getString(i);
		}
		i = cursor.getColumnIndex("t1010_c0060");
		if (-1 != i) {
			itemObj.fallbackUrl = cursor.getString(i);
		}
		i = cursor.getColumnIndex("t1010_c0070");
		if (-1 != i) {
			itemObj.author = cursor.getString(i);
		}
		i = cursor.getColumnIndex("t1010_c0080");
		if (-1 != i) {
			itemObj.imageUrl = cursor.getString(i);
		}
		i = cursor.getColumnIndex("t1010_c0090");
		if (-1 != i) {
			itemObj.sourceUrl = cursor.getString(i);
		}
		i = cursor.getColumnIndex("t1010_c00a0");
		if (-1 != i) {
			itemObj.date = new Date(cursor.getLong(i));
		}
		i = cursor.getColumnIndex("t1010_c00b0");
		if (-1 != i) {
			itemObj.layoutType = cursor.getInt(i);
		}
		i = cursor.getColumnIndex("t1010_c00c0");
		if (-1 != i) {
			itemObj.updatedDate = new Date(cursor.getLong(i));
		}
		i = cursor.getColumnIndex("t1010_c1020");
		if (-1 != i) {
			itemObj.level = cursor.getInt(i);
		}
		itemObj.extrasPending = true;
		itemObj.extras = null;
	}

	/**
	 * Table adapter for t1020, the archive items' extras, laid out as t0040.
	 */
	public static final class ArchiveExtrasTable extends ExtrasStore {

		@Override
		public final int valueType(int queryType, long valueL) {
			return BaseItem.ItemLayoutKinds.layoutFor(queryType, valueL);
		}

		@Override
		public final RecordQuery newDeleteQuery() {
			return new ConfigTable(3);
		}

		@Override
		public final String getTableName() {
			return "t1020";
		}

		@Override
		public final RecordQuery newInsertQuery() {
			return new ConfigTable(1);
		}

		@Override
		public final RecordQuery newSelectQuery() {
			return new ConfigTable(5);
		}

		@Override
		public final RecordQuery newUpdateQuery() {
			return new ConfigTable(2);
		}
	}

	/**
	 *	Rebinds the query's first where clause (the row id) to the cursor row's _id and reads that
	 *	row into itemObj; a failed query or a missing row resets the item with status 16777216 and
	 *	returns null. The archive twin of ChannelItemService.refreshItemFromCursor.
	 */
	public static ArchiveItem readItem(final DatabaseHelper session, final JoinQuery query, final Cursor cursor, final ArchiveItem itemObj) {
		final long id = cursor.getLong(cursor.getColumnIndex("_id"));
		((WhereClause) query.whereClauses.get(0)).selectionArgs = QueryBuilder.singletonLong(id);
		query.whereDirty = true;
		final Cursor c0 = SqliteOperations.query(session.readDatabase, query);
		if (c0 == null) {
			itemObj.reset2();
			itemObj.layoutType = 16777216;
			AnalyticsLogger.logDebug("", "ArchiveItemObj", "queryObjBySqlBuilder", "setStatus(PHYSICALLY_DELETED)");
			return null;
		}
		try {
			if (true == c0.moveToPosition(0)) {
				fillItem(c0, itemObj);
				return itemObj;
			}
			itemObj.reset2();
			itemObj.layoutType = 16777216;
			AnalyticsLogger.logDebug("", "ArchiveItemObj", "queryObjBySqlBuilder", "setStatus(PHYSICALLY_DELETED)");
			return null;
		} finally {
			c0.close();
		}
	}
}
