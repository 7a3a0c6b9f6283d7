/*
 * Persists and queries channels and their related rows in SQLite through TransactionManager. Entry
 * points that take no manager open their own transaction or read manager, commit only on a
 * successful outcome, and end the transaction in a finally block; methods that take a manager run
 * inside the caller's transaction instead. Insertion and removal both go through deleteByIds,
 * which clears per-channel records and moves item rows in batches. Multi-row outcomes are kept as
 * a two-list array: index 0 holds rows that failed and index 1 holds rows that succeeded.
 */
package app.channel2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.datastore.preferences.protobuf.n_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import app.util.AppConstants;
import app.database.QueryBuilder;
import app.database.QuerySpec;
import app.database.RecordQuery;
import app.database.SettingsTable;
import app.database.SqliteOperations;
import app.database.TransactionManager;
import app.database.WhereClause;
import app.database.JoinQuery2;
import app.channel3.ArticleItem;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.LabelRecord;
import app.channel3.Result;
import app.channel3.SpecialIds;
import app.channel3.ValueSupplier;
import pool.LabelChannelPool;
import pool.LabelPool;
import app.prefs.PreferenceStore.ChannelSettings;
import app.db.DatabaseHelper;
import app.db.tables.ExtrasStore;
import app.db.tables.ItemDao;
import app.db.tables.ItemTable;
import app.db.tables.ItemTableConfig;
import app.db.tables.RecordStore;
import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;

public final class ChannelStore {

public static final int NONE;

static {
	NONE = 0;
}


/**
 * Inserts one channel with its records and articles in a single transaction. The returned Result
 * keeps its Boolean.TRUE value, and only its enabled flag reports success, so callers must read
 * enabled. A failure at any stage leaves the transaction uncommitted.
 */
public static Result insertChannel(ChannelObj pChannelObj) {
	final Result result = new Result<>(Boolean.TRUE, true);

	final TransactionManager manager = new TransactionManager(3);
	manager.beginTransaction("insertChannel");
	try {

	ArrayList pChannelList = new ArrayList<>(1);
	pChannelList.add(pChannelObj);

	final Result channelsResult;
	if (pChannelList.size() <= 0) {
		channelsResult = new Result<>(new List[] {new ArrayList(0), new ArrayList(0)}, true);
	}
	else {
		// save channels
		channelsResult = ItemTable.insertItems(manager.writeDatabase, pChannelList);
		final List[] pChannelListResult = (List[]) channelsResult.value;
		final List notAddedChannelList = pChannelListResult[0];
		final List addedChannelList = pChannelListResult[1];

		if (addedChannelList.size() > 0) {
			final long[] ids = new long[addedChannelList.size()];

			// Collects the new ids and logs each subscription; the fresh-item event is logged only
			// when no record exists under the channel's author key.
			for (int i = addedChannelList.size() - 1; i >= 0; i--) {
				final ArticleItem channel = (ArticleItem) addedChannelList.get(i);
				ids[i] = channel.getId();
				AnalyticsLogger.logSubscribe(channel);
				if (RecordQueries.findByKey(channel.getAuthor()) == null) {
					AnalyticsLogger.logFreshItem(channel);
				}
			}

			// Records, moved items and config rows for these ids are cleared before
			// config.insertRecords writes fresh ones, so the new rows start from an empty slate
			// for each id.
			deleteByIds(manager, ids);
			final ExtrasStore config = ItemTable.config;
			config.deleteByIds(manager.writeDatabase, ids);

			// save items for each channel
			final Result itemsResult = config.insertRecords(manager.writeDatabase, addedChannelList);
			// When record insertion fails, its own pair replaces the added list, so later steps
			// only see channels whose records were stored, and the whole result is marked failed.
			if (false == itemsResult.enabled) {
				channelsResult.enabled = false;
				final List[] notAddedItemsChannelListResult = (List[]) itemsResult.value;
				notAddedChannelList.addAll(notAddedItemsChannelListResult[0]);
				addedChannelList.clear();
				addedChannelList.addAll(notAddedItemsChannelListResult[1]);
			}

			// Iterates backwards so that remove(i) only shifts entries that were already visited.
			for (int i = addedChannelList.size() - 1; i >= 0; i--) {
				final ArticleItem channel = (ArticleItem) addedChannelList.get(i);

				final List<ChannelItem> articleList = channel.getItems();

				if (articleList != null && articleList.size() > 0) {
					// fill channelId
					for (final ChannelItem item : articleList) {
						item.channelId = channel.getId();
					}

					final Result insertItemsResult2 = ChannelItemService.insertItems(manager, articleList);
					if (false == insertItemsResult2.enabled) {
						final String message = "print:failed to insert itemList for " + channel.getAuthor() + " and so it was removed from p_channelList";
						HashMap logConfig = AppConstants.logConfig;
						Log.w("q2.c", message);

						channelsResult.enabled = false;
						notAddedChannelList.add(channel);
						addedChannelList.remove(i);
					}
				}
			}
		}
	}

	// The commit depends only on channelsResult.enabled, so a single failed channel or article
	// list rolls back the whole insertion.
	result.enabled = channelsResult.enabled;
	if (true == result.enabled) {
		manager.setTransactionSuccessful();
	}
	}
	finally {
		manager.endTransaction("insertChannel");
	}

	return result;
}


/**
 * Writes the channel row, then syncs its per-channel data, inside the caller's transaction. True
 * only when both steps succeed.
 */
public static boolean update(TransactionManager manager, ChannelObj pChannelObj) {
	final ArrayList pChannelList = new ArrayList<>(1);
	pChannelList.add(pChannelObj);

	if (false == ItemTable.updateItems(manager.writeDatabase, pChannelList).enabled) {
		return false;
	}
	return ItemTable.config.syncRecords(manager.readDatabase, manager.writeDatabase, pChannelList).enabled;
}


/**
 * Runs inside the caller's transaction. First deletes records whose entry id is in ids, then moves
 * item rows whose channel id is in ids through ItemDao.moveByQuery. Both passes split ids into
 * batches so that each IN clause carries at most 500 values. An empty array touches nothing.
 */
public static void deleteByIds(TransactionManager manager, long[] ids) {
	final SQLiteDatabase db = manager.readDatabase;
	final SQLiteDatabase writableDb = manager.writeDatabase;

	TreeMap columns = RecordStore.columnNames;
	Integer deleted = 0;

	// ids are deleted in batches of 500
	if (ids.length > 0) {
		final SettingsTable recordQuery = new SettingsTable(3);
		if (500 < ids.length) {
			final long[] batch = new long[500];
			Integer recordsDeleted = deleted;
			int offset = 0;
			// Full 500-id batches are sent while more than 500 ids remain; the loop stops before
			// the final chunk. Example: 1200 ids gives batches at offsets 0 and 500, then a last
			// batch of 200 from offset 1000. Exactly 1000 ids gives one full batch, then a last
			// batch of 500.
			while (true) {
				final int next = offset + 500;
				if (next >= ids.length) {
					break;
				}
				System.arraycopy(ids, offset, batch, 0, 500);
				recordQuery.clearWhere();
				recordQuery.whereEntryIdIn(batch);
				final int count = SqliteOperations.delete(writableDb, recordQuery);
				if (count > 0) {
					recordsDeleted = recordsDeleted.intValue() + count;
				}
				offset = next;
			}
			// rest is always between 1 and 500 here, because the loop exits as soon as offset +
			// 500 reaches the length.
			final int rest = ids.length - offset;
			final long[] lastBatch = new long[rest];
			System.arraycopy(ids, offset, lastBatch, 0, rest);
			recordQuery.clearWhere();
			recordQuery.whereEntryIdIn(lastBatch);
			if (SqliteOperations.delete(writableDb, recordQuery) > 0) {
				recordsDeleted.intValue();
			}
		}
		else {
			recordQuery.whereEntryIdIn(ids);
			SqliteOperations.delete(writableDb, recordQuery);
		}
	}

	// The item pass repeats the same batching, but each batch is moved through ItemDao.moveByQuery
	// instead of being deleted.
	ItemDao.ItemTable itemConfig = ItemDao.table;
	if (ids.length > 0) {
		final JoinQuery2 itemQuery = new JoinQuery2(3);
		if (500 < ids.length) {
			final long[] batch = new long[500];
			int offset = 0;
			while (true) {
				final int next = offset + 500;
				if (next >= ids.length) {
					break;
				}
				System.arraycopy(ids, offset, batch, 0, 500);
				itemQuery.clearWhere();
				itemQuery.filterChannelIds(batch);
				final int count = ItemDao.moveByQuery(db, writableDb, itemQuery);
				deleted = deleted.intValue() + count;
				offset = next;
			}
			final int rest = ids.length - offset;
			final long[] lastBatch = new long[rest];
			System.arraycopy(ids, offset, lastBatch, 0, rest);
			itemQuery.clearWhere();
			itemQuery.filterChannelIds(lastBatch);
		}
		else {
			itemQuery.filterChannelIds(ids);
		}
		// The last partial batch and the single-batch case both reach this one moveByQuery call.
		ItemDao.moveByQuery(db, writableDb, itemQuery);
		deleted.intValue();
	}
}


/**
 * Commits only when removal succeeds and deletes at least one channel row. Zero deleted rows rolls
 * back the record and item changes as well. The result value is the deleted channel-row count, or
 * -1 for an empty list.
 */
public final static Result removeChannels(ArrayList pChannels) {

	final TransactionManager manager = new TransactionManager(3);

	manager.beginTransaction("knNbFeYGEhxt3SXdZ2wfaxKj");

	final Result result;

	try {
		result = removeChannelsQuery(manager, pChannels);

		if (true == result.enabled && ((Integer) result.value).intValue() > 0) {
			manager.setTransactionSuccessful();
		}
		else {
			HashMap logConfig = AppConstants.logConfig;
			Log.e("q2.c", "error:manager:transaction rollbacked");
		}
	}
	finally {
		manager.endTransaction("knNbFeYGEhxt3SXdZ2wfaxKj");
	}

	return result;
}


/**
 * Runs inside the caller's transaction. An empty list returns -1 with enabled false and touches
 * nothing. Otherwise it logs each unsubscription, clears records and items through deleteByIds and
 * config rows through config.deleteByIds, then deletes the channel rows by _id. The value counts
 * only rows from that last delete.
 */
public final static Result removeChannelsQuery(TransactionManager manager, ArrayList pChannels) {
	final Integer failed = -1;
	final Result result;

	if (pChannels.size() > 0) {
		final int size = pChannels.size();
		final long[] ids = new long[size];

		for (int i = size - 1; i >= 0; i--) {
			final ArticleItem channel = (ArticleItem) pChannels.get(i);
			ids[i] = channel.getId();
			AnalyticsLogger.logUnsubscribe(channel);
		}

		ChannelStore.deleteByIds(manager, ids);

		final SQLiteDatabase writableDb = manager.writeDatabase;
		final ItemTableConfig config = ItemTable.config;
		result = new Result<>(Integer.valueOf(0), true);
		if (size <= 0) {
			result.value = failed;
			result.enabled = false;
		}
		else {
			config.deleteByIds(writableDb, ids);
			final QueryBuilder query = new QuerySpec(3, null);
			query.whereDirty = true;
			query.whereClauses.add(QueryBuilder.longsInClause(query.tablePrefixes[0], "_id", ids));
			result.value = SqliteOperations.delete(writableDb, query);
		}
	}
	else {
		result = new Result<>(failed, false);
	}

	return result;
}

/**
 * Uses its own read manager and projects every ExtrasStore column. It matches pStartId as entry
 * id, type 2, and pEndId as link id. The first row is read into a new ValueSupplier; a null or
 * empty cursor yields null.
 */
public static ValueSupplier findFirstByRange(final long pStartId, final long pEndId) {
	final TransactionManager manager = new TransactionManager(1);

	final ItemTableConfig config = ItemTable.config;
	final SQLiteDatabase db = manager.readDatabase;

	ValueSupplier bean = null;

	{
		RecordQuery query = config.newSelectQuery();

		final Set columnSet = ExtrasStore.allColumns.keySet();
		final String[] PROJECTION = (String[]) columnSet.toArray(new String[columnSet.size()]);
		query.setProjection(PROJECTION);

		final long minId = pStartId;

		query.addWhereEntryId(minId);
		query.whereTypeEquals(2);
		final long minLargestLinkId = pEndId;

		query.addWhereLinkId(minLargestLinkId);

		Cursor cursor = SqliteOperations.query(db, query);

		if (cursor != null) {

			try {
				if (true == cursor.moveToPosition(0)) {
					bean = new ValueSupplier(null);
					ExtrasStore.readRecord(cursor, bean);
				}
			}
			finally {
				cursor.close();
			}
		}
	}

	return bean;
}


/**
 * Selects channel rows whose _id is in pIds, sorted ASC when ChannelSettings.getSortChannelsBy()
 * returns 1 and DESC otherwise. A null cursor or no rows yields a new empty list, never null.
 */
public static final ArrayList findChannelsByIds(TransactionManager manager, final Long[] pIds) {
	final ArrayList channels;

	final SQLiteDatabase db = manager.readDatabase;
	final ItemTableConfig config = ItemTable.config;

	{
		QuerySpec query = new QuerySpec(4, null);

		query.setProjection(query.buildProjection(new String[0]));

		query.ids = new int[]{1, -1};

		query.whereDirty = true;
		query.whereClauses.add(QueryBuilder.nullableLongsInClause(query.tablePrefixes[0], "_id", pIds));

		final boolean ascendingOrder = 1 == ChannelSettings.getSortChannelsBy();
		query.addSortOrder(ascendingOrder == true ? " ASC" : " DESC");

		Cursor cursor = SqliteOperations.query(db, query);
		if (cursor == null) {
			channels = new ArrayList<ChannelObj>(0);
		} else {

			try {
				if (true == cursor.moveToPosition(0)) {
					channels = ItemTable.readItems(cursor);
				}
				else {
					channels = new ArrayList<ChannelObj>(0);
				}
			}
			finally {
				cursor.close();
			}
		}
	}

	return channels;
}


public static final ArrayList findItemsByChannelId(final long pId) {
	final TransactionManager manager = new TransactionManager(1);

	final ArrayList findItemsByChannelId;

	// A pooled LabelRecord carries pId as the link key for the query and is returned to LabelPool
	// right after, so it must not be used past the release.
	LabelRecord phonec = LabelPool.acquire("TC54wupSq2yzM4d2g7zcWrdg");
	phonec.labelId = pId;

	findItemsByChannelId = ItemTable.queryByLinkId(manager.readDatabase, phonec);

	LabelPool.release(phonec, "xmxPhLphdmN2DJpnZJW6MT8f");

	return findItemsByChannelId;
}


/**
 * Runs the same link-id query as findItemsByChannelId, but keyed directly by the channel object on
 * a fresh read manager.
 */
public static final ArrayList findItems(ChannelObj c) {
	final TransactionManager manager = new TransactionManager(1);

	final SQLiteDatabase db = manager.readDatabase;

	final ArrayList items = ItemTable.queryByLinkId(db, c);

	return items;
}

/**
 * Reads through the shared DatabaseHelper readable database rather than a TransactionManager, so
 * it sees only committed data and opens no transaction.
 */
public static final ChannelObj findChannelById(final long pId) {
	final DatabaseHelper helper = DatabaseHelper.getInstance();

	final SQLiteDatabase db = helper.getReadableDatabase();

	final ChannelObj result = ItemTable.findById(pId, db);

	return result;
}


public final static ChannelObj findChannelByName(final String pName) {
	final DatabaseHelper helper = DatabaseHelper.getInstance();

	final SQLiteDatabase db = helper.getReadableDatabase();

	ChannelObj result = ItemTable.findByCode(db, pName);

	return result;
}


/**
 * Upserts the number extra for this channel and article, with category 2 and value pLne. An update
 * count of 1 succeeds with value 1. A count of 0 inserts a new extra stamped with the current
 * date, also giving value 1. Any other count, or a failed insert, returns value 0 with enabled
 * false. Example: two matching rows give count 2, which fails without inserting.
 */
public static final Result updateStatus(TransactionManager manager, Long pChannelId, long pArticleId, Number pLne)
{
	final Result result = new Result<>(Integer.valueOf(0), false);

	final ExtrasStore config = ItemTable.config;

	int updateStatusDBUpdate = config.updateNumberExtra(manager.writeDatabase, pChannelId, 2, pArticleId, pLne);
	final Integer updateStatusDBInsert;

	switch (updateStatusDBUpdate) {
	case 1:
		updateStatusDBInsert = updateStatusDBUpdate;
		break;
	case 0:
		SimpleDateFormat format = DateUtils2.fileTimestampFormat;
		Result insertNumberExtra = config.insertNumberExtra(manager.writeDatabase, pChannelId, pArticleId, pLne, new Date());
		if (true == insertNumberExtra.enabled) {
			updateStatusDBInsert = 1;
		}
		else {
			return result;
		}
		break;
	default:
		return result;
	}

	result.value = updateStatusDBInsert;
	result.enabled = true;
	return result;
}

/**
 * Wraps updateStatus in its own transaction. A failure is logged and rolled back, and the caller
 * receives no outcome.
 */
public static final void saveStatus(Long pArticleId, long pChapterId, Number pLne) {
	final TransactionManager manager = new TransactionManager(2);
	manager.beginTransaction("hCUtkRWNxFBQCTxY5WAMVecW");

	try {
		Result updateStatus = updateStatus(manager, pArticleId, pChapterId, pLne);
		if (true == updateStatus.enabled) {
			manager.setTransactionSuccessful();
		}
		else {
			HashMap logConfig = AppConstants.logConfig;
			Log.w("q2.c", "print:manager:transaction rollbacked");
		}
	}
	finally {
		manager.endTransaction("hCUtkRWNxFBQCTxY5WAMVecW");
	}
}

public static void saveProperties(final long pArticleId, final Map pMap) {
	final TransactionManager manager = new TransactionManager(3);
	manager.beginTransaction("DUpTmrXxDU97DbxSEgNWKQch");
	try {
		boolean update = updateProperties(manager, pArticleId, pMap);

		if (true == update) {
			manager.setTransactionSuccessful();
		}
		else {
			HashMap logConfig = AppConstants.logConfig;
			Log.e("q2.c", "error:manager:transaction rollbacked");
		}
	}
	finally {
		manager.endTransaction("DUpTmrXxDU97DbxSEgNWKQch");
	}
}

/**
 * Syncs the category-256 extras of the channel from pCapabilities inside the caller's transaction;
 * saveProperties wraps it in its own transaction.
 */
public static boolean updateProperties(TransactionManager manager, final long pChannelId, final Map pCapabilities) {
	final boolean result;

	result = ItemTable.config.syncCategory(manager.readDatabase, manager.writeDatabase, pChannelId, 256, pCapabilities);

	return result;
}

/**
 * For each channel, writes icon, version, feed type and sync date onto the row whose _id equals
 * channel.id. It then syncs category-3 extras for each channel whose row was updated. An empty
 * list does nothing. Image-update failures are logged, and nothing is returned.
 */
public static void updateImages(TransactionManager manager, final ArrayList chaperList)
{
	final SQLiteDatabase writableDb = manager.writeDatabase;
	final ItemTableConfig config = ItemTable.config;

	final List[] itemImgListResult = {new ArrayList<>(0), new ArrayList<>(0)};
	final boolean persisted;

	if (chaperList.size() <= 0) {
		persisted = false;
	}
	else {
		SimpleDateFormat format = DateUtils2.fileTimestampFormat;
		final Date now = new Date();
		final List notSuccessChapterListSize = itemImgListResult[0];
		final List successChapterListSizeImages = itemImgListResult[1];

		final QuerySpec query = new QuerySpec(2, null);
		// The where clause starts with the SpecialIds.UNSET_ID placeholder; each iteration
		// replaces its selectionArgs and the values, so one query object serves every channel.
		final WhereClause where = QueryBuilder.longClause(SpecialIds.UNSET_ID, query.tablePrefixes[0], "_id", " = ");
		query.addWhere(where);

		final Iterator iterator = chaperList.iterator();
		while (iterator.hasNext()) {
			final ChannelObj channel = (ChannelObj) iterator.next();
			query.values.put("t0010_c0090", channel.getIcon());
			query.values.put("t0010_c00b0", Integer.valueOf(channel.getVersion()));
			query.values.put("t0010_c00a0", Integer.valueOf(channel.getFeedType()));
			query.putSyncDate(now);
			query.whereDirty = true;
			where.selectionArgs = QueryBuilder.singletonLong(channel.id);
			// Exactly one changed row counts as success; 0 or several rows puts the channel in the
			// failure list.
			if (1 == SqliteOperations.update(writableDb, query)) {
				successChapterListSizeImages.add(channel);
				continue;
			}
			notSuccessChapterListSize.add(channel);
			Log.w("t2.d", "print:labelChannelObj:" + AppConstants.toLogString(channel) + ";failed to update image");
		}
		persisted = true;
	}

	if (true == persisted) {
		final List notSuccessChapterListSize = itemImgListResult[0];
		final List successChapterListSizeImages = itemImgListResult[1];

		if (successChapterListSizeImages.size() > 0) {
			// sync the properties of every channel whose image was updated
			for (int i = successChapterListSizeImages.size() - 1; i >= 0; i--) {
				final ChannelObj channel = (ChannelObj) successChapterListSizeImages.get(i);
				Map<Long, Object> properties = (Map) channel.loadExtras(null).get(3);
				if (!config.syncCategory(manager.readDatabase, manager.writeDatabase, channel.id, 3, properties)) {
					notSuccessChapterListSize.add(channel);
					successChapterListSizeImages.remove(i);
				}
			}
		}
	}
}

/**
 * Writes only column t0010_c0030 from the channel's current fields, in the caller's transaction.
 * makeUniqueName compares titles against this same column.
 */
public static final boolean clearName(TransactionManager manager, ChannelObj channel) {
	final boolean result;

	final ArrayList<ChannelObj> pParams = new ArrayList<ChannelObj>(1);
	pParams.add(channel);

	final String[] fields = new String[] {
			"t0010_c0030"
			};

	result = ItemTable.updateFields(manager.writeDatabase, pParams, fields);

	return result;
}

/**
 * Writes pFlags onto the channel row in its own transaction and rolls back when
 * ItemTable.updateStatus reports failure.
 */
public static void updateFlags(final int pFlags, final Long pPhoneChannelId) {
	TransactionManager manager = new TransactionManager(2);
	manager.beginTransaction("HFuRQbZXcvPJG4QQjtETSLJC");

	try {
		boolean result = ItemTable.updateStatus(manager.writeDatabase, pPhoneChannelId, pFlags);
		if (true == result) {
			manager.setTransactionSuccessful();
		}
		else {
			HashMap logConfig = AppConstants.logConfig;
			Log.e("q2.c", "error:manager:transaction rollbacked");
		}
	}
	finally {
		manager.endTransaction("HFuRQbZXcvPJG4QQjtETSLJC");
	}
}


/**
 * Tries itemTitle, then "title (1)", "title (2)" and so on, until no channel row holds that value
 * in t0010_c0030. The free name is then stored in pChannel.itemTitle. Example: when "News" and
 * "News (1)" exist, the result is "News (2)". Any row counts as a match, including pChannel's own
 * stored row, and the counter has no upper bound.
 */
public static void makeUniqueName(TransactionManager manager, ChannelObj pChannel) {
	int i = 0;
	while (true) {

		final String possibleName = pChannel.itemTitle + (i == 0 ? "" : " (" + i + ")");

		SQLiteDatabase db = manager.readDatabase;
		ItemTableConfig config = ItemTable.config;

		ChannelObj readByName = null;

		{
			QueryBuilder query = new QuerySpec(4, null);
			query.setProjection(n_2.q(ItemTable.columnNames));

			query.whereDirty = true;
			query.whereClauses.add(QueryBuilder.likeClause(query.tablePrefixes[0], "t0010_c0030", " = ", possibleName));
			final Cursor cursor = SqliteOperations.query(db, query);

			if (null != cursor) {
				try {
					if (true == cursor.moveToPosition(0)) {
						readByName = ItemTable.readItem(cursor);
					}
				}
				finally {
					cursor.close();
				}
			}
		}

		if (readByName == null) {
			pChannel.itemTitle = possibleName;
			return;
		}

		// Each matching row is released to LabelChannelPool before the next candidate is tried.
		LabelChannelPool.release(readByName, "W4uMuTmDNahNsKU87KaN259C");

		i++;
	}
}

}
