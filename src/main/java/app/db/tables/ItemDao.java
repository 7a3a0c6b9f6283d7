/*
 * Reads and writes item rows in table t0030, optionally joined with t0010, and turns cursors into
 * ChannelItem objects. Queries are built as JoinQuery2 objects and run through SqliteOperations.
 * readItems fills a list with objects taken from ChannelItemPool, while readItem fills one object
 * the caller supplies. Status changes write t0030_c0090, t0030_c00c0 and the current date
 * together. Large id arrays are split into batches of 500, and deletes first go through the shared
 * ItemTable, whose table name is t0040.
 */
package app.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.datastore.preferences.protobuf.n_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.channel2.ChannelStore;
import app.channel3.BaseItem;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.channel3.Result;
import app.channel3.StarredLabel;
import app.database.JoinQuery2;
import app.database.QueryBuilder;
import app.database.RecordQuery;
import app.database.SqliteOperations;
import app.database.TrackTable;
import app.database.WhereClause;
import app.util.AppConstants;
import app.prefs.PreferenceStore;
import app.prefs.PreferenceStore.ChannelSettings;
import app.prefs.PreferenceStore.SyncState;
import pool.ChannelItemPool;
import pool.LabelChannelPool;

/**
 * All members are static. The only state is the two column maps and the ItemTable instance, which
 * this class fills once in the static initializer and does not change afterwards.
 */
public final class ItemDao {

	/**
	 *	Plain column names of the item rows, each mapped to itself.
	 */
	public static final HashMap plainColumns = new HashMap();

	/**
	 *	Column names mapped to their projections in the join of t0030 with t0010.
	 */
	public static final HashMap joinColumns = new HashMap();

	static {
		// plainColumns has no t0030_p columns, so a query projected from it gives readItem nothing
		// for subtitle, url or label.
		plainColumns.put("_id", "_id");
		plainColumns.put("t0030_c0010", "t0030_c0010");
		plainColumns.put("t0030_c0070", "t0030_c0070");
		plainColumns.put("t0030_c00f0", "t0030_c00f0");
		plainColumns.put("t0030_c0020", "t0030_c0020");
		plainColumns.put("t0030_c0030", "t0030_c0030");
		plainColumns.put("t0030_c0038", "t0030_c0038");
		plainColumns.put("t0030_c0040", "t0030_c0040");
		plainColumns.put("t0030_c0050", "t0030_c0050");
		plainColumns.put("t0030_c0060", "t0030_c0060");
		plainColumns.put("t0030_c0080", "t0030_c0080");
		plainColumns.put("t0030_c0090", "t0030_c0090");
		plainColumns.put("t0030_c00a0", "t0030_c00a0");

		// Every t0030 column here is qualified with its table name, and three t0010 columns are
		// pulled in under t0030_p aliases, which readItems and readItem treat as optional.
		joinColumns.put("_id", "t0030._id");
		joinColumns.put("t0030_c0010", "t0030.t0030_c0010");
		joinColumns.put("t0030_p0010", "t0010.t0010_c0010 AS t0030_p0010");
		joinColumns.put("t0030_p0020", "t0010.t0010_c0020 AS t0030_p0020");
		joinColumns.put("t0030_p0030", "t0010.t0010_c0030 AS t0030_p0030");
		joinColumns.put("t0030_c0070", "t0030.t0030_c0070");
		joinColumns.put("t0030_c00f0", "t0030.t0030_c00f0");
		joinColumns.put("t0030_c0020", "t0030.t0030_c0020");
		joinColumns.put("t0030_c0030", "t0030.t0030_c0030");
		joinColumns.put("t0030_c0038", "t0030.t0030_c0038");
		joinColumns.put("t0030_c0040", "t0030.t0030_c0040");
		joinColumns.put("t0030_c0050", "t0030.t0030_c0050");
		joinColumns.put("t0030_c0060", "t0030.t0030_c0060");
		joinColumns.put("t0030_c0080", "t0030.t0030_c0080");
		joinColumns.put("t0030_c0090", "t0030.t0030_c0090");
		joinColumns.put("t0030_c00a0", "t0030.t0030_c00a0");
	}

	/**
	 * Shared instance whose deleteByIds, inherited from ExtrasStore, runs before the t0030 rows
	 * are deleted in deleteByIds and moveByQuery.
	 */
	public static final ItemTable table = new ItemTable();

	/**
	 *	Deletes items by ids, in batches of 500.
	 */
	public static Result<Integer> deleteByIds(final SQLiteDatabase writeDb, final long[] itemIds) {
		// The result starts enabled with value 0 and adds each batch's delete count to that value.
		final Result<Integer> ret = new Result<Integer>(Integer.valueOf(0), true);
		// An empty array gives value -1 with enabled false and touches neither table.
		if (itemIds.length <= 0) {
			ret.value = Integer.valueOf(-1);
			ret.enabled = false;
			return ret;
		}
		// Runs once on the whole id array, unbatched, before any t0030 delete.
		table.deleteByIds(writeDb, itemIds);

		final JoinQuery2 itemQuery = new JoinQuery2(3);
		final int partitionSize = 500;
		// Worked example with 1200 ids: the loop deletes ids 0 to 499 and 500 to 999, stops at
		// position 1000, and the last 200 ids go to the final delete.
		if (partitionSize < itemIds.length) {
			final long[] ids = new long[partitionSize];
			int position = 0;
			// The strict comparison always leaves a last chunk for the final delete. With exactly
			// 1000 ids, the loop runs once and the remainder is 500.
			for (; (position + partitionSize) < itemIds.length; position = (position + partitionSize)) {
				// The 500-slot buffer is reused. Every chunk fills all of its slots, so no ids
				// from an earlier chunk remain.
				System.arraycopy(itemIds, position, ids, 0, partitionSize);
				itemQuery.clearWhere();
				itemQuery.filterByIds(ids);
				ret.value += SqliteOperations.delete(writeDb, itemQuery);
			}
			final int numRemainder = itemIds.length - position;
			final long[] remainder = new long[numRemainder];
			System.arraycopy(itemIds, position, remainder, 0, numRemainder);
			itemQuery.clearWhere();
			itemQuery.filterByIds(remainder);
		} else {
			itemQuery.filterByIds(itemIds);
		}
		// This single delete handles either the remainder or, for 500 ids or fewer, the whole
		// array.
		ret.value += SqliteOperations.delete(writeDb, itemQuery);
		return ret;
	}

	public static JoinQuery2 newJoinQuery() {
		// The projection comes from HashMap values, whose order is not fixed, so rows from this
		// query must be read by column name, as readItems and readItem do. The query starts with
		// an id filter on -1.
		final JoinQuery2 query = new JoinQuery2(517);
		final Collection<String> columns = joinColumns.values();
		query.setProjection(columns.toArray(new String[columns.size()]));
		query.filterByIdAndText(" = ", -1L);
		return query;
	}

	/**
	 *	Deletes the items matched by the query, after deleting their ids from the table.
	 */
	public static int moveByQuery(
			final SQLiteDatabase readDb,
			final SQLiteDatabase writeDb,
			final JoinQuery2 query) {
		// Only the where clause of query is copied, so ids are selected with its filter but with
		// this query's own kind and columns.
		final QueryBuilder idQuery = new JoinQuery2(4);
		idQuery.addWhere(query.buildWhere());
		final long[] ids = SqliteOperations.queryIds(readDb, idQuery);
		// When nothing matches, the method returns 0 before either delete runs.
		if (ids.length <= 0) {
			return 0;
		}
		table.deleteByIds(writeDb, ids);
		// The return value counts only the t0030 rows deleted by query, not the ItemTable
		// deletions.
		return SqliteOperations.delete(writeDb, query);
	}

	/**
	 *	Marks the item alerted, then updates the other existing items that match it,
	 *	first by its urls and then by its summary. Returns all updated items.
	 */
	public static ArrayList fetchChannelItems(
			final SQLiteDatabase readDb,
			final SQLiteDatabase writeDb,
			final ChannelObj channelObj,
			final ChannelItem itemObj) {
		// On success the list holds itemObj first and then the matches from each pass. It stays
		// empty when itemObj is null or its own update fails.
		final ArrayList ret = new ArrayList(5);
		if (itemObj == null) {
			final HashMap printTags = AppConstants.printTags;
			Log.w("t2.e", "print:p_itemObj:null;it will be returned");
			return ret;
		}

		final SimpleDateFormat sf = DateUtils2.fileTimestampFormat;
		final Date now = new Date();

		{
			// This update touches only itemObj's own row. If no row changes, the method returns
			// before any matching is done.
			final JoinQuery2 updateQuery = new JoinQuery2(2);
			updateQuery.values.put("t0030_c0090", Integer.toString(1));
			final int status = ChannelItem.toFlags(1);
			updateQuery.values.put("t0030_c00c0", Integer.toString(status));
			updateQuery.setDate(now);
			updateQuery.filterByIdAndText(" = ", itemObj.id);
			final int numUpdated = SqliteOperations.update(writeDb, updateQuery);
			if (numUpdated <= 0) {
				AnalyticsLogger.logWarn("EWzZb5NF4z5yS9QhXQdZ4Yj5", "Database", "t0030", "t0030:error in updating row");
				final HashMap printTags = AppConstants.printTags;
				Log.w("t2.e", "print:t0030:error in updating row:EWzZb5NF4z5yS9QhXQdZ4Yj5");
				return ret;
			} else {
				// Only itemObj is brought up to date in memory. Matched objects added later keep
				// the values they were read with before their rows were updated.
				itemObj.setLayoutAndMode(1);
				itemObj.updatedDate = now;
				ret.add(itemObj);
			}
		}
		final HashMap projectionMap = new HashMap(0);
		// One query object serves both passes. Its projection stays, and its where clauses are
		// rebuilt for each pass.
		final JoinQuery2 itemQuery = new JoinQuery2(516, projectionMap);
		final Collection<String> columns = joinColumns.values();
		itemQuery.setProjection(columns.toArray(new String[columns.size()]));

		// Pass 0 finds other rows with the same urls, type hash and flags 4. Pass 1 finds rows
		// with the same summary, only when the channel hides duplicates.
		for (int i = 0; i < 2; ++i) {
			final int status;
			final int mode;
			if (i == 0) {
				mode = 1;
				itemQuery.filterByText(itemObj.primaryUrl);
				// A null secondaryUrl switches the title test to filterTitleNotNull instead of an
				// equality test, the same choice queryIdsExcluding makes.
				if (itemObj.secondaryUrl == null) {
					itemQuery.filterTitleNotNull();
				} else {
					itemQuery.filterTitle(itemObj.secondaryUrl);
				}
				itemQuery.filterByType(itemObj.keyHash());
				itemQuery.filterByFlags(4);
				itemQuery.filterByIdAndText(" <> ", itemObj.id);
				status = ChannelItem.toFlags(1);
			} else {
				if (!ChannelSettings.isHideItemsDuplicate(channelObj)) {
					continue;
				}
				// Drops the pass 0 url filters, so summary matches are not narrowed by url.
				itemQuery.clearWhere();
				// Rows are limited to channels only when the run count is 2. Types 1 and 256 use
				// the ids of the list from ChannelStore, type 32 uses its own id, and type 16 adds
				// no channel filter. Any other type logs an error and throws before pass 1
				// queries.
				if (2 == SyncState.getRunCount()) {
					final int channelType = channelObj.channelType;
					if ((1 == channelType)
							|| (256 == channelType)) {
						final List channelObjs = ChannelStore.findItemsByChannelId(channelObj.id);
						final int indexes = channelObjs.size();
						final long[] channelIds = new long[indexes];
						for (int j = 0; j < indexes; ++j) {
							final ChannelObj aObj = (ChannelObj)channelObjs.get(j);
							channelIds[j] = aObj.id;
						}
						// The pooled channel list goes back to LabelChannelPool once its ids have
						// been copied into channelIds.
						LabelChannelPool.releaseList(channelObjs, "wpLphNFsfxs2KwmfTHwC6G4k");
						itemQuery.filterChannelIds(channelIds);
					} else if (32 == channelType) {
						itemQuery.filterChannelIds(new long[] {channelObj.id});
					} else if (16 != channelType) {
						final String msg = new StringBuilder("unknown channel type (").append(channelType).append(')').toString();
						AnalyticsLogger.logError("WNsUPHXS7yD8TLARvXANrMrB", "UnsupportedOperation", "LabelChannelObj", msg);
						throw new UnsupportedOperationException(new StringBuilder(msg).append(" at WNsUPHXS7yD8TLARvXANrMrB").toString());
					}
				}
				final String[] pf = itemQuery.tablePrefixes;
				itemQuery.whereDirty = true;
				// Both the summary text and summaryHash must be equal, and both clauses mark where
				// as dirty so the query rebuilds it.
				itemQuery.whereClauses.add(QueryBuilder.likeClause(pf[0], "t0030_c0020", " = ", itemObj.summary));
				itemQuery.whereDirty = true;
				itemQuery.whereClauses.add(QueryBuilder.intClause(pf[0], "t0030_c00e0", " = ", itemObj.summaryHash));
				itemQuery.filterByFlags(4);
				itemQuery.filterByIdAndText(" <> ", itemObj.id);
				status = ChannelItem.toFlags(2);
				mode = 2;
			}
			final Cursor cursor = SqliteOperations.query(readDb, itemQuery);
			if (cursor != null) {
				try {
					// readItems can release trailing objects after a read error, so the list size
					// is read again instead of trusting the cursor count.
					int indexes = cursor.getCount();
					if (indexes > 0) {
						final ArrayList alertedObjs = new ArrayList(indexes);
						readItems(cursor, alertedObjs);
						indexes = alertedObjs.size();

						final long[] alertedIds = new long[indexes];
						// Filling from the end leaves a slot at 0 for any row whose id equals
						// itemObj.id. The query already excludes that id, so normally every slot
						// is set.
						for (--indexes; indexes >= 0; --indexes) {
							final ChannelItem iObj = (ChannelItem)alertedObjs.get(indexes);
							if (true != iObj.id.equals(itemObj.id)) {
								alertedIds[indexes] = iObj.id;
							}
						}

						// A new update query is built for each pass. Pass 0 writes mode 1 with
						// toFlags(1), and pass 1 writes mode 2 with toFlags(2), and the number of
						// rows updated is not checked.
						final JoinQuery2 matchQuery = new JoinQuery2(2);
						matchQuery.values.put("t0030_c0090", Integer.toString(mode));
						matchQuery.values.put("t0030_c00c0", Integer.toString(status));
						matchQuery.setDate(now);
						matchQuery.filterByIds(alertedIds);
						SqliteOperations.update(writeDb, matchQuery);

						// These objects were taken from ChannelItemPool by readItems and are
						// handed to the caller in the returned list.
						ret.addAll(alertedObjs);
					}
				} finally {
					// The cursor is closed even if readItems or the update throws.
					cursor.close();
				}
			}
		}
		return ret;
	}

	/**
	 * Sets mode 1, toFlags(1) and the current date on rows with flags 4 whose t0030_c0080 is
	 * earlier than flagDate, then returns the number of rows updated.
	 */
	public static int updateStatusBefore(
			final SQLiteDatabase readDb,
			final SQLiteDatabase writeDb,
			final ChannelObj channelObj,
			final Date flagDate) {
		final SimpleDateFormat sf = DateUtils2.fileTimestampFormat;
		final Date now = new Date();

		{
			final JoinQuery2 updateQuery = new JoinQuery2(2);
			updateQuery.values.put("t0030_c0090", Integer.toString(1));
			final int status = ChannelItem.toFlags(1);
			updateQuery.values.put("t0030_c00c0", Integer.toString(status));
			updateQuery.setDate(now);
			String[] pf = updateQuery.tablePrefixes;
			// A null channelObj leaves the channel unfiltered, so every row older than flagDate is
			// updated. A type 1 channel with no children updates nothing.
			if (channelObj != null) {
				final int channelType = channelObj.channelType;
				if (1 == channelType) {
					// For type 1, child channels come from ItemTable.queryByLinkId, and their ids
					// are copied before the pooled list is released.
					final List channelObjs = app.db.tables.ItemTable.queryByLinkId(readDb, channelObj);
					final int numChannels = channelObjs.size();
					if (numChannels > 0) {
						final long[] channelIds = new long[numChannels];
						for (int j = 0; j < numChannels; ++j) {
							channelIds[j] = ((ChannelObj)channelObjs.get(j)).id;
						}
						updateQuery.filterChannelIds(channelIds);
						LabelChannelPool.releaseList(channelObjs, "EevpbCYHceRmg9TFXFvTmBZv");
					} else {
						return 0;
					}
				} else if (256 == channelType) {
					// Type 256 uses the channelIds already held by channelObj, in an IN clause on
					// t0030_c0010, whereas fetchChannelItems looks type 256 up through
					// ChannelStore.
					final Long[] channelIds = channelObj.channelIds;
					updateQuery.whereDirty = true;
					updateQuery.whereClauses.add(QueryBuilder.nullableLongsInClause(pf[0], "t0030_c0010", channelIds));
				} else if (32 == channelType) {
					updateQuery.filterChannelId(channelObj.id);
				} else if (16 != channelType) {
					final String msg = new StringBuilder("unknown channel type (").append(channelType).append(')').toString();
					AnalyticsLogger.logError("GsdM7fFJ2CADJtuVwT3NHPTj", "UnsupportedOperation", "LabelChannelObj", msg);
					throw new UnsupportedOperationException(new StringBuilder(msg).append(" at GsdM7fFJ2CADJtuVwT3NHPTj").toString());
				}
			}
			updateQuery.whereDirty = true;
			// The comparison is strict, so a row dated exactly at flagDate is not updated.
			updateQuery.whereClauses.add(QueryBuilder.dateClause(pf[0], "t0030_c0080", " < ", flagDate));
			updateQuery.filterByFlags(4);
			final int numUpdated = SqliteOperations.update(writeDb, updateQuery);
			return numUpdated;
		}
	}

	/**
	 *	Returns the row count and the count of rows with status 4; -1 for both when nothing can be read.
	 */
	public static int[] countByStatus(
			final SQLiteDatabase readDb,
			final JoinQuery2 itemQuery) {
		final int[] ret = new int[] {0, 0};
		{
			// Changes the caller's query in place: its column list is replaced with the two
			// counts, so it no longer returns item rows afterwards. typeIndex becomes 0 and
			// presetIndex becomes 1.
			itemQuery.hasColumns = true;
			itemQuery.columns = new ArrayList<>();
			itemQuery.queryCount = 0;
			itemQuery.typeIndex = itemQuery.queryCount++;
			{
				itemQuery.addColumn("count(1) AS count1");
			}
			itemQuery.presetIndex = itemQuery.queryCount++;
			{
				// Builds SUM(CASE <prefix>t0030_c0090 WHEN 4 THEN 1 ELSE 0 END), which counts the
				// rows whose value is 4. For example, 10 rows of which 3 hold 4 give {10, 3}.
				final StringBuilder sb = new StringBuilder("SUM(CASE ");
				final String pf = itemQuery.tablePrefixes[0];
				if (pf != null) {
					sb.append(pf);
				}
				sb.append("t0030_c0090")
						.append(" WHEN ")
						.append(Integer.toString(4))
						.append(" THEN 1 ELSE 0 END)");
				itemQuery.addColumn(new StringBuilder(sb).append(" AS count2").toString());
			}
		}
		final Cursor counterCursor = SqliteOperations.query(readDb, itemQuery);
		// A null cursor or a missing first row gives {-1, -1}, which callers can tell apart from a
		// real {0, 0}.
		if (counterCursor == null) {
			ret[0] = -1;
			ret[1] = -1;
		} else {
			try {
				final boolean isRow = counterCursor.moveToPosition(0);
				if (true == isRow) {
					ret[0] = counterCursor.getInt(itemQuery.typeIndex);
					ret[1] = counterCursor.getInt(itemQuery.presetIndex);
				} else {
					ret[0] = -1;
					ret[1] = -1;
				}
			} finally {
				counterCursor.close();
			}
		}
		return ret;
	}

	/**
	 *	index 0 = itemQuery
	 *	index 1 = cursor = {searchResults}
	 *	index 2 = query time in milliseconds
	 */
	public static Result<Object[]> querySearchPage(
			final SQLiteDatabase readDb,
			final ChannelObj channelObj,
			final long[] channelIds,
			final String newText) {
		// The result is always enabled. vals[1] is whatever SqliteOperations.query returns,
		// possibly null, and the caller owns that cursor and must close it.
		final Result<Object[]> ret = new Result<Object[]>(new Object[3], true);
		final Object[] vals = ret.value;
		final int runCount = SyncState.getRunCount();
		final JoinQuery2 itemQuery = JoinQuery2.of(runCount, channelObj, channelIds);
		if (!TextUtils.isEmpty(newText)) {
			// Each % and _ in the text gets a backslash in front of it. In a regex replacement,
			// "\\\\%" yields a backslash and a %, so "50%_off" becomes "50\%\_off".
			final String pattern = newText.replaceAll("%", "\\\\%").replaceAll("_", "\\\\_");
			// The text is split on single spaces. "red car" gives an OR of LIKE '%red%' and LIKE
			// '%car%'. A leading or doubled space yields an empty keyword whose '%%' pattern
			// matches any non-null summary, and trailing spaces are dropped by split.
			final String[] keywords = pattern.split(" ");
			if (1 == keywords.length) {
				final String key = new StringBuilder("%").append(keywords[0]).append("%").toString();
				final String[] pf = itemQuery.tablePrefixes;
				itemQuery.whereDirty = true;
				itemQuery.whereClauses.add(QueryBuilder.likeClause(pf[0], "t0030_c0020", " LIKE ", key));
			} else {
				// At most 485 keywords become LIKE clauses, and any beyond that are ignored.
				final int maxKeywords = 485;
				final int vc = ((keywords.length <= maxKeywords) ? keywords.length : maxKeywords);
				final WhereClause[] summaryWheres = new WhereClause[vc];
				for (int i = 0; i < vc; ++i) {
					final String key = new StringBuilder("%").append(keywords[i]).append("%").toString();
					final String[] pf = itemQuery.tablePrefixes;
					summaryWheres[i] = QueryBuilder.likeClause(pf[0], "t0030_c0020", " LIKE ", key);
				}
				itemQuery.addWhere(WhereClause.or(summaryWheres));
			}
		}
		final SimpleDateFormat sf = DateUtils2.fileTimestampFormat;
		// This single instant is both the t0030_c00a0 cutoff and the value returned in vals[2]. It
		// is taken before the query runs.
		final Date oldDate = new Date();
		itemQuery.whereDirty = true;
		itemQuery.whereClauses.add(QueryBuilder.dateClause(itemQuery.tablePrefixes[0], "t0030_c00a0", " < ", oldDate));
		itemQuery.registerIdColumn();

		final Object[] sortOrders = PrefDefaults.PrefTable.sortItemsBy;
		final String[] keys1 = PreferenceStore.getKeyList(runCount, channelObj, sortOrders);
		final int sortBy = PreferenceStore.getInt((Integer)sortOrders[2], keys1);
		// Sort values other than 1 to 4 add no ordering here.
		switch (sortBy) {
			case 1:
				itemQuery.orderByTitle(" ASC");
				itemQuery.orderByText(" DESC");
				break;
			case 2:
				itemQuery.orderByTitle(" DESC");
				itemQuery.orderByText(" DESC");
				break;
			case 3:
				itemQuery.orderByText(" ASC");
				itemQuery.orderByTitle(" ASC");
				break;
			case 4:
				itemQuery.orderByText(" DESC");
				itemQuery.orderByTitle(" ASC");
				break;
		}

		vals[0] = itemQuery;
		vals[1] = SqliteOperations.query(readDb, itemQuery);
		vals[2] = Long.valueOf(oldDate.getTime());
		return ret;
	}

	/**
	 * Matches the same url, title and type-hash criteria as pass 0 of fetchChannelItems, but
	 * without the flags 4 filter. The result is enabled only when at least one id is found,
	 * otherwise its value is whatever the constructor set.
	 */
	public static Result<long[]> queryIdsExcluding(SQLiteDatabase readDb, String url, String xml, int hash, long blockId) {
		final Result<long[]> ret = new Result<long[]>(false);
		final JoinQuery2 pageQuery = new JoinQuery2(4);
		pageQuery.registerIdColumn();
		pageQuery.filterByText(url);
		if (xml == null) {
			pageQuery.filterTitleNotNull();
		} else {
			pageQuery.filterTitle(xml);
		}
		pageQuery.filterByType(hash);
		pageQuery.filterByIdAndText(" <> ", blockId);
		final long[] itemIds = SqliteOperations.queryIds(readDb, pageQuery);
		if (itemIds.length > 0) {
			ret.value = itemIds;
			ret.enabled = true;
		}
		return ret;
	}

	/**
	 *	Loads an item by id into itemObj; returns null when it cannot be found.
	 */
	public static ChannelItem loadItemById(
			final SQLiteDatabase pageDb,
			final long itemId,
			final ChannelItem itemObj) {
		{
			final JoinQuery2 itemQuery = new JoinQuery2(4);
			// With the plain projection, readItem leaves the subtitle, url and label already held
			// by itemObj untouched.
			itemQuery.setProjection(n_2.q(plainColumns));
			itemQuery.filterByIdAndText(" = ", itemId);
			final Cursor c0 = SqliteOperations.query(pageDb, itemQuery);
			// A null cursor or a missing row resets itemObj and sets 16777216, the same value
			// getStatusById returns for a missing row. The caller's object is therefore changed
			// even though null is returned.
			if (c0 == null) {
				itemObj.reset4();
				itemObj.setLayoutAndMode(16777216);
				AnalyticsLogger.logDebug("yVXR6Fd3Zj2fvftJWZcdNttE", "ItemObj", "queryObjById", "setStatus(PHYSICALLY_DELETED)");
				return null;
			} else {
				try {
					final boolean isRow = c0.moveToPosition(0);
					if (true == isRow) {
						readItem(c0, itemObj);
						return itemObj;
					} else {
						itemObj.reset4();
						itemObj.setLayoutAndMode(16777216);
						AnalyticsLogger.logDebug("wDezGUvenvNuZey3Z9R4YxWn", "ItemObj", "queryObjById", "setStatus(PHYSICALLY_DELETED)");
						return null;
					}
				} finally {
					c0.close();
				}
			}
		}
	}

	/**
	 *	Used to query an item's status through its id; 16777216 when it cannot be found.
	 */
	public static int getStatusById(long itemId, SQLiteDatabase readDb) {
		{
			final JoinQuery2 itemQuery = new JoinQuery2(4);
			// Only the flags column is projected, and its position is read back from
			// presetFlagsIndex.
			itemQuery.registerFlagsColumn();
			itemQuery.filterByIdAndText(" = ", itemId);
			final Cursor c0 = SqliteOperations.query(readDb, itemQuery);
			if (c0 == null) {
				AnalyticsLogger.logDebug("fSEETVsKFVQWXRh9gJfrDRmR", "ItemObj", "queryStatusById", "setStatus(PHYSICALLY_DELETED)");
				return 16777216;
			} else {
				try {
					final boolean isRow = c0.moveToPosition(0);
					if (true == isRow) {
						return c0.getInt(itemQuery.presetFlagsIndex);
					} else {
						AnalyticsLogger.logDebug("3GseUnbJMzCysjq24GhL2zev", "ItemObj", "queryStatusById", "setStatus(PHYSICALLY_DELETED)");
						return 16777216;
					}
				} finally {
					c0.close();
				}
			}
		}
	}

	/**
	 *	Items are populated. Optional extras are NOT populated.
	 *	ArrayList must be empty.
	 */
	public static void readItems(final Cursor cursor, final ArrayList toUse) {
		// Column positions are looked up once for all rows. Only the three t0030_p columns may be
		// absent, and every other column is read without a -1 check.
		final int i_id = cursor.getColumnIndex("_id");
		final int i_channelId = cursor.getColumnIndex("t0030_c0010");
			final int i_subtitle = cursor.getColumnIndex("t0030_p0010");
			final int i_url = cursor.getColumnIndex("t0030_p0020");
			final int i_labelText = cursor.getColumnIndex("t0030_p0030");
		final int i_secondaryUrl = cursor.getColumnIndex("t0030_c00f0");
		final int i_primaryUrl = cursor.getColumnIndex("t0030_c0070");
		final int i_rawValue = cursor.getColumnIndex("t0030_c0020");
		final int i_bodyUrl = cursor.getColumnIndex("t0030_c0030");
		final int i_fallbackUrl = cursor.getColumnIndex("t0030_c0038");
		final int i_author = cursor.getColumnIndex("t0030_c0040");
		final int i_imageUrl = cursor.getColumnIndex("t0030_c0050");
		final int i_sourceUrl = cursor.getColumnIndex("t0030_c0060");
		final int i_date = cursor.getColumnIndex("t0030_c0080");
		final int i_layout = cursor.getColumnIndex("t0030_c0090");
		final int i_updatedDate = cursor.getColumnIndex("t0030_c00a0");
		// toUse must start empty so that toUse.get(i) is the object for cursor row i after
		// acquireMany adds one object per row.
		final int cursorIndexes = cursor.getCount();
		// Both the ChannelItemPool class and its pool instance are locked around acquiring the
		// objects.
		synchronized (ChannelItemPool.class) {
			synchronized (ChannelItemPool.pool) {
				ChannelItemPool.pool.acquireMany(cursorIndexes, "gm5fYKaKQtuZSemYAX2qET8U", toUse);
			}
		}
		for (int i = 0; i < cursorIndexes; ++i) {
			final ChannelItem itemObj = (ChannelItem)toUse.get(i);
			try {
				{
					cursor.moveToPosition(i);
					itemObj.id = Long.valueOf(cursor.getLong(i_id));
					itemObj.channelId = Long.valueOf(cursor.getLong(i_channelId));
				}
				{
					if (-1 != i_subtitle) {
						itemObj.subtitle = cursor.getString(i_subtitle);
					}
					if (-1 != i_url) {
						itemObj.url = cursor.getString(i_url);
					}
					if (-1 != i_labelText) {
						itemObj.label = cursor.getString(i_labelText);
					}
				}
				{
					itemObj.setSecondaryUrl(cursor.getString(i_secondaryUrl));
					itemObj.setPrimaryUrl(cursor.getString(i_primaryUrl));
					itemObj.setRawValue(cursor.getString(i_rawValue));
				}
				{
					itemObj.bodyUrl = cursor.getString(i_bodyUrl);
					itemObj.fallbackUrl = cursor.getString(i_fallbackUrl);
					itemObj.author = cursor.getString(i_author);
					itemObj.imageUrl = cursor.getString(i_imageUrl);
					itemObj.sourceUrl = cursor.getString(i_sourceUrl);
					itemObj.date = new Date(cursor.getLong(i_date));
					itemObj.setLayoutAndMode(cursor.getInt(i_layout));
					itemObj.updatedDate = new Date(cursor.getLong(i_updatedDate));
					itemObj.extrasPending = true;
					itemObj.extras = null;
				}
			} catch (IllegalStateException e) {
				final String msg = AnalyticsLogger.describeException(e);
				final String logged = androidx.activity.i_2.i("95fyLyXUCpDFBBcXRaw5ECfU", "Database", "ChannelItemObj", msg,
						"error:", msg, ":95fyLyXUCpDFBBcXRaw5ECfU");
				final HashMap printTags = AppConstants.printTags;
				Log.e("t2.e",
						androidx.datastore.preferences.protobuf.h_2.i("t2.e", logged, "error:").append(AppConstants.stackTraceOf(e))
						.toString());
				// Release the item that failed and all items after it.
				for (int j = cursorIndexes - 1; j >= i; --j) {
					ChannelItemPool.release((ChannelItem)toUse.remove(j), "DwUzEmHJGspdQrPAnCJutYBf");
				}
				return;
			}
		}
	}

	/**
	 *	Reads the columns present in the cursor into itemObj.
	 */
	public static void readItem(final Cursor cursor, final ChannelItem itemObj) {
		{
			// _id and t0030_c0010 are required. For every other column that the cursor lacks, the
			// field keeps the value itemObj already had, which matters when the object is reused
			// from a pool.
			itemObj.id = Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
			itemObj.channelId = Long.valueOf(cursor.getLong(cursor.getColumnIndex("t0030_c0010")));
		}
		{
			final int i_subtitle = cursor.getColumnIndex("t0030_p0010");
			if (-1 != i_subtitle) {
				itemObj.subtitle = cursor.getString(i_subtitle);
			}
			final int i_url = cursor.getColumnIndex("t0030_p0020");
			if (-1 != i_url) {
				itemObj.url = cursor.getString(i_url);
			}
			final int i_labelText = cursor.getColumnIndex("t0030_p0030");
			if (-1 != i_labelText) {
				itemObj.label = cursor.getString(i_labelText);
			}
		}
		{
			final int i_primaryUrl = cursor.getColumnIndex("t0030_c0070");
			if (-1 != i_primaryUrl) {
				itemObj.setPrimaryUrl(cursor.getString(i_primaryUrl));
			}
			final int i_secondaryUrl = cursor.getColumnIndex("t0030_c00f0");
			if (-1 != i_secondaryUrl) {
				itemObj.setSecondaryUrl(cursor.getString(i_secondaryUrl));
			}
			final int i_rawValue = cursor.getColumnIndex("t0030_c0020");
			if (-1 != i_rawValue) {
				itemObj.setRawValue(cursor.getString(i_rawValue));
			}
		}
		{
			final int i_bodyUrl = cursor.getColumnIndex("t0030_c0030");
			if (-1 != i_bodyUrl) {
				itemObj.bodyUrl = cursor.getString(i_bodyUrl);
			}
			final int i_fallbackUrl = cursor.getColumnIndex("t0030_c0038");
			if (-1 != i_fallbackUrl) {
				itemObj.fallbackUrl = cursor.getString(i_fallbackUrl);
			}
			final int i_author = cursor.getColumnIndex("t0030_c0040");
			if (-1 != i_author) {
				itemObj.author = cursor.getString(i_author);
			}
			final int i_imageUrl = cursor.getColumnIndex("t0030_c0050");
			if (-1 != i_imageUrl) {
				itemObj.imageUrl = cursor.getString(i_imageUrl);
			}
			final int i_sourceUrl = cursor.getColumnIndex("t0030_c0060");
			if (-1 != i_sourceUrl) {
				itemObj.sourceUrl = cursor.getString(i_sourceUrl);
			}
			final int i_date = cursor.getColumnIndex("t0030_c0080");
			if (-1 != i_date) {
				itemObj.date = new Date(cursor.getLong(i_date));
			}
			final int i_layout = cursor.getColumnIndex("t0030_c0090");
			if (-1 != i_layout) {
				itemObj.setLayoutAndMode(cursor.getInt(i_layout));
			}
			final int i_updatedDate = cursor.getColumnIndex("t0030_c00a0");
			if (-1 != i_updatedDate) {
				itemObj.updatedDate = new Date(cursor.getLong(i_updatedDate));
			}
			itemObj.extrasPending = true;
			itemObj.extras = null;
		}
	}

	/**
	 *	Sets both status columns of the given items, in batches of 500.
	 */
	public static int updateStatusByIds(final SQLiteDatabase writeDb, final long[] itemIds, final int mode, final int status) {
		final SimpleDateFormat sf = DateUtils2.fileTimestampFormat;
		final Date now = new Date();
		int numUpdated = 0;
		{
			final JoinQuery2 itemQuery = new JoinQuery2(2);
			itemQuery.values.put("t0030_c0090", Integer.toString(mode));
			itemQuery.values.put("t0030_c00c0", Integer.toString(status));
			itemQuery.setDate(now);
			final int partitionSize = 500;
			if (partitionSize < itemIds.length) {
				final long[] ids = new long[partitionSize];
				int position = 0;
				for (; (position + partitionSize) < itemIds.length; position = (position + partitionSize)) {
					System.arraycopy(itemIds, position, ids, 0, partitionSize);
					itemQuery.clearWhere();
					itemQuery.filterByIds(ids);
					numUpdated += SqliteOperations.update(writeDb, itemQuery);
				}
				final int numRemainder = itemIds.length - position;
				final long[] remainder = new long[numRemainder];
				System.arraycopy(itemIds, position, remainder, 0, numRemainder);
				itemQuery.clearWhere();
				itemQuery.filterByIds(remainder);
			} else {
				itemQuery.filterByIds(itemIds);
			}
			numUpdated += SqliteOperations.update(writeDb, itemQuery);
		}
		return numUpdated;
	}

	/**
	 * Names table t0040 and builds TrackTable queries for it, using code 3 for deletes, 1 for
	 * inserts, 5 for selects and 2 for updates. The delete used by ItemDao comes from ExtrasStore.
	 */
	public static final class ItemTable extends ExtrasStore {

		@Override
		public final int valueType(int queryType, long valueL) {
			// Delegates entirely to BaseItem.ItemLayoutKinds.layoutFor with the same two
			// arguments.
			return BaseItem.ItemLayoutKinds.layoutFor(queryType, valueL);
		}

		@Override
		public final RecordQuery newDeleteQuery() {
			return new TrackTable(3);
		}

		@Override
		public final String getTableName() {
			return "t0040";
		}

		@Override
		public final RecordQuery newInsertQuery() {
			return new TrackTable(1);
		}

		@Override
		public final RecordQuery newSelectQuery() {
			return new TrackTable(5);
		}

		@Override
		public final RecordQuery newUpdateQuery() {
			return new TrackTable(2);
		}

		/**
		 * Builds a select query with entry id -1, type 256 and the starred label id as its link
		 * id.
		 */
		public final TrackTable newDefaultItem() {
			final TrackTable ret = (TrackTable)newSelectQuery();
			final Long channelId = StarredLabel.getStarredLabelId();
			ret.addWhereEntryId(-1L);
			ret.whereTypeEquals(256);
			ret.addWhereLinkId(channelId);
			return ret;
		}
	}
}
