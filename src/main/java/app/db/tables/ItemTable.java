/*
 * Reads and writes rows of the t0010 SQLite table as ChannelObj and ArticleItem objects. Queries
 * build a QuerySpec, run it through SqliteOperations and turn the cursor into ChannelObj instances
 * taken from LabelChannelPool, either one row at a time with readItem or in bulk with readItems.
 * Bulk reads take objects from the pool while holding locks on both the pool class and its
 * instance. Writes map an ArticleItem to ContentValues with toContentValues. saveItems looks up
 * each item by its t0010_c0010 value, sends new items to insertItems and known ones to
 * updateItems, and merges their Result lists. The sort direction of every list query comes from
 * PreferenceStore.ChannelSettings.getSortChannelsBy.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.datastore.preferences.protobuf.n_2;

import com.daldebex.mobile.android.beeReader.AppHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.channel3.ArticleItem;
import app.channel3.BaseChannelItem;
import app.channel3.ChannelObj;
import app.channel3.ChannelObject;
import app.channel3.Result;
import app.channel3.SpecialIds;
import app.util.AppConstants;
import app.database.QueryBuilder;
import app.database.QuerySpec;
import app.database.SqliteOperations;
import app.database.WhereClause;
import app.prefs.PreferenceStore;
import app.prefs.PreferenceStore.SyncState;
import pool.LabelChannelPool;

/**
 * Data access support for Item table.
 **/
public final class ItemTable {
	// INTERNAL CLASSES
	public final static class ItemRowMapper implements RowMapper {
		/**
		 * Column positions are found once in the constructor, so readRow does no name lookups per
		 * row; each one is -1 when the cursor has no such column.
		 */
		public final int idIndex;
		public final int codeIndex;
		public final int nameIndex;
		public final int titleIndex;
		public final int descIndex;
		public final int statusIndex;
		public final int createdIndex;
		public final int updatedIndex;
		public final int noteIndex;
		public final int tagIndex;
		public final int startIndex;
		public final int endIndex;
		public final int priorityIndex;
		public final int scoreIndex;
		public final int orderIndex;
		public final int countIndex;
		public final int kindIndex;
		public final int refNameIndex;

		/**
		 * Looks up every column this mapper reads on the given cursor, since positions depend on
		 * that cursor's projection. t0050_c0010 is the only column read from outside the t0010
		 * prefix.
		 */
		public ItemRowMapper(final Cursor cursor) {
			kindIndex = cursor.getColumnIndex("t0010_c5030");
			refNameIndex = cursor.getColumnIndex("t0050_c0010");
			idIndex = cursor.getColumnIndex("_id");
			codeIndex = cursor.getColumnIndex("t0010_c0010");
			nameIndex = cursor.getColumnIndex("t0010_c0020");
			titleIndex = cursor.getColumnIndex("t0010_c0030");
			descIndex = cursor.getColumnIndex("t0010_c0040");
			statusIndex = cursor.getColumnIndex("t0010_c0050");
			createdIndex = cursor.getColumnIndex("t0010_c0060");
			updatedIndex = cursor.getColumnIndex("t0010_c0070");
			noteIndex = cursor.getColumnIndex("t0010_c0080");
			tagIndex = cursor.getColumnIndex("t0010_c00c0");
			startIndex = cursor.getColumnIndex("t0010_c00d0");
			endIndex = cursor.getColumnIndex("t0010_c00e0");
			priorityIndex = cursor.getColumnIndex("t0010_c00f0");
			scoreIndex = cursor.getColumnIndex("t0010_c0210");
			orderIndex = cursor.getColumnIndex("t0010_c0240");
			countIndex = cursor.getColumnIndex("t0010_c5010");
		}

		/**
		 * {@inheritDoc}
		 **/
		@Override
		public final ChannelObj readRow(final Cursor cursor, final ChannelObj item) {
			// local variables
			int iIndex;

			// Channel type
			if (-1 != kindIndex && 1 == cursor.getInt(kindIndex)) {
				// A row counts as a label only when t0010_c5030 is present and equals 1. If the
				// cursor lacks that column (kindIndex -1), every row takes the else branch as type
				// 32.
				item.channelType = 1;
				// Label rows take subtitle2 from the t0050 column and put c0040 into category and
				// c0030 into labelName; channel rows store those same two columns in label and
				// itemTitle.
				item.subtitle2 = cursor.getString(refNameIndex);
				item.category = cursor.getString(descIndex);
				item.labelName = cursor.getString(titleIndex);
			} else {
				item.channelType = 32;
				item.itemTitle = cursor.getString(titleIndex);
				item.label = cursor.getString(descIndex);
				// subtitle2 holds the label kind on label rows, so t0010_c0060 is kept for channels
				item.subtitle2 = cursor.getString(createdIndex);
			}
			// Persisted fields
			item.id = cursor.getLong(idIndex);
			// The columns below are read the same way for both kinds of row; the passed-in object
			// is overwritten in place and returned.
			item.subtitle = cursor.getString(codeIndex);
			item.tag = cursor.getString(nameIndex);
			item.icon = cursor.getString(statusIndex);
			item.url = cursor.getString(updatedIndex);
			item.description = cursor.getString(noteIndex);
			item.name = cursor.getString(tagIndex);
			// A NULL timestamp becomes a null Date; otherwise the stored long is taken as
			// milliseconds for java.util.Date, so 0 would give the epoch.
			if (true == cursor.isNull(startIndex)) {
				item.createdAt = null;
			} else {
				item.createdAt = new Date(cursor.getLong(startIndex));
			}
			if (true == cursor.isNull(endIndex)) {
				item.date = null;
			} else {
				item.date = new Date(cursor.getLong(endIndex));
			}
			iIndex = priorityIndex;
			// Unlike readItem and readItems, a NULL in t0010_c00f0 becomes level 0 here instead of
			// being read with getInt.
			item.level = (true == cursor.isNull(iIndex) ? 0 : cursor.getInt(iIndex));
			// slot and count come from t0010_c0210 and t0010_c0240. t0010_c0220 and t0010_c0230,
			// which readItems maps to priority and updatedAt, are not read by this mapper.
			item.slot = cursor.getInt(scoreIndex);
			item.count = cursor.getInt(orderIndex);
			// Counts
			item.itemCount = cursor.getInt(countIndex);
			// blobStale is raised and data cleared, so an object used before carries nothing from
			// its earlier row into this one.
			item.blobStale = true;
			item.data = null;
			return item;
		}
	}

	/**
	 * Row mapper for cursors that carry the channel type in t0010_c5050. Type 256 rows hold
	 * several ids and a pair of t0050 strings; other rows hold just an id and a title.
	 */
	public final static class SplitItemRowMapper implements RowMapper {
		public final int idIndex;
		public final int titleIndex;
		public final int typeIndex;
		public final int dateIndex;
		public final int flagIndex;
		public final int countIndex;
		public final int firstIdIndex;
		public final int secondIdIndex;
		public final int refNameIndex;
		public final int refCodeIndex;

		/**
		 * Positions are read once per cursor; t0010_c5040, t0010_c5020 and the t0050 columns are
		 * used only on type 256 rows.
		 */
		public SplitItemRowMapper(final Cursor cursor) {
			typeIndex = cursor.getColumnIndex("t0010_c5050");
			firstIdIndex = cursor.getColumnIndex("t0010_c5040");
			secondIdIndex = cursor.getColumnIndex("t0010_c5020");
			refNameIndex = cursor.getColumnIndex("t0050_c0020");
			refCodeIndex = cursor.getColumnIndex("t0050_c0030");
			idIndex = cursor.getColumnIndex("_id");
			titleIndex = cursor.getColumnIndex("t0010_c0030");
			dateIndex = cursor.getColumnIndex("t0010_c00e0");
			flagIndex = cursor.getColumnIndex("t0010_c00f0");
			countIndex = cursor.getColumnIndex("t0010_c5010");
		}

		/**
		 * {@inheritDoc}
		 **/
		@Override
		public final ChannelObj readRow(final Cursor cursor, final ChannelObj item) {
			// Channel type
			int iIndex;
			int channelType;

			iIndex = typeIndex;
			// The type is stored on the item before branching, so any value other than 256 is
			// handled as a plain row.
			channelType = item.channelType = cursor.getInt(iIndex);
			// Persisted fields
			iIndex = idIndex;
			if (256 == channelType) {
				// composite rows carry a comma-separated id list in the _id column
				Long compositeId0 = Long.valueOf(cursor.getLong(firstIdIndex));
				Long compositeId1 = Long.valueOf(cursor.getLong(secondIdIndex));
				String compositeIdStr = cursor.getString(iIndex);
				// Each comma-separated part must parse as a long, or Long.parseLong throws
				// NumberFormatException. For example "12,40" gives channelIds [12, 40], while "12,
				// 40" fails on the leading space.
				String[] splitId = compositeIdStr.split(",");
				Long[] splitIds = new Long[splitId.length];
				for (int i = 0, iSize = splitIds.length; i < iSize; ++i) {
					splitIds[i] = Long.parseLong(splitId[i]);
				}
				// The item id is the t0010_c5040 value, not anything from _id, and publisherIds
				// pairs it with t0010_c5020.
				item.id = compositeId0;
				item.publisherIds = new Long[] { compositeId0, compositeId1 };
				item.channelIds = splitIds;
				item.category = cursor.getString(refNameIndex);
				item.labelName = cursor.getString(refCodeIndex);
			} else {
				item.id = cursor.getLong(iIndex);
				item.itemTitle = cursor.getString(titleIndex);
			}
			iIndex = dateIndex;
			if (true == cursor.isNull(iIndex)) {
				item.date = null;
			} else {
				item.date = new Date(cursor.getLong(iIndex));
			}
			// level is read with getInt directly here, without the NULL-to-0 step that
			// ItemRowMapper uses.
			item.level = cursor.getInt(flagIndex);
			item.itemCount = cursor.getInt(countIndex);
			return item;
		}
	}

	// CONSTANTS
	/**
	 * Mapping from column name to column alias.
	 **/
	public final static HashMap columnNames = new HashMap();

	/**
	 * Single shared ItemTableConfig, created when the class is loaded.
	 */
	public final static ItemTableConfig config = new ItemTableConfig();

	// STATIC INITIALIZATION
	static {
		// Each column maps to its own name. This map is what queryAll, findById and findByCode
		// pass to n_2.q for their projection, so columns such as t0010_c0090 or t0010_c0250, which
		// toContentValues writes, are not among them.
		columnNames.put("_id", "_id");
		columnNames.put("t0010_c0010", "t0010_c0010");
		columnNames.put("t0010_c0020", "t0010_c0020");
		columnNames.put("t0010_c0030", "t0010_c0030");
		columnNames.put("t0010_c0040", "t0010_c0040");
		columnNames.put("t0010_c0050", "t0010_c0050");
		columnNames.put("t0010_c0060", "t0010_c0060");
		columnNames.put("t0010_c0070", "t0010_c0070");
		columnNames.put("t0010_c0080", "t0010_c0080");
		columnNames.put("t0010_c00c0", "t0010_c00c0");
		columnNames.put("t0010_c00d0", "t0010_c00d0");
		columnNames.put("t0010_c00e0", "t0010_c00e0");
		columnNames.put("t0010_c00f0", "t0010_c00f0");
		columnNames.put("t0010_c0210", "t0010_c0210");
		columnNames.put("t0010_c0220", "t0010_c0220");
		columnNames.put("t0010_c0230", "t0010_c0230");
		columnNames.put("t0010_c0240", "t0010_c0240");
		// Mapping from column name to table-prefixed column name.
		final HashMap columnNamesWithPrefix = new HashMap();
		columnNamesWithPrefix.put("_id", "t0010._id");
		columnNamesWithPrefix.put("t0010_c0010", "t0010.t0010_c0010");
		columnNamesWithPrefix.put("t0010_c0020", "t0010.t0010_c0020");
		columnNamesWithPrefix.put("t0010_c0030", "t0010.t0010_c0030");
		columnNamesWithPrefix.put("t0010_c0040", "t0010.t0010_c0040");
		columnNamesWithPrefix.put("t0010_c0050", "t0010.t0010_c0050");
		columnNamesWithPrefix.put("t0010_c0060", "t0010.t0010_c0060");
		columnNamesWithPrefix.put("t0010_c0070", "t0010.t0010_c0070");
		columnNamesWithPrefix.put("t0010_c0080", "t0010.t0010_c0080");
		columnNamesWithPrefix.put("t0010_c00c0", "t0010.t0010_c00c0");
		columnNamesWithPrefix.put("t0010_c00d0", "t0010.t0010_c00d0");
		columnNamesWithPrefix.put("t0010_c00e0", "t0010.t0010_c00e0");
		columnNamesWithPrefix.put("t0010_c00f0", "t0010.t0010_c00f0");
		columnNamesWithPrefix.put("t0010_c0210", "t0010.t0010_c0210");
		columnNamesWithPrefix.put("t0010_c0220", "t0010.t0010_c0220");
		columnNamesWithPrefix.put("t0010_c0230", "t0010.t0010_c0230");
		columnNamesWithPrefix.put("t0010_c0240", "t0010.t0010_c0240");
	}

	// PUBLIC FUNCTIONS
	/**
	 * @return A cursor over all selected records in this table.
	 **/
	public static Cursor queryByKey(final SQLiteDatabase database, final String key, final boolean status) {
		// local variables
		QuerySpec spec;
		String order;

		// With a run count of exactly 2 the query uses spec 518, filtered by key and status only.
		// Any other count uses spec 519, which also filters on the show-items-marked-as setting
		// under filter key 7.
		if (2 == SyncState.getRunCount()) {
			final HashMap filter = new HashMap(2);

			filter.put(2, key);
			filter.put(3, status);
			spec = new QuerySpec(518, filter);
		} else {
			final int channelType = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext));

			final HashMap filter = new HashMap(3);

			filter.put(2, key);
			filter.put(3, status);
			filter.put(7, channelType);
			spec = new QuerySpec(519, filter);
		}
		// A sort setting of 1 gives ascending order and any other value descending. The returned
		// cursor is left open for the caller to close.
		order = (1 == PreferenceStore.ChannelSettings.getSortChannelsBy() ? " ASC" : " DESC");
		spec.addSortOrder(order);
		return SqliteOperations.query(database, spec);
	}

	/**
	 * Return all selected records in this table.
	 **/
	public static ArrayList queryAll(final SQLiteDatabase database) {
		// local variables
		String order;
		QuerySpec spec;
		Cursor cursor;
		ArrayList list;

		spec = new QuerySpec();
		// The projection is the column map above, and addC0220Selection is applied with argument
		// 1.
		spec.setProjection(n_2.q(ItemTable.columnNames));
		spec.addC0220Selection(1);
		order = (1 == PreferenceStore.ChannelSettings.getSortChannelsBy() ? " ASC" : " DESC");
		spec.addSortOrder(order);
		cursor = SqliteOperations.query(database, spec);
		// A null cursor and an empty one both yield an empty list, never null.
		if (null == cursor) {
			return new ArrayList(0);
		}
		try {
			// moveToPosition(0) only tests for a first row here; readItems then walks every
			// position itself. The finally block closes the cursor even if reading throws.
			if (true == cursor.moveToPosition(0)) {
				list = ItemTable.readItems(cursor);
			} else {
				list = new ArrayList(0);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Return all selected records with given link id in this table.
	 **/
	public static ArrayList queryByLinkId(final SQLiteDatabase database, final ChannelObject link) {
		// local variables
		String order;
		QuerySpec spec;
		Cursor cursor;
		ArrayList list;

		// Unlike queryAll, the projection comes from buildProjection with no extra columns, and
		// rows are also narrowed by addIdCastSelection on the link's id.
		spec = new QuerySpec(5, null);
		spec.setProjection(spec.buildProjection(new String[0]));
		spec.addC0220Selection(1);
		spec.addIdCastSelection(link.getId());
		order = (1 == PreferenceStore.ChannelSettings.getSortChannelsBy() ? " ASC" : " DESC");
		spec.addSortOrder(order);
		cursor = SqliteOperations.query(database, spec);
		if (null == cursor) {
			return new ArrayList(0);
		}
		try {
			if (true == cursor.moveToPosition(0)) {
				list = ItemTable.readItems(cursor);
			} else {
				list = new ArrayList(0);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Return the record with the given id, or null.
	 **/
	public static ChannelObj findById(final long objectId, final SQLiteDatabase database) {
		// local variables
		QuerySpec spec;
		Cursor cursor;
		ChannelObj item;

		item = null;
		// Spec 4 with an id equality selection. Only the first row is read, so a missing id or a
		// null cursor returns null; a found row comes back as a pooled object from readItem.
		spec = new QuerySpec(4, null);
		spec.setProjection(n_2.q(ItemTable.columnNames));
		spec.addIdSelection(" = ", objectId);
		cursor = SqliteOperations.query(database, spec);
		if (null != cursor) {
			try {
				if (true == cursor.moveToPosition(0)) {
					item = ItemTable.readItem(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return item;
	}

	/**
	 * Return the record with the given code, or null.
	 **/
	public static ChannelObj findByCode(final SQLiteDatabase database, final String code) {
		// local variables
		QuerySpec spec;
		Cursor cursor;
		ChannelObj item;

		item = null;
		spec = new QuerySpec(4, null);
		spec.setProjection(n_2.q(ItemTable.columnNames));
		// The condition is appended straight to whereClauses on the first table prefix, with
		// whereDirty set, and compares t0010_c0010 to the code with " = ". When several rows share
		// the code, only the first row returned is read.
		spec.whereDirty = true;
		spec.whereClauses.add(QueryBuilder.likeClause(spec.tablePrefixes[0], "t0010_c0010", " = ", code));
		cursor = SqliteOperations.query(database, spec);
		if (null != cursor) {
			try {
				if (true == cursor.moveToPosition(0)) {
					item = ItemTable.readItem(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return item;
	}

	/**
	 * Insert the given items into this table. Failed items are listed first, inserted items second.
	 **/
	public static Result insertItems(final SQLiteDatabase database, final ArrayList items) {
		// local variables
		boolean success;
		Date date;
		Result results;
		QuerySpec spec;
		SimpleDateFormat dateFormatter;
		List[] triplet;
		List successes;
		List failures;
		ArticleItem item;
		int iSize;
		int iIndex;
		long lResult;
		int channelType;
		HashMap logLevels;
		final ArrayList items2;
		items2 = items;

		success = true;
		results = new Result(new List[] { new ArrayList(0), new ArrayList(0) }, success);
		// An empty list returns at once with enabled false and both lists empty, so callers see an
		// empty batch as unsuccessful.
		if (0 < items2.size()) {
			// The show-items-marked-as preference is read once per batch and applied to every item
			// through setStatus below, replacing whatever status the item carried.
			channelType = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(2, ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext));
			dateFormatter = DateUtils2.fileTimestampFormat;
			// One timestamp is shared by the whole batch: it is stamped on the spec for each row
			// and set as each inserted item's updated date.
			date = new Date();
			triplet = (List[]) results.value;
			failures = triplet[0];
			successes = triplet[1];
			spec = new QuerySpec(1, null);
			// Items are walked from the last index down to 0, so both result lists come out
			// reversed: for [A, B, C] that all succeed, successes is [C, B, A].
			for (iSize = items2.size(); iSize > 0;) {
				iIndex = iSize - 1;
				item = (ArticleItem) items2.get(iIndex);
				item.setStatus(channelType);
				spec.values = ItemTable.toContentValues(item);
				spec.putSyncDate(date);
				lResult = SqliteOperations.insert(database, spec);
				// A negative row id counts as a failure: the item goes to failures and enabled
				// turns false, but the loop goes on with the remaining items.
				if (0 > lResult) {
					AnalyticsLogger.logWarn("ZYJXMBKWYJD7mk6cL5BzvM45", "Database", "t0010",
							"t0010:error in inserting row");
					logLevels = AppConstants.logLevels;
					Log.w("t2.d", "print:t0010:error in inserting row:ZYJXMBKWYJD7mk6cL5BzvM45");
					failures.add(item);
					results.enabled = false;
				} else {
					// On success the item receives the new row id and the batch date before it is
					// listed.
					item.setObjectId(lResult);
					item.setUpdatedDate(date);
					successes.add(item);
				}
				iSize = iIndex;
			}
			return results;
		}
		results.enabled = false;
		return results;
	}

	/**
	 * Update the given items by id. Failed items are listed first, updated items second.
	 **/
	public static Result updateItems(final SQLiteDatabase database, final ArrayList items) {
		// local variables
		boolean success;
		Date date;
		Result results;
		List[] triplet;
		List successes;
		List failures;
		SimpleDateFormat dateFormatter;
		QuerySpec spec;
		ArticleItem item;
		ArrayList items2;
		HashMap logLevels;

		items2 = items;
		success = true;
		results = new Result(new List[] { new ArrayList(0), new ArrayList(0) }, success);
		// An empty list gives enabled false with both lists empty, as in insertItems.
		if (0 >= items2.size()) {
			results.enabled = false;
		} else {
			triplet = (List[]) results.value;
			failures = triplet[0];
			successes = triplet[1];
			dateFormatter = DateUtils2.fileTimestampFormat;
			date = new Date();
			spec = new QuerySpec(2, null);
			// Items keep their input order here, unlike in insertItems; the one spec is reused,
			// and its values and where clause are rebuilt for each item.
			for (final Iterator i = items2.iterator(); i.hasNext();) {
				item = (ArticleItem) i.next();
				spec.values = ItemTable.toContentValues(item);
				spec.putSyncDate(date);
				// Clearing first leaves only this item's id condition on the reused spec.
				spec.clearWhere();
				spec.addIdSelection(" = ", item.getId());
				// Zero or fewer affected rows is a failure, so an item whose id has no row lands
				// in failures and sets enabled false; the loop still continues.
				if (0 >= SqliteOperations.update(database, spec)) {
					AnalyticsLogger.logWarn("DkGsb2yFBrq7nJyWqBzd6mMB", "Database", "t0010",
							"t0010:error in updating row");
					logLevels = AppConstants.logLevels;
					Log.w("t2.d", "print:t0010:error in updating row:DkGsb2yFBrq7nJyWqBzd6mMB");
					failures.add(item);
					results.enabled = false;
				} else {
					item.setUpdatedDate(date);
					successes.add(item);
				}
			}
		}
		return results;
	}

	/**
	 * Insert the given items whose code is not yet stored and update the others. Failed items are listed
	 * first, inserted items second and updated items third.
	 **/
	public static Result<List<ArticleItem>[]> saveItems(final SQLiteDatabase database, final SQLiteDatabase database2,
			final List<? extends ArticleItem> items) {
		// local variables
		boolean success;
		Result insertResult;
		Result updateResult;
		Result results;
		List items2;
		List[] triplet;
		List[] insertTriplet;
		List[] updateTriplet;
		List successes;
		List failures;
		ArrayList updates;
		ArrayList inserts;
		ArticleItem item;
		BaseChannelItem existingItem;

		success = true;
		// enabled starts true and turns false on empty input or when either sub-batch reports a
		// failure.
		results = new Result(new List[] { new ArrayList(0), new ArrayList(0), new ArrayList(0) }, success);
		if (0 >= items.size()) {
			results.enabled = false;
		} else {
			triplet = (List[]) results.value;
			failures = triplet[0];
			successes = triplet[1];
			items2 = items;
			inserts = new ArrayList();
			updates = new ArrayList();
			// All lookups run on database before any write goes to database2. So two items with
			// the same code, if that code is not yet stored, both land in inserts.
			for (Iterator i = items2.iterator(); i.hasNext();) {
				item = (ArticleItem) i.next();
				// The lookup key is getAuthor, which is the value toContentValues writes to
				// t0010_c0010, the column findByCode matches.
				existingItem = ItemTable.findByCode(database, item.getAuthor());
				if (existingItem == null) {
					inserts.add(item);
				} else {
					// Copying the stored row's id onto the item lets updateItems select that row
					// by id.
					item.setObjectId(existingItem.id);
					updates.add(item);
				}
			}
			if (0 < inserts.size()) {
				insertResult = ItemTable.insertItems(database2, inserts);
				// A sub-batch's failures are merged only when it reports enabled false, which is
				// also the only case in which it records any; its successes are merged either way.
				if (!insertResult.enabled) {
					results.enabled = false;
					insertTriplet = (List[]) insertResult.value;
					failures.addAll(insertTriplet[0]);
				}
				insertTriplet = (List[]) insertResult.value;
				successes.addAll(insertTriplet[1]);
			}
			if (0 < updates.size()) {
				updateResult = ItemTable.updateItems(database2, updates);
				if (!updateResult.enabled) {
					results.enabled = false;
					updateTriplet = (List[]) updateResult.value;
					failures.addAll(updateTriplet[0]);
				}
				updateTriplet = (List[]) updateResult.value;
				// Updated items go to list 2, so list 1 holds only inserted items, in the reversed
				// order insertItems produces.
				triplet[2].addAll(updateTriplet[1]);
			}
		}
		return results;
	}

	/**
	 * Update the status field of one record, or of all records in this table. Return true if all records
	 * were targeted or exactly one record was updated.
	 **/
	public static boolean updateStatus(final SQLiteDatabase database, final Long id, final int status) {
		// local variables
		boolean success;
		Date date;
		SimpleDateFormat dateFormatter;
		QuerySpec spec;
		int iValue;

		dateFormatter = DateUtils2.fileTimestampFormat;
		date = new Date();
		spec = new QuerySpec(2, null);
		// The status is stored as its decimal string in t0010_c0240, the column the readers load
		// into count.
		spec.values.put("t0010_c0240", Integer.toString(status));
		spec.putSyncDate(date);
		// With ZERO_ID (all channels) no where clause is added, so every row in the table is updated.
		if (!SpecialIds.ZERO_ID.equals(id)) {
			spec.addIdSelection(" = ", id);
		}
		iValue = SqliteOperations.update(database, spec);
		// For a normal id, success needs exactly one affected row: 0 rows (no such id) or more
		// than 1 both give false. The all-rows case returns true whatever the count.
		success = (true == SpecialIds.ZERO_ID.equals(id)) || (1 == iValue);
		return success;
	}

	/**
	 * Update the fields named by the given column names for every given item. Return true if the list
	 * was not empty and no update failed.
	 **/
	public static boolean updateFields(final SQLiteDatabase database, final List list,
			final String[] fields) {
		// local variables
		boolean success;
		int iSize;
		int jSize;
		int jIndex;
		Date date;
		SimpleDateFormat dateFormatter;
		QuerySpec spec;
		WhereClause clause;
		List list2;
		ArticleItem item;
		String name;
		int iValue;
		HashMap logLevels;

		// An empty list returns false without touching the database.
		iSize = list.size();
		success = false;
		if (0 >= iSize) {
			return success;
		}
		dateFormatter = DateUtils2.fileTimestampFormat;
		date = new Date();
		spec = new QuerySpec(2, null);
		// One where clause is built with the placeholder UNSET_ID and reused; each pass swaps its
		// selectionArgs for the current item's id before updating.
		clause = QueryBuilder.longClause(SpecialIds.UNSET_ID, spec.tablePrefixes[0], "_id", " = ");
		spec.addWhere(clause);
		list2 = list;
		for (final Iterator i = list2.iterator(); i.hasNext();) {
			item = (ArticleItem) i.next();
			// Only six names are recognised, and any other entry in fields is skipped without
			// error. For fields {"t0010_c0030"}, each row gets the item's title plus the sync
			// date.
			for (jIndex = 0, jSize = fields.length; jIndex < jSize; ++jIndex) {
				name = fields[jIndex];
				if (true == "t0010_c0020".equals(name)) {
					spec.values.put("t0010_c0020", item.getLink());
				} else if (true == "t0010_c0050".equals(name)) {
					spec.values.put("t0010_c0050", item.getSummary());
				} else if (true == "t0010_c0220".equals(name)) {
					iValue = item.getPriority();
					spec.values.put("t0010_c0220", Integer.toString(iValue));
				} else if (true == "t0010_c0030".equals(name)) {
					spec.values.put("t0010_c0030", item.getTitle());
				} else if (true == "t0010_c0010".equals(name)) {
					spec.values.put("t0010_c0010", item.getAuthor());
				} else if (true == "t0010_c0200".equals(name)) {
					spec.values.put("t0010_c0200", Integer.toString(item.getReadCount()));
				}
			}
			spec.putSyncDate(date);
			clause.selectionArgs = QueryBuilder.singletonLong(item.getId());
			iValue = SqliteOperations.update(database, spec);
			// Only a negative result stops the loop and returns false. A count of 0, such as an id
			// with no row, still counts as success, and the item gets the new date.
			if (0 > iValue) {
				AnalyticsLogger.logWarn("9cTJY5zUSN82x3dkRmtGt9R3", "Database", "t0010",
						"t0010:error in updating row");
				logLevels = AppConstants.logLevels;
				Log.w("t2.d", "print:t0010:error in updating row:9cTJY5zUSN82x3dkRmtGt9R3");
				success = false;
				break;
			}
			// success ends true only if the last processed item updated without error; earlier
			// items keep their new dates even when a later one fails.
			success = true;
			item.setUpdatedDate(date);
		}
		return success;
	}

	// PUBLIC HELPER FUNCTIONS
	/**
	 * Create a item from the columns referenced by the cursor.
	 **/
	public static ChannelObj readItem(final Cursor cursor) {
		// local variables
		int iIndex;
		ChannelObj item;

		// Reads the cursor's current row, so the caller must position it first; column positions
		// are looked up by name on every call.
		item = LabelChannelPool.acquire("6jKhBxgnZFbDbevBHgsnsncB");
		item.id = cursor.getLong(cursor.getColumnIndex("_id"));
		item.subtitle = cursor.getString(cursor.getColumnIndex("t0010_c0010"));
		item.tag = cursor.getString(cursor.getColumnIndex("t0010_c0020"));
		item.itemTitle = cursor.getString(cursor.getColumnIndex("t0010_c0030"));
		item.label = cursor.getString(cursor.getColumnIndex("t0010_c0040"));
		item.icon = cursor.getString(cursor.getColumnIndex("t0010_c0050"));
		item.subtitle2 = cursor.getString(cursor.getColumnIndex("t0010_c0060"));
		item.url = cursor.getString(cursor.getColumnIndex("t0010_c0070"));
		item.description = cursor.getString(cursor.getColumnIndex("t0010_c0080"));
		item.name = cursor.getString(cursor.getColumnIndex("t0010_c00c0"));
		iIndex = cursor.getColumnIndex("t0010_c00d0");
		if (true == cursor.isNull(iIndex)) {
			item.createdAt = null;
		} else {
			item.createdAt = new Date(cursor.getLong(iIndex));
		}
		iIndex = cursor.getColumnIndex("t0010_c00e0");
		if (true == cursor.isNull(iIndex)) {
			item.date = null;
		} else {
			item.date = new Date(cursor.getLong(iIndex));
		}
		iIndex = cursor.getColumnIndex("t0010_c00f0");
		item.level = cursor.getInt(iIndex);
		item.slot = cursor.getInt(cursor.getColumnIndex("t0010_c0210"));
		// Unlike ItemRowMapper, this reads t0010_c0220 into priority and t0010_c0230 into
		// updatedAt, and it takes level from getInt with no NULL check.
		item.priority = cursor.getInt(cursor.getColumnIndex("t0010_c0220"));
		item.updatedAt = new Date(cursor.getLong(cursor.getColumnIndex("t0010_c0230")));
		item.count = cursor.getInt(cursor.getColumnIndex("t0010_c0240"));
		// As in the mappers, blobStale is set and data cleared on the pooled object.
		item.blobStale = true;
		item.data = null;
		return item;
	}

	/**
	 * Create items of joined rows from the columns referenced by the cursor.
	 **/
	public static ArrayList readJoinedItems(final Cursor cursor) {
		// local variables
		ArrayList list;
		ChannelObj item;
		int iIndex;
		int jIndex;
		int kIndex;
		int lIndex;
		int iSize;

		// Reads only the type, t0050_c0010, id and c0030 columns; every other field of the pooled
		// objects is left as the pool hands it over.
		iIndex = cursor.getColumnIndex("t0010_c5030");
		jIndex = cursor.getColumnIndex("t0050_c0010");
		kIndex = cursor.getColumnIndex("_id");
		lIndex = cursor.getColumnIndex("t0010_c0030");
		iSize = cursor.getCount();
		list = new ArrayList(iSize);
		// Both the class monitor and the pool instance are held while acquireMany adds iSize
		// objects to list, which list.get(i) below relies on.
		synchronized (LabelChannelPool.class) {
			synchronized (LabelChannelPool.pool) {
				LabelChannelPool.pool.acquireMany(iSize, "BxVAUMBLeasLdCkjceGUrHnT", list);
			}
		}
		for (int i = 0; i < iSize; ++i) {
			cursor.moveToPosition(i);
			item = (ChannelObj) list.get(i);
			// Type 1 rows keep c0030 as labelName and the t0050 value as subtitle2; every other
			// value is stored as type 32 with c0030 as itemTitle. Here the type column is read
			// without a -1 check.
			if (1 == cursor.getInt(iIndex)) {
				item.channelType = 1;
				item.subtitle2 = cursor.getString(jIndex);
				item.labelName = cursor.getString(lIndex);
			} else {
				item.channelType = 32;
				item.itemTitle = cursor.getString(lIndex);
			}
			item.id = cursor.getLong(kIndex);
			item.blobStale = true;
			item.data = null;
		}
		return list;
	}

	/**
	 * Turns every row of the cursor into a pooled ChannelObj. Column positions are resolved once,
	 * then the code moves to each position from 0 to getCount()-1, so the cursor's starting
	 * position does not matter; an empty cursor gives an empty list.
	 */
	public static ArrayList readItems(final Cursor cursor) {
		// local variables
		int idIndex;
		int codeIndex;
		int nameIndex;
		int titleIndex;
		int descIndex;
		int statusIndex;
		int createdIndex;
		int updatedIndex;
		int noteIndex;
		int tagIndex;
		int flagIndex;
		int startIndex;
		int endIndex;
		int scoreIndex;
		int orderIndex;
		int modeIndex;
		int dateIndex;
		int iSize;
		ArrayList list;
		ChannelObj item;
		int iIndex;

		idIndex = cursor.getColumnIndex("_id");
		codeIndex = cursor.getColumnIndex("t0010_c0010");
		nameIndex = cursor.getColumnIndex("t0010_c0020");
		titleIndex = cursor.getColumnIndex("t0010_c0030");
		descIndex = cursor.getColumnIndex("t0010_c0040");
		statusIndex = cursor.getColumnIndex("t0010_c0050");
		createdIndex = cursor.getColumnIndex("t0010_c0060");
		updatedIndex = cursor.getColumnIndex("t0010_c0070");
		noteIndex = cursor.getColumnIndex("t0010_c0080");
		tagIndex = cursor.getColumnIndex("t0010_c00c0");
		startIndex = cursor.getColumnIndex("t0010_c00d0");
		endIndex = cursor.getColumnIndex("t0010_c00e0");
		flagIndex = cursor.getColumnIndex("t0010_c00f0");
		scoreIndex = cursor.getColumnIndex("t0010_c0210");
		modeIndex = cursor.getColumnIndex("t0010_c0220");
		dateIndex = cursor.getColumnIndex("t0010_c0230");
		orderIndex = cursor.getColumnIndex("t0010_c0240");
		iSize = cursor.getCount();
		list = new ArrayList(iSize);
		// Same double lock as readJoinedItems; the list holds one pooled object per row before the
		// loop fills them.
		synchronized (LabelChannelPool.class) {
			synchronized (LabelChannelPool.pool) {
				LabelChannelPool.pool.acquireMany(iSize, "dZhSFgNjPHzdpZAh7v9sgYPB", list);
			}
		}
		for (int i = 0; i < iSize; ++i) {
			cursor.moveToPosition(i);
			item = (ChannelObj) list.get(i);
			item.id = cursor.getLong(idIndex);
			item.subtitle = cursor.getString(codeIndex);
			item.tag = cursor.getString(nameIndex);
			item.itemTitle = cursor.getString(titleIndex);
			item.label = cursor.getString(descIndex);
			item.icon = cursor.getString(statusIndex);
			item.subtitle2 = cursor.getString(createdIndex);
			item.url = cursor.getString(updatedIndex);
			item.description = cursor.getString(noteIndex);
			item.name = cursor.getString(tagIndex);
			iIndex = startIndex;
			if (true == cursor.isNull(iIndex)) {
				item.createdAt = null;
			} else {
				item.createdAt = new Date(cursor.getLong(iIndex));
			}
			iIndex = endIndex;
			if (true == cursor.isNull(iIndex)) {
				item.date = null;
			} else {
				item.date = new Date(cursor.getLong(iIndex));
			}
			iIndex = flagIndex;
			item.level = cursor.getInt(iIndex);
			item.slot = cursor.getInt(scoreIndex);
			item.priority = cursor.getInt(modeIndex);
			// updatedAt is built from t0010_c0230 with no NULL check, unlike createdAt and date
			// above.
			item.updatedAt = new Date(cursor.getLong(dateIndex));
			item.count = cursor.getInt(orderIndex);
			item.blobStale = true;
			item.data = null;
		}
		return list;
	}

	/**
	 * Return the content values for the columns of the given item.
	 **/
	public static ContentValues toContentValues(final ArticleItem item) {
		// local variables
		ContentValues values;

		// Produces the full column set written on insert and update, including t0010_c0090,
		// t0010_c00a0, t0010_c00b0, t0010_c0200 and t0010_c0250, which the read methods in this
		// class do not read. Dates go through QueryBuilder.toMillis into long columns, which the
		// readers turn back into dates with new Date(long).
		values = new ContentValues();
		values.put("t0010_c0010", item.getAuthor());
		values.put("t0010_c0020", item.getLink());
		values.put("t0010_c0030", item.getTitle());
		values.put("t0010_c0040", item.getContent());
		values.put("t0010_c0050", item.getSummary());
		values.put("t0010_c0060", item.getSubtitle());
		values.put("t0010_c0070", item.getUrl());
		values.put("t0010_c0080", item.getDescription());
		values.put("t0010_c0090", item.getIcon());
		values.put("t0010_c00b0", Integer.valueOf(item.getVersion()));
		values.put("t0010_c00a0", Integer.valueOf(item.getFeedType()));
		values.put("t0010_c00c0", item.getName());
		values.put("t0010_c00d0", Long.valueOf(QueryBuilder.toMillis(item.getLastUpdated())));
		values.put("t0010_c00e0", Long.valueOf(QueryBuilder.toMillis(item.getPublishedDate())));
		values.put("t0010_c00f0", Integer.valueOf(item.getSortOrder()));
		values.put("t0010_c0200", Integer.valueOf(item.getReadCount()));
		values.put("t0010_c0210", Integer.valueOf(item.getRank()));
		values.put("t0010_c0220", Integer.valueOf(item.getPriority()));
		values.put("t0010_c0230", Long.valueOf(QueryBuilder.toMillis(item.getCreatedDate())));
		values.put("t0010_c0250", Integer.valueOf(item.getStatus()));
		values.put("t0010_c0240", Integer.valueOf(item.getCount()));
		return values;
	}
}
