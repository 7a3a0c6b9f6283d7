/*
 * Stores and reads extras rows for parent entries. Each row holds an entry id, a category id, an
 * item id, a value type, one typed value and a modification date, and rows are converted to and
 * from nested maps of category id to item id to value. readValue and putValue are the two halves
 * of the typed encoding, and both switch on the same value-type codes. fillMap, queryExtras and
 * syncCategory turn rows into the nested map, while the insert, update, delete and sync methods
 * write rows through SqliteOperations, using queries built by the subclass. syncRecords sorts
 * owners into clear, save and create groups, then for saved owners compares stored rows with the
 * in-memory map so only differences are written. Results come back as Result objects: enabled
 * reports overall success, and value holds a new row id or lists of owners sorted by outcome.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.channel3.ItemWithId;
import app.channel3.Result;
import app.channel3.ValueSupplier;
import app.util.AppConstants;
import app.database.QueryBuilder;
import app.database.RecordQuery;
import app.database.SqliteOperations;
import app.database.WhereClause;

/**
 * Stores the extras (category/item/value records) that belong to a parent entry.
 * This class is meant to be sub-classed by a class for a specific entity.
 */
public abstract class ExtrasStore {
    public ExtrasStore() {
    }

    // A mapping of column names (both the key and value of each entry are the column names).
    // Used as the projection when reading extras.
    public static final TreeMap extraColumns = new TreeMap<>();
    static {
    	// Being a TreeMap, keySet() yields these names in sorted order, which is the column order
    	// of the projection arrays built from it in syncCategory and queryExtras.
    	extraColumns.put("t9010_c0010", "t9010_c0010");
    	extraColumns.put("t9010_c0020", "t9010_c0020");
        extraColumns.put("t9010_c0030", "t9010_c0030");
        extraColumns.put("t9010_c0040", "t9010_c0040");
        extraColumns.put("t9010_c0050", "t9010_c0050");
        extraColumns.put("t9010_c0060", "t9010_c0060");
        extraColumns.put("t9010_c0070", "t9010_c0070");
        extraColumns.put("t9010_c0090", "t9010_c0090");
    }
    
    // A mapping of column names (both the key and value of each entry are the column names),
    // including the table's _id column.
    public static final TreeMap allColumns = new TreeMap<>();
    static {
    	// "_id" sorts before every t9010 name, so it is the first key; otherwise this map holds
    	// the same columns as extraColumns.
    	allColumns.put("_id", "_id");
    	allColumns.put("t9010_c0010", "t9010_c0010");
    	allColumns.put("t9010_c0020", "t9010_c0020");
        allColumns.put("t9010_c0030", "t9010_c0030");
        allColumns.put("t9010_c0040", "t9010_c0040");
        allColumns.put("t9010_c0050", "t9010_c0050");
        allColumns.put("t9010_c0060", "t9010_c0060");
        allColumns.put("t9010_c0070", "t9010_c0070");
        allColumns.put("t9010_c0090", "t9010_c0090");
    }
    
    // Value types: 1 boolean, 3 int, 4 long, 7 text, 8 date; any other type reads as null.
    public static Object readValue(final Cursor cursor, int indexValueType) {
    	// The cursor must already be on a row, and its projection must include the value columns
    	// named below as well as the type column whose index is passed in; readRecords and fillMap
    	// look that index up once and reuse it for every row.
    	Object extraValue = null;
        final int valueType = cursor.getInt(indexValueType);
        switch (valueType) {
        case 1:
        	// Boolean.parseBoolean yields true only for the text "true" in any letter case; a null
        	// or any other stored string reads back as false.
        	extraValue = Boolean.valueOf(Boolean.parseBoolean(
            		cursor.getString(cursor.getColumnIndex("t9010_c0070"))));
            break;
        case 3:
        	// Types 3 and 4 share column t9010_c0060, so the stored type alone decides whether the
        	// number is read as an int or a long.
        	extraValue = Integer.valueOf(
            		cursor.getInt(cursor.getColumnIndex("t9010_c0060")));
            break;
        case 4:
        	extraValue = Long.valueOf(
            		cursor.getLong(cursor.getColumnIndex("t9010_c0060")));
            break;
        case 8:
        	// Column t9010_c0050 holds epoch milliseconds, as putValue writes them for type 8.
        	extraValue = new Date(
            		cursor.getLong(cursor.getColumnIndex("t9010_c0050")));
            break;
        case 7:
        	extraValue = cursor.getString(cursor.getColumnIndex("t9010_c0070"));
            break;
        }
        return extraValue;
    }
    
    /**
     * Adds every row of the cursor to entryExtras as category id (Integer) to a map of item id
     * (Long) to value. For example, rows (2,10,true), (2,11,"x") and (5,10,3) give {2:{10:true,
     * 11:"x"}, 5:{10:3}}. Category maps already in entryExtras are reused and extended, not
     * replaced.
     */
    public static void fillMap(final Cursor cursor, final HashMap entryExtras) {
    	final int indexCategoryId = cursor.getColumnIndex("t9010_c0020");
    	final int indexItemId = cursor.getColumnIndex("t9010_c0030");
    	final int indexValueType = cursor.getColumnIndex("t9010_c0040");

    	// Rows are visited by absolute position from 0, so the cursor's starting position does not
    	// matter; afterwards it is left on the last row, and an empty cursor adds nothing.
    	final int count = cursor.getCount();
    	for (int i = 0; i < count; i++) {
	        cursor.moveToPosition(i);
	
	        // empty extras for a category will be not be included
	        final int categoryId = cursor.getInt(indexCategoryId);
	        // Keys must be Integer objects to match; a Long key with the same number would not
	        // find this map.
	        Map categoryExtras = (Map) entryExtras.get(
	        		Integer.valueOf(categoryId));
	        if (null == categoryExtras) {
		        categoryExtras = new HashMap();
		        entryExtras.put(Integer.valueOf(categoryId), categoryExtras);
	        }

	        // If two rows share a category and item, the later row's value replaces the earlier
	        // one in the map.
	        final Long itemId = Long.valueOf(cursor.getLong(indexItemId));
	        final Object itemValue = readValue(cursor, indexValueType);
	        categoryExtras.put(itemId, itemValue);
    	}
    }

    /**
     * Reads only the cursor's current row; of all the columns fetched, only the decoded value is
     * written to the supplier, through vs.value.
     */
    public static void readRecord(final Cursor cursor, final ValueSupplier vs) {
        final long recordId = cursor.getLong(cursor.getColumnIndex("_id"));
        final long entryId = cursor.getLong(cursor.getColumnIndex("t9010_c0010"));
        
        final int categoryId = cursor.getInt(cursor.getColumnIndex("t9010_c0020"));
        final long itemId = cursor.getLong(cursor.getColumnIndex("t9010_c0030"));
        final int indexValueType = cursor.getColumnIndex("t9010_c0040");
        final int valueType = cursor.getInt(indexValueType);
        final Object extrasValue = readValue(cursor, indexValueType);
        vs.value = extrasValue;

        final long modDate = cursor.getLong(cursor.getColumnIndex("t9010_c0090"));
        final Date lastUpdateDate = new Date(modDate);
    }

    /**
     * Builds one ValueSupplier per cursor row, in row order. Each supplier's value is the row's
     * decoded value, read with the same column rules as readRecord.
     */
    public static ArrayList readRecords(final Cursor cursor) {
    	final ArrayList suppliers = new ArrayList<>();
        final int indexId = cursor.getColumnIndex("_id");
        final int indexEntryId = cursor.getColumnIndex("t9010_c0010");
        final int indexCategoryId = cursor.getColumnIndex("t9010_c0020");
        final int indexItemId = cursor.getColumnIndex("t9010_c0030");
        final int indexValueType = cursor.getColumnIndex("t9010_c0040");
        final int indexDateUpdated = cursor.getColumnIndex("t9010_c0090");
        
    	final int count = cursor.getCount();
    	for (int i = 0; i < count; i++) {
    		// The supplier is added before its value is set, so list index i always matches cursor
    		// row i.
    		final ValueSupplier vs = new ValueSupplier(null);
    		suppliers.add(vs);

	        cursor.moveToPosition(i);
	        final long recordId = cursor.getLong(indexId);
	        final long entryId = cursor.getLong(indexEntryId);
	        final int categoryId = cursor.getInt(indexCategoryId);
	        final int itemId = cursor.getInt(indexItemId);
	        final int valueType = cursor.getInt(indexValueType);
	        final Object extrasValue = readValue(cursor, indexValueType);
	        vs.value = extrasValue;
	        final long modDate = cursor.getLong(indexDateUpdated);
	        final Date lastUpdateDate = new Date(modDate);
    	}
    	
   		return suppliers;
    }
    
    // Maximum number of ids passed to one delete statement
    private static final int deleteByParentIdsMax = 500;

    /**
     * Deletes the extras of one category for many parent ids, in batches of at most
     * deleteByParentIdsMax ids per statement. parentIds must not be null, since its length is read
     * first, and an empty array deletes nothing.
     */
    public final void deleteByParentIds(final int categoryId, final SQLiteDatabase db, final long[] parentIds) {
    	if (parentIds.length > 0) {
    		final RecordQuery rq = newDeleteQuery();
    		
    		// Example with 1200 ids: the loop deletes ids 0-499, then 500-999, and the final
    		// delete after the branch takes the last 200. With exactly 1000 ids it runs once, and
    		// the last batch holds ids 500-999.
    		if (deleteByParentIdsMax < parentIds.length) {
    			long[] queryIds = new long[deleteByParentIdsMax];
    			int startIndex = 0;
				// The strict "<" leaves at least one id, and at most a full batch, for the final
				// delete after the loop.
				while (startIndex + deleteByParentIdsMax < parentIds.length) {
					System.arraycopy(parentIds, startIndex, queryIds, 0, deleteByParentIdsMax);
					startIndex += deleteByParentIdsMax;
					// The where part is rebuilt for each batch, so conditions from the previous
					// batch do not pile up on the reused query.
					rq.clearWhere();
					rq.whereTypeEquals(categoryId);
		    		rq.addWhereLinkIds(queryIds);
					SqliteOperations.delete(db, rq);
				}
				// queryIds is replaced by an array of exact size, so no leftover ids from the
				// previous batch are sent.
				final int lastBatchSize = parentIds.length - startIndex;
				queryIds = new long[lastBatchSize];
				System.arraycopy(parentIds, startIndex, queryIds, 0, lastBatchSize);
				
				rq.clearWhere();
				rq.whereTypeEquals(categoryId);
	    		rq.addWhereLinkIds(queryIds);
			}
			else {
				rq.whereTypeEquals(categoryId);
	    		rq.addWhereLinkIds(parentIds);
			}
			// Runs the one delete of the else branch, or the last batch of the chunked path.
			SqliteOperations.delete(db, rq);
    	}
    }

    /**
     * Deletes all extras rows of the given entry ids, in batches of deleteByParentIdsMax, using
     * the same batching as deleteByParentIds. Unlike that method, a null array is accepted here
     * and does nothing.
     */
    public final void deleteByIds(final SQLiteDatabase db, final long[] entryIds) {
    	if (null != entryIds && entryIds.length > 0) {
    		final RecordQuery rq = newDeleteQuery();
    		
    		if (deleteByParentIdsMax < entryIds.length) {
    			long[] queryIds = new long[deleteByParentIdsMax];
    			int startIndex = 0;
				while (startIndex + deleteByParentIdsMax < entryIds.length) {
					System.arraycopy(entryIds, startIndex, queryIds, 0, deleteByParentIdsMax);
					startIndex += deleteByParentIdsMax;
					rq.clearWhere();
		    		rq.addWhereEntryIds(queryIds);
					SqliteOperations.delete(db, rq);
				}
				final int lastBatchSize = entryIds.length - startIndex;
				queryIds = new long[lastBatchSize];
				System.arraycopy(entryIds, startIndex, queryIds, 0, lastBatchSize);
				
				rq.clearWhere();
	    		rq.addWhereEntryIds(queryIds);
			}
			else {
	    		rq.addWhereEntryIds(entryIds);
			}
			SqliteOperations.delete(db, rq);
    	}
    }

    /**
     * Compares two extra values according to the value type of the category and item.
     * Two nulls are equal; a null and a non-null value, or an unknown value type, are not.
     */
    public final boolean valuesEqual(final int categoryId, final long itemId, final Object a, final Object b) {
		boolean valuesEqual = true;
		if (null == a) {
			if (null != b) {
				valuesEqual = false;
			}
		}
		else if (null == b) {
			valuesEqual = false;
		}
		else {
			// Both values must be of the class their value type implies; for example, type 3 with
			// a Long argument throws ClassCastException.
			final int valueType = valueType(categoryId, itemId);
			switch(valueType) {
		    case 1:
		    	valuesEqual = ((Boolean) a).booleanValue() == ((Boolean) b).booleanValue();
		        break;
		    case 3:
		    	valuesEqual = ((Integer) a).intValue() == (((Integer) b).intValue());
		        break;
		    case 4:
		    	valuesEqual = ((Long) a).longValue() == (((Long) b).longValue());
		        break;
		    case 8:
		    	// Date.equals compares the millisecond values, so two separate Date objects for
		    	// the same instant are equal.
		    	valuesEqual = ((Date) a).equals((Date) b);
		        break;
		    case 7:
		    	valuesEqual = ((String) a).equals((String) b);
		        break;
		    default:
		    	valuesEqual = false;
		        break;
			}
		}
		return valuesEqual;
    }

    // This creates only one entry and returns the new rowId or -1 
    public final Result insertExtra(SQLiteDatabase db, final long entryId, final int categoryId,
    		final long itemId, final int valueType, final Integer integerValue, final Date dateValue) {
    	// The result starts as (-1, false); it is changed only when the insert returns a positive
    	// id, so a zero or negative id still reports failure.
    	final Result ir = new Result(Long.valueOf(-1), false);
    	
    	final RecordQuery rq = newInsertQuery();
    	rq.putEntryId(entryId);
    	rq.putType(categoryId);
		rq.putLinkId(itemId);
    	// Here the caller passes the value type in, instead of it coming from
    	// valueType(categoryId, itemId) as in the other insert paths.
    	rq.putValue(valueType, integerValue);
    	rq.putDate(dateValue);

		final long newId = SqliteOperations.insert(db, rq);
		if (0 < newId) {
			ir.value = Long.valueOf(newId);
			ir.enabled = true;
		}
		return ir;
    }

    // This creates only one entry and returns the new rowId or -1 
    public final Result insertNumberExtra(SQLiteDatabase db, final Long entryId, final long itemId,
    		final Number numberValue, final Date dateValue) {
    	final Result result = new Result(Long.valueOf(-1), false);
    	
    	final RecordQuery rq = newInsertQuery();
    	rq.putEntryId(entryId.longValue());
    	// The category is always 2, whatever the caller intends; the item id alone picks the value
    	// type, through valueType(2, itemId).
    	rq.putType(2);
		rq.putLinkId(itemId);
    	// putValue casts numberValue to the class that value type expects, so a Number of another
    	// class, such as a Double for type 3, throws ClassCastException.
    	putValue(rq.values, 2, itemId, numberValue);
    	rq.putDate(dateValue);

		final long newId = SqliteOperations.insert(db, rq);
		if (0 < newId) {
			result.value = Long.valueOf(newId);
			result.enabled = true;
		}
		return result;
    }

    // Updates the name extra (category 1, item 785) and inserts it when the update does not hit exactly one row
    public final boolean insertExtraName(SQLiteDatabase db, final long entryId, final String extraName) {
    	final SimpleDateFormat dateFormat = DateUtils2.fileTimestampFormat;
    	final Date modDate = new Date();

    	final RecordQuery updateQuery = newUpdateQuery();
		boolean ok = true;

    	// valueType(1, 785L) decides which column and encoding the name is stored with.
    	updateQuery.putValue(valueType(1, 785L), extraName);
    	updateQuery.putDate(modDate);
    	updateQuery.addWhereEntryId(entryId);
    	updateQuery.whereTypeEquals(1);
    	updateQuery.addWhereLinkId(785L);

    	// An update count of 0 (no row yet) or of more than 1 both lead to an insert; with several
    	// rows already matching, one more is added beside them.
    	if (1 != SqliteOperations.update(db, updateQuery)) {
		    final RecordQuery rq = newInsertQuery();
	    	rq.putEntryId(entryId);
	    	rq.putType(1);
			rq.putLinkId(785L);
	    	rq.putValue(valueType(1, 785L), extraName);
	    	rq.putDate(modDate);
			final long newId = SqliteOperations.insert(db, rq);
			// Only a failed insert makes the result false; a single-row update or a successful
			// insert returns true.
			if (0 >= newId) {
				final HashMap logConfig = AppConstants.LOG_CONFIG;
				Log.w("t2.b", "print:parentId/categoryId/extrasName:" +entryId+ "/1/785;failed to insert new extras");
				ok = false;
			}
		}

		return ok;
    }

    /**
     * Inserts every extras row of each owner and returns two lists: index 0 holds owners with any
     * failed row, and index 1 holds owners whose rows were all written. enabled turns false if any
     * owner failed. Each owner must be an ItemWithId.
     */
    public final <T> Result<List<T>[]> insertRecords(final SQLiteDatabase writeableDb, final List<T> unsyncedExtrasOwner) {
    	// Returned even when the input is null or empty, as two empty lists with enabled true.
    	final List[] newListSet = new List[] {new ArrayList(0), new ArrayList(0)};
    	final Result iresult = new Result<>(newListSet, true);
		
    	if (null != unsyncedExtrasOwner && unsyncedExtrasOwner.size() > 0) {
    		final List[] listSet = (List[]) iresult.value;
			final List failExtras = listSet[0];
			final List successExtras = listSet[1];

			final SimpleDateFormat dateFormat = DateUtils2.fileTimestampFormat;
			final Date dateUpdate = new Date();
			final RecordQuery rq = newInsertQuery();
			final ArrayList<ContentValues> records = new ArrayList<ContentValues>();

			Map<Integer, Map<Long, Object>> categories;
			Map<Long, Object> categoryRecords;
			Long entryId;
			Object extrasOwner;
			boolean softFail = false;
			// Owners are visited from last to first, so both result lists hold owners in reverse
			// input order.
			int i = unsyncedExtrasOwner.size() - 1;
			while (i >= 0) {
				extrasOwner = unsyncedExtrasOwner.get(i);

				// A null owner, or one with a null id, is logged and skipped; it lands in neither
				// result list and does not clear enabled.
				if (null == extrasOwner) {
					final String message = "extrasOwner[" +i+ "] null out of " +unsyncedExtrasOwner.size();
					AnalyticsLogger.logError("2zAPZHtWMqWbLXDSa9ntR22J", "App", "BaseExtras", message);
					final HashMap logConfig = AppConstants.LOG_CONFIG;
					Log.w("t2.b", "print:" + message + ":2zAPZHtWMqWbLXDSa9ntR22J");
					i = i - 1;
					continue;
				}	// if
				else {
					entryId = ((ItemWithId) extrasOwner).getId();
					if (null == entryId) {
						final String message = "parentId null at " +i+ " out of " +unsyncedExtrasOwner.size();
						AnalyticsLogger.logError("gU2t8YnmQtJcABMG665GVmqK", "App", "BaseExtras", message);
						final HashMap logConfig = AppConstants.LOG_CONFIG;
						Log.w("t2.b", "print:" + message + ":gU2t8YnmQtJcABMG665GVmqK");
						i = i - 1;
						continue;
					}

					// The records list is reused for each owner and must be cleared, or the
					// previous owner's rows would be inserted again.
					records.clear();
					categories = ((ItemWithId) extrasOwner).getExtras();
					// Iterate through the categories
					if (null != categories && categories.size() > 0) {
						for (Integer categoryKey : categories.keySet()) {
							categoryRecords = (Map<Long, Object>) categories.get(categoryKey);
							for (Long itemKey : categoryRecords.keySet()) {
								final ContentValues cv = new ContentValues();
								records.add(cv);
								cv.put("t9010_c0010", entryId);
								cv.put("t9010_c0020", categoryKey);
								cv.put("t9010_c0030", itemKey);
								// putValue derives the type and column from the category and item
								// keys and writes them into this row's ContentValues.
								putValue(cv, categoryKey.intValue(), itemKey.longValue(), categoryRecords.get(itemKey));
							}
						}
					}
					int errorCount = 0;
					for (final ContentValues cv : records) {
						// The one insert query is reused: its values are swapped for each row, and
						// putDate then adds the shared modification date to that row.
						rq.values = cv;
						rq.putDate(dateUpdate);
						final long newId = SqliteOperations.insert(writeableDb, rq);
						// Only a negative id counts as a failure here; a zero id does not.
						if (0 > newId) {
							errorCount++;
							final HashMap logConfig = AppConstants.LOG_CONFIG;
							Log.w("t2.b", "print:parentId/categoryId/extrasId:"
									+cv.get("t9010_c0010")+ "/"
									+cv.get("t9010_c0020")+ "/"
									+cv.get("t9010_c0030")+ ";failed to insert new extras");
						}	// if
					}
					// An owner with a null or empty extras map yields no rows and an errorCount of
					// 0, so it is counted as a success.
					if (errorCount > 0) {
						softFail = true;
						failExtras.add(extrasOwner);
					}
					else {
						successExtras.add(extrasOwner);
					}
				}	// else extrasOwner != null
				i = i - 1;
			}	// while

			if (softFail) {
				iresult.enabled = false;
			}
		}	// if null != unsyncedExtrasOwner
		
		return iresult;
    }

    /**
     * Brings stored extras in line with each owner's in-memory map. Returns four lists: 0 failed,
     * 1 created, 2 updated (existing rows synced) and 3 cleared. enabled turns false if any owner
     * fails. Reads use readableDb and all writes use writableDb.
     */
    public final <T> Result<List<T>[]> syncRecords(final SQLiteDatabase readableDb, final SQLiteDatabase writableDb, final List<T> unsyncedExtrasOwner) {
    	final List[] newListSet = new List[] {new ArrayList(0), new ArrayList(0), new ArrayList(0), new ArrayList(0)};
    	final Result iresult = new Result<>(newListSet, true);
		
		if (null != unsyncedExtrasOwner && unsyncedExtrasOwner.size() > 0) {
			final List[] listSet = (List[]) iresult.value;
			final List failExtras = listSet[0];
			final List successExtras = listSet[1];
			final List updateExtras = listSet[2];
			final List clearedExtras = listSet[3];

			// One select query is built here; for each owner, its entry-id clause gets that
			// owner's id as the argument before counting.
			final RecordQuery rq = newSelectQuery();
			final WhereClause wc = rq.entryIdClause(-1);
			rq.addWhere(wc);

			// Sort between extrasOwner with extras to clear (because of an empty map),
			// extras to create and extras to save
			final List clearExtras = new ArrayList(0);
			final List createExtras = new ArrayList(0);
			final List saveExtras = new ArrayList(0);
			
			for (final T extrasOwner : unsyncedExtrasOwner) {
				final Map extras = ((ItemWithId) extrasOwner).getExtras();
				// A null map cannot be synced, so the owner fails at once and joins no other
				// group.
				if (null == extras) {
					iresult.enabled = false;
					failExtras.add(extrasOwner);
				}	// null == extras
				else if (extras.size() == 0) {
					// An empty map means every stored row of that owner must be deleted.
					clearExtras.add(extrasOwner);
				}
				else {
					rq.whereDirty = true;
					wc.selectionArgs = QueryBuilder.singletonLong(((ItemWithId) extrasOwner).getId());
					// Owners that already have stored rows are compared row by row; owners with
					// none are passed to insertRecords.
					if (SqliteOperations.count2(readableDb, rq) > 0) {
						saveExtras.add(extrasOwner);
					}
					else {
						createExtras.add(extrasOwner);
					}
				}
			}
			
			
			// DELETE the extras no longer needed (because of an empty map)
			if (clearExtras.size() > 0) {
				final List[] clearResults = new List[] {new ArrayList(0), new ArrayList(0)};
				boolean clearOk = true;
				if (clearExtras.size() > 0) {
					final List clearFailedExtras = clearResults[0];
					final List clearSucceededExtras = clearResults[1];
					final RecordQuery rDeleteQuery = newDeleteQuery();
					final WhereClause clearWhereClause = rDeleteQuery.entryIdClause(-1);
					rDeleteQuery.addWhere(clearWhereClause);
					for (final Object extrasOwner : clearExtras) {
						rDeleteQuery.whereDirty = true;
						clearWhereClause.selectionArgs = QueryBuilder.singletonLong(((ItemWithId) extrasOwner).getId());
						// A delete that removes no rows counts as a failure, for example an owner
						// with an empty map and nothing stored.
						if (SqliteOperations.delete(writableDb, rDeleteQuery) <= 0) {
							clearFailedExtras.add(extrasOwner);
							clearOk = false;
						}
						else {
							clearSucceededExtras.add(extrasOwner);
						}
					}
				}

				if (!clearOk) {
					iresult.enabled = false;
					failExtras.addAll(clearResults[0]);
				}
				// Cleared owners are reported even when other owners in the same group failed.
				clearedExtras.addAll(clearResults[1]);
			}	// clearExtras.size() > 0

			// SAVE the already created extras
			if (saveExtras.size() > 0) {
				final List[] saveResults = new List[] {new ArrayList(0), new ArrayList(0)};
				boolean saveOk;
				if (saveExtras.size() <= 0) {
					saveOk = true;
				}
				else {
					final List saveFailedExtras = saveResults[0];
					final List saveSucceededExtras = saveResults[1];

					final RecordQuery rSelectQuery = newSelectQuery();
					final WhereClause selectWhereClause = rSelectQuery.entryIdClause(-1);
					rSelectQuery.addWhere(selectWhereClause);

					// Reused for every owner and cleared at the top of each pass, so rows from one
					// owner never mix with the next.
					final HashMap existingExtras = new HashMap(0);

					final SimpleDateFormat dateFormat = DateUtils2.fileTimestampFormat;
					final Date dateSync = new Date();
					saveOk = true;

					// Queries and clauses are created on first use and reused for every owner
					WhereClause whereUpdateCategoryClause = null;
					WhereClause whereUpdateItemClause = null;
					WhereClause whereDeleteParentClause = null;
					WhereClause whereDeleteCategoryClause = null;
					RecordQuery rInsertQuery = null;
					List<ContentValues> cvs = null;
					RecordQuery rDeleteItemQuery = null;
					WhereClause whereDeleteItemClause = null;
					RecordQuery rUpdateQuery = null;
					WhereClause whereUpdateParentClause = null;
					RecordQuery rDeleteCategoryQuery = null;

					// Loop through to sync
					for (final Object item : saveExtras) {
						existingExtras.clear();
						rSelectQuery.whereDirty = true;
						final ItemWithId owner = (ItemWithId) item;
						selectWhereClause.selectionArgs = QueryBuilder.singletonLong(owner.getId());

						// GET the existing extras for this record
						final Cursor cursor = SqliteOperations.query(readableDb, rSelectQuery);
						if (null != cursor) {
							try {
								// fillMap walks all rows itself; the check only skips it for an
								// empty result.
								if (true == cursor.moveToPosition(0)) {
									fillMap(cursor, existingExtras);
								}
							} finally {
								cursor.close();
							}
						}

						// Loop through categories of modified extras
						final Set existingCategoryKeys = existingExtras.keySet();
						final Map modifiedExtras = owner.getExtras();
						for (Integer categoryKey : (Set<Integer>) modifiedExtras.keySet()) {
							// ADD this entire category to existing record
							if (!existingExtras.containsKey(categoryKey)) {
								final Map categoryExtras = (Map) modifiedExtras.get(categoryKey);
								if (categoryExtras.size() > 0) {
									if (null == rInsertQuery) {
										rInsertQuery = newInsertQuery();
										cvs = new ArrayList<ContentValues>();
									}
									else {
										cvs.clear();
									}
									final long parentId = owner.getId();
									final int categoryId = categoryKey;
									if (categoryExtras.size() > 0) {
										for (final Long itemKey : (Set<Long>) categoryExtras.keySet()) {
											final ContentValues cv = new ContentValues();
											cvs.add(cv);

											cv.put("t9010_c0010", Long.valueOf(parentId));
											cv.put("t9010_c0020", Integer.valueOf(categoryId));
											cv.put("t9010_c0030", itemKey);
											putValue(cv, categoryId, itemKey, categoryExtras.get(itemKey));
										}
									}
									int errorCount = 0;
									for (final ContentValues cv : cvs) {
										rInsertQuery.values = cv;
										rInsertQuery.putDate(dateSync);
										final long newId = SqliteOperations.insert(writableDb, rInsertQuery);
										if (0 > newId) {
											errorCount++;
											final HashMap logConfig = AppConstants.LOG_CONFIG;
											Log.w("t2.b", "print:parentId/categoryId/extrasName:"
													+cv.get("t9010_c0010")+ "/"
													+cv.get("t9010_c0020")+ "/"
													+cv.get("t9010_c0030")+ ";failed to insert new extras");
										}	// if
									}
									// The contains check keeps an owner from being listed twice
									// when several categories fail.
									if (errorCount > 0 && !saveFailedExtras.contains(item)) {
										saveFailedExtras.add(item);
										saveOk = false;
									}
								}
							}
							else {
								// ADD|UPDATE|DELETE extras as needed for this existing category
								final Map categoryExtras = (Map) modifiedExtras.get(categoryKey);
								final Map existingCatExtras = (Map) existingExtras.get(categoryKey);
								// The matched category is removed so it is not deleted as a stale
								// category after the loop.
								existingExtras.remove(categoryKey);

								int errorCount = 0;
								for (final Long itemKey : (Set<Long>) categoryExtras.keySet()) {
									final Object saveExtraValue = categoryExtras.get(itemKey);
									final boolean existing = existingCatExtras.containsKey(itemKey);
									final Object originalExtraValue = existing ? existingCatExtras.get(itemKey) : null;
									// Matched items are removed from the stored category map;
									// whatever remains afterwards exists only in the database and
									// is deleted below.
									existingCatExtras.remove(itemKey);
									// Insert only when the item was not stored. A stored item
									// whose value decoded to null, because its type was unknown,
									// goes to the update branch, where valuesEqual(newValue, null)
									// is false for any non-null new value, so it is rewritten.
									if (null == originalExtraValue && !existing) {
										// INSERT the new record, reusing the insert query with fresh values
										if (null == rInsertQuery) {
											rInsertQuery = newInsertQuery();
											cvs = new ArrayList<ContentValues>();
										}
										else {
											// Fresh values are needed because an earlier
											// whole-category insert left this query pointing at a
											// row's ContentValues.
											rInsertQuery.values = new ContentValues();
										}
										rInsertQuery.putEntryId(owner.getId());
										rInsertQuery.putType(categoryKey);
										rInsertQuery.putLinkId(itemKey);
										rInsertQuery.putValue(valueType(categoryKey, itemKey), saveExtraValue);
										rInsertQuery.putDate(dateSync);

										final long newId = SqliteOperations.insert(writableDb, rInsertQuery);
										if (0 > newId) {
											errorCount++;
											final HashMap logConfig = AppConstants.LOG_CONFIG;
											Log.w("t2.b", "print:parentId/categoryId/extrasName:"
													+owner.getId()+ "/" +categoryKey+ "/" +itemKey+ ";failed to insert new extras");
										}	// if
									}
									else {
										// update this value, but only if it is different
										if (!valuesEqual(categoryKey, itemKey, saveExtraValue, originalExtraValue)) {
											if (null == rUpdateQuery) {
												rUpdateQuery = newUpdateQuery();
												whereUpdateParentClause = rUpdateQuery.entryIdClause(-1);
												rUpdateQuery.addWhere(whereUpdateParentClause);
												// The category clause is built with
												// QueryBuilder.intClause on the query's first table
												// prefix, since the id and link clauses come from
												// the query's own helpers.
												whereUpdateCategoryClause = QueryBuilder.intClause(rUpdateQuery.tablePrefixes[0], "t9010_c0020", " = ", -1);
												rUpdateQuery.addWhere(whereUpdateCategoryClause);
												whereUpdateItemClause = rUpdateQuery.linkIdClause(-1);
												rUpdateQuery.addWhere(whereUpdateItemClause);
											}
											rUpdateQuery.putValue(valueType(categoryKey, itemKey), saveExtraValue);
											rUpdateQuery.putDate(dateSync);
											// This updates the specific record for this extra
											rUpdateQuery.whereDirty = true;
											whereUpdateParentClause.selectionArgs = QueryBuilder.singletonLong(owner.getId());
											whereUpdateCategoryClause.selectionArgs = QueryBuilder.singletonInt(categoryKey);
											whereUpdateItemClause.selectionArgs = QueryBuilder.singletonLong(itemKey);
											// An update must hit exactly one row; 0 or several
											// both count as an error for this owner.
											if (1 != SqliteOperations.update(writableDb, rUpdateQuery)) {
												errorCount ++;
												final HashMap logConfig = AppConstants.LOG_CONFIG;
												Log.w("t2.b", "print:parentId/categoryId/name" +owner.getId()+ "/" +categoryKey+ "/" +itemKey+ ";failed to update extras");
											}	// if != 1
										}	// if not equal
									}
								}

								// DELETE records no longer needed
								for (final Long itemKey : (Set<Long>) existingCatExtras.keySet()) {
									if (null == rDeleteItemQuery) {
										rDeleteItemQuery = newDeleteQuery();
										// The parent and category clauses are shared with the
										// category delete query below; whichever query is built
										// first creates them, and their arguments are reset before
										// each use.
										if (null == whereDeleteParentClause) {
											whereDeleteParentClause = rDeleteItemQuery.entryIdClause(-1);
										}
										rDeleteItemQuery.addWhere(whereDeleteParentClause);
										if (null == whereDeleteCategoryClause) {
											whereDeleteCategoryClause = QueryBuilder.intClause(rDeleteItemQuery.tablePrefixes[0], "t9010_c0020", " = ", -1);
										}
										rDeleteItemQuery.addWhere(whereDeleteCategoryClause);
										if (null == whereDeleteItemClause) {
											whereDeleteItemClause = rDeleteItemQuery.linkIdClause(-1);
										}
										rDeleteItemQuery.addWhere(whereDeleteItemClause);
									}
									rDeleteItemQuery.whereDirty = true;
									whereDeleteParentClause.selectionArgs = QueryBuilder.singletonLong(owner.getId());
									whereDeleteCategoryClause.selectionArgs = QueryBuilder.singletonInt(categoryKey);
									whereDeleteItemClause.selectionArgs = QueryBuilder.singletonLong(itemKey);

									if (1 != SqliteOperations.delete(writableDb, rDeleteItemQuery)) {
										errorCount++;
										final HashMap logConfig = AppConstants.LOG_CONFIG;
										Log.w("t2.b", "print:parentId/categoryId/extrasName" +owner.getId()+ "/" +categoryKey+ "/" +itemKey+ ";failed to delete extras");
									}
								}
								if (errorCount > 0 && !saveFailedExtras.contains(item)) {
									saveFailedExtras.add(item);
									saveOk = false;
								}
							}
						}

						// DELETE the existing categories that are no longer present
						int errorCount = 0;
						// The categories still in existingExtras were stored but are missing from
						// the new map, so all their rows are deleted.
						for (final Integer existingExtraCategoryId : (Set<Integer>) existingCategoryKeys) {
							if (null == rDeleteCategoryQuery) {
								rDeleteCategoryQuery = newDeleteQuery();
								if (null == whereDeleteParentClause) {
									whereDeleteParentClause = rDeleteCategoryQuery.entryIdClause(-1);
								}
								rDeleteCategoryQuery.addWhere(whereDeleteParentClause);
								if (null == whereDeleteCategoryClause) {
									whereDeleteCategoryClause = QueryBuilder.intClause(rDeleteCategoryQuery.tablePrefixes[0], "t9010_c0020", " = ", -1);
								}
								rDeleteCategoryQuery.addWhere(whereDeleteCategoryClause);
							}
							rDeleteCategoryQuery.whereDirty = true;
							whereDeleteParentClause.selectionArgs = QueryBuilder.singletonLong(owner.getId());
							whereDeleteCategoryClause.selectionArgs = QueryBuilder.singletonInt(existingExtraCategoryId);

							// Unlike item deletes, any positive count passes here, since one
							// category can span many rows.
							if (0 >= SqliteOperations.delete(writableDb, rDeleteCategoryQuery)) {
								errorCount++;
								final HashMap logConfig = AppConstants.LOG_CONFIG;
								Log.w("t2.b", "print:parentId/categoryId" +owner.getId()+ "/" +existingExtraCategoryId+ ";failed to delete extras");
							}
						}
						if (errorCount > 0 && !saveFailedExtras.contains(item)) {
							saveFailedExtras.add(item);
							saveOk = false;
						}
						// An owner counts as updated only when none of its inserts, updates or
						// deletes failed.
						if (!saveFailedExtras.contains(item)) {
							saveSucceededExtras.add(item);
						}
					}	// for rows
				}

				if (!saveOk) {
					iresult.enabled = false;
					failExtras.addAll(saveResults[0]);
				}
				// Owners successfully synced go into list 2, not list 1, which is kept for newly
				// created owners.
				updateExtras.addAll(saveResults[1]);
			}	// saveExtras.size() > 0
			
			// INSERT new extras
			if (createExtras.size() > 0) {
				// New owners go through insertRecords, and its fail and success lists are merged
				// into lists 0 and 1.
				final Result createResult = insertRecords(writableDb, createExtras);
				if (!createResult.enabled) {
					iresult.enabled = false;
					failExtras.addAll(((List[]) createResult.value)[0]);
				}
				successExtras.addAll(((List[]) createResult.value)[1]);
			}	//  createExtras.size() > 0
		}
		
		return iresult;
    }
    
    /**
     * Replaces the stored extras of one category of one parent with categoryExtras: new items are
     * inserted, changed values updated, and stored items missing from the map deleted. Returns
     * false if any write fails. A null or empty map deletes the whole category instead.
     */
    public final boolean syncCategory(final SQLiteDatabase readableDb, final SQLiteDatabase writableDb, final long parentId, final int categoryId,
    		final Map<Long, Object>/*<Long(itemId:key), Object(extraValue:value)>*/ categoryExtras) {
    	final SimpleDateFormat dateFormat = DateUtils2.fileTimestampFormat;
    	final Date modDate = new Date();

    	if (null != categoryExtras && categoryExtras.size() > 0) {
	    	final RecordQuery rquery = newSelectQuery();
	    	// The projection has no _id column, which fillMap does not need.
	    	final String[] extraColumnProjection = (String[]) extraColumns.keySet().toArray(new String[extraColumns.size()]);
	    	rquery.setProjection(extraColumnProjection);
	    	rquery.addWhereEntryId(parentId);
	    	rquery.whereTypeEquals(categoryId);
	    	final Cursor cursor = SqliteOperations.query(readableDb, rquery);
	    	
	    	HashMap extras;
	    	if (null == cursor) {
	    		extras = new HashMap(0);
	    	}
	    	else {
				try {
		    		// An empty result leaves an empty map, so every item in categoryExtras is then
		    		// inserted.
		    		if (true == cursor.moveToPosition(0)) {
		    			extras = new HashMap();
		    			fillMap(cursor, extras);
		    		}
		    		else {
		    			extras = new HashMap(0);
		    		}
				} finally {
		    		cursor.close();
				}
	    	}

	    	// The query was limited to this category, so extras holds at most this one key;
	    	// without it, an empty map stands in.
	    	final Map<Long, Object>/*<Long(itemId:key), Object(extraValue:value)>*/ existingCategoryExtras =
	    			extras.containsKey(Integer.valueOf(categoryId)) ?
	    					(Map<Long, Object>) extras.get(Integer.valueOf(categoryId)) :
	    						new HashMap(0);
    		
			// Entry id, category and date are set once; only the link id and the value change for
			// each inserted item.
			final RecordQuery rInsertQuery = newInsertQuery();
			rInsertQuery.putEntryId(parentId);
	    	rInsertQuery.putType(categoryId);
			rInsertQuery.putDate(modDate);
    		
			final RecordQuery rUpdateQuery = newUpdateQuery();
			rUpdateQuery.putDate(modDate);
			rUpdateQuery.addWhereEntryId(parentId);
		    rUpdateQuery.whereTypeEquals(categoryId);
            // Parent and category conditions stay fixed, and only this item clause gets a new
            // argument for each update.
            final WhereClause whereCorresEntryClause = rUpdateQuery.linkIdClause(-1);
			rUpdateQuery.addWhere(whereCorresEntryClause);

	    	int errorCount = 0;
	    	
	        for (final Long itemId : categoryExtras.keySet()) {
	    		final Object saveExtraValue = categoryExtras.get(itemId);
	    		final boolean existing = existingCategoryExtras.containsKey(itemId);
	    		final Object originalExtraValue = existing ? existingCategoryExtras.get(itemId) : null;
	    		// Matched items are removed, so the items left in existingCategoryExtras after the
	    		// loop are the ones to delete.
	    		existingCategoryExtras.remove(itemId);

	    		if (null == originalExtraValue && !existing) {
	        		// INSERT the new record
					rInsertQuery.putLinkId(itemId.longValue());
			    	rInsertQuery.putValue(valueType(categoryId, itemId.longValue()), saveExtraValue);

					final long newId = SqliteOperations.insert(writableDb, rInsertQuery);
					if (0 > newId) {
						errorCount++;
						final HashMap logConfig = AppConstants.LOG_CONFIG;
			        	Log.w("t2.b", "print:parentId/categoryId/extrasName:"
			        			+parentId+ "/" +categoryId+ "/" +itemId+ ";failed to insert new extras");
					}	// if
	    		}
	    		else {
		        	// update this value, but only if it is different
		        	if (!valuesEqual(categoryId, itemId.longValue(), saveExtraValue, originalExtraValue)) {
				        // This updates the specific record for this extra
			    		rUpdateQuery.putValue(valueType(categoryId, itemId.longValue()), saveExtraValue);
		        		rUpdateQuery.whereDirty = true;
		        		// The update needs exactly one matching row to count as a success.
		        		whereCorresEntryClause.selectionArgs = QueryBuilder.singletonLong(itemId);
					    if (1 != SqliteOperations.update(writableDb, rUpdateQuery)) {
							errorCount ++;
							final HashMap logConfig = AppConstants.LOG_CONFIG;
							Log.w("t2.b", "print:parentId/categoryId/name" +parentId+ "/" +categoryId+ "/" +itemId+ ";failed to update extras");
						}	// if != 1
		        	}	// if not equal
	    		}
	    	}
	        
	        // delete extras that are not being saved
	        final RecordQuery rDeleteQuery = newDeleteQuery();
			rDeleteQuery.addWhereEntryId(parentId);
		    rDeleteQuery.whereTypeEquals(categoryId);
            final WhereClause whereCorresEntryClause2 = rDeleteQuery.linkIdClause(-1);
			rDeleteQuery.addWhere(whereCorresEntryClause2);
			// The keys here are item ids, taken from the t9010_c0030 column by fillMap.
			for (final Long rowId : existingCategoryExtras.keySet()) {
	    		rDeleteQuery.whereDirty = true;
        		whereCorresEntryClause2.selectionArgs = QueryBuilder.singletonLong(rowId);

				if (1 != SqliteOperations.delete(writableDb, rDeleteQuery)) {
					errorCount++;
					final HashMap logConfig = AppConstants.LOG_CONFIG;
					Log.w("t2.b", "print:parentId/categoryId/extrasName" +parentId+ "/" +categoryId+ "/" +rowId+ ";failed to delete extras");
				}
	    	}
	        
	        // Failures are counted, not acted on: every item is still tried before false is
	        // returned.
	        if (errorCount > 0) {
		    	return false;
	        }
    	}	// null != categoryExtras
    	else {
    		// No extras to keep: delete the whole category for this parent
	    	final RecordQuery rquery = newDeleteQuery();
	    	rquery.addWhereEntryId(parentId);
	    	rquery.whereTypeEquals(categoryId);
	    	SqliteOperations.delete(writableDb, rquery);
    	}
    	
    	return true;
    }
    
    /**
     * Encodes one value into cv using the type from valueType(extraTypeId, extraId). The type
     * column is always written; the value then goes to one column by type. For example, an Integer
     * 42 with type 3 becomes the text "42" in t9010_c0060.
     */
    public final void putValue(final ContentValues cv, final int extraTypeId, final long extraId, final Object objectValue) {
		final int valueType = valueType(extraTypeId, extraId);
    	cv.put("t9010_c0040", Integer.valueOf(valueType));
		// For a type outside 1, 3, 4, 7 and 8, only the type column is written and no value column
		// is set.
		switch(valueType) {
	    case 1:
	    	// A null value here, or for types 3 and 4, throws on unboxing; only type 7 stores a
	    	// null as it is.
	    	cv.put("t9010_c0070", Boolean.toString(((Boolean) objectValue).booleanValue()));
	        break;
	    case 3:
	    	// Numbers are stored as decimal text; readValue reads them back with getInt or
	    	// getLong.
	    	cv.put("t9010_c0060", Integer.toString(((Integer) objectValue).intValue()));
	        break;
	    case 4:
	        cv.put("t9010_c0060", Long.toString(((Long) objectValue).longValue()));
	        break;
	    case 8:
	        // The date is stored as milliseconds, through QueryBuilder.toMillis.
	        cv.put("t9010_c0050", Long.valueOf(QueryBuilder.toMillis((Date) objectValue)));
	        break;
	    case 7:
	        cv.put("t9010_c0070", (String) objectValue);
	        break;
		}
    }
    
    /**
     * Returns the nested category-to-item-to-value map of one entry, read straight from
     * getTableName() with SQLiteQueryBuilder rather than through the subclass's select query.
     * entryId must not be null, since it is unboxed to build the selection argument.
     */
    public final HashMap queryExtras(final SQLiteDatabase db, final Long entryId) {
    	final String[] extraColumnProjection = (String[]) extraColumns.keySet().toArray(new String[extraColumns.size()]);
    	final String[] selectionArgs = { Long.toString(entryId.longValue()) };
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getTableName());
        final Cursor cursor = queryBuilder.query(db, extraColumnProjection,
        		"t9010_c0010 = ?", selectionArgs, null, null, null);
    	
    	HashMap entryExtras;
    	if (null == cursor) {
    		entryExtras = new HashMap(0);
    	}
    	else {
			try {
	    		// An empty result gives an empty map, and the cursor is closed whether fillMap
	    		// succeeds or throws.
	    		if (true == cursor.moveToPosition(0)) {
	    			entryExtras = new HashMap();
	    			fillMap(cursor, entryExtras);
	    		}
	    		else {
	    			entryExtras = new HashMap(0);
	    		}
    		} finally {
	    		cursor.close();
    		}
    	}
		return entryExtras;
    }

    // Updates one number extra and returns the number of updated rows
    public final int updateNumberExtra(SQLiteDatabase db, final Long entryId, final int categoryId,
    		final long itemId, final Number numberValue) {
    	// Unlike insertNumberExtra, the caller chooses the category here, and
    	// valueType(categoryId, itemId) picks the encoding.
    	final SimpleDateFormat dateFormat = DateUtils2.fileTimestampFormat;
    	final Date modDate = new Date();

    	final RecordQuery updateQuery = newUpdateQuery();
    	putValue(updateQuery.values, categoryId, itemId, numberValue);
    	updateQuery.putDate(modDate);
    	updateQuery.addWhereEntryId(entryId);
    	updateQuery.whereTypeEquals(categoryId);
    	updateQuery.addWhereLinkId(itemId);

    	final int updated = SqliteOperations.update(db, updateQuery);
    	// A count other than 1 is logged, but the count itself is returned, so the caller decides
    	// whether 0 or several rows is an error.
    	if (1 != updated) {
    		final HashMap logConfig = AppConstants.LOG_CONFIG;
    		Log.w("t2.b", "print:parentId/categoryId/name:" +entryId+ "/" +categoryId+ "/" +itemId+ ";failed to update extras");
    	}
    	return updated;
    }
	
	/**
	 * syncRecords and syncCategory reuse the returned query for many rows, changing its values or
	 * where arguments between executions.
	 */
	public abstract RecordQuery newInsertQuery();
	
	public abstract RecordQuery newUpdateQuery();

	public abstract RecordQuery newSelectQuery();

	public abstract RecordQuery newDeleteQuery();

	/**
	 * putValue, valuesEqual and insertExtraName all switch on this code, so each category and item
	 * pair must map to the same one of 1, 3, 4, 7 or 8 for writes and comparisons to agree.
	 */
	public abstract int valueType(final int categoryId, final long itemId);

	/**
	 * Used only by queryExtras; every other method reaches the table through the queries the
	 * subclass builds.
	 */
	public abstract String getTableName();
}
