/*
 * Maps label rows of the t0050 table to and from objects through static helpers. Writes go through
 * fillValues, which copies a ChannelObject into ContentValues that insertLabels then stamps with
 * the current time, while updateField changes one of two columns and restamps the row. Reads build
 * queries that project the columns in columnNames, and readLabel (one row) or readLabels (all
 * rows) turns the resulting cursor into LabelRecord objects taken from LabelPool. insertLabels and
 * deleteByIds report through a Result whose enabled flag is cleared on empty input, and for
 * inserts on any failed row; updateField returns a boolean.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import androidx.datastore.preferences.protobuf.n_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.channel3.ChannelObject;
import app.channel3.LabelRecord;
import app.channel3.Result;
import app.channel3.StarredLabel;
import app.database.QueryBuilder;
import app.database.SqliteOperations;
import app.database.TableQuery;
import app.pool.ObjectPool;
import app.util.AppConstants;
import pool.LabelPool;

public final class LabelTable
{
  /**
   * Each column name maps to itself. queryLabels and findLabelById hand the map through n_2.q to
   * setProjection, so every column that readLabel and readLabels read must be listed here.
   */
  public static final TreeMap<String, String> columnNames;
  static
  {
    @SuppressWarnings("unused")
    final HashMap logSettings = AppConstants.logSettings;
    columnNames = new TreeMap<String, String>();
    columnNames.put(BaseColumns._ID, BaseColumns._ID);
    columnNames.put("t0050_c0010", "t0050_c0010");
    columnNames.put("t0050_c0020", "t0050_c0020");
    columnNames.put("t0050_c0030", "t0050_c0030");
    columnNames.put("t0050_c0040", "t0050_c0040");
    columnNames.put("t0050_c0050", "t0050_c0050");
    columnNames.put("t0050_c0060", "t0050_c0060");
    columnNames.put("t0050_c0070", "t0050_c0070");
    columnNames.put("t0050_c0090", "t0050_c0090");
    columnNames.put("t0050_c0080", "t0050_c0080");
    columnNames.put("t0050_c00a0", "t0050_c00a0");
    columnNames.put("t0050_c00b0", "t0050_c00b0");
    columnNames.put("t0050_c00c0", "t0050_c00c0");
    columnNames.put("t0050_c00d0", "t0050_c00d0");
    @SuppressWarnings("unused")
    final TreeMap<String, String> projection = new TreeMap<String, String>();
    projection.put(BaseColumns._ID, "t0050._id");
    projection.put("t0050_c0010", "t0050.t0050_c0010");
    projection.put("t0050_c0020", "t0050.t0050_c0020");
    projection.put("t0050_c0030", "t0050.t0050_c0030");
    projection.put("t0050_c0040", "t0050.t0050_c0040");
    projection.put("t0050_c0050", "t0050.t0050_c0050");
    projection.put("t0050_c0060", "t0050.t0050_c0060");
    projection.put("t0050_c0070", "t0050.t0050_c0070");
    projection.put("t0050_c0090", "t0050.t0050_c0090");
    projection.put("t0050_c0080", "t0050.t0050_c0080");
    projection.put("t0050_c00a0", "t0050.t0050_c00a0");
    projection.put("t0050_c00b0", "t0050.t0050_c00b0");
    projection.put("t0050_c00c0", "t0050.t0050_c00c0");
    projection.put("t0050_c00d0", "t0050.t0050_c00d0");
  }

  /**
   * Deletes every row whose _ID is in labelIds using a single IN clause, and returns in value
   * whatever count SqliteOperations.delete reports. An empty array skips the database and returns
   * value -1 with enabled false. A null array throws on .length.
   */
  @SuppressWarnings("unchecked")
  public static Result<Integer> deleteByIds(SQLiteDatabase db, long[] labelIds)
  {
    final Result<Integer> res = new Result<Integer>(
            0, true);
    if (0 >= labelIds.length)
    {
      res.enabled = false;
      res.value = -1;
      return res;
    }

    final QueryBuilder query = new TableQuery(3, 0);
    query.whereDirty = true;
    query.whereClauses.add(QueryBuilder.longsInClause(query.tablePrefixes[0],
        BaseColumns._ID, labelIds));
    final int deletedNum = SqliteOperations.delete(db, query);
    res.value = deletedNum;
    return res;
  }

  /**
   * Inserts each record as a new row and splits the records into two lists: value[0] gets those
   * whose insert failed, and value[1] gets those inserted, which also receive the new row id and
   * the insert time as their updated date. A failed row clears enabled but does not stop the loop.
   * With three records where the middle one fails, two rows are written, value[0] holds one item,
   * value[1] holds two, and enabled is false. Empty input returns two empty lists with enabled
   * false.
   */
  @SuppressWarnings("unchecked")
  public static Result<List<ChannelObject>[]> insertLabels(SQLiteDatabase db,
      ArrayList<? extends ChannelObject> records)
  {
    final Result<List<ChannelObject>[]> res = new Result<List<ChannelObject>[]>(new List[] {
      new ArrayList<ChannelObject>(0), new ArrayList<ChannelObject>(0) }, true);
    if (0 >= records.size())
    {
      res.enabled = false;
      return res;
    }

    @SuppressWarnings("unused")
    final SimpleDateFormat formatter = DateUtils2.fileTimestampFormat;
    // One timestamp is taken before the loop, so every row in a batch gets the same t0050_c00c0
    // value and every inserted item the same updated date.
    final Date now = new Date();

    // [0] collects the rows that failed to insert
    // [1] collects the rows that were inserted
    final List<ChannelObject>[] resValue = res.value;
    final List<ChannelObject> notsync = resValue[0];
    final List<ChannelObject> sync = resValue[1];

    final QueryBuilder query = new TableQuery(1, 0);
    // One ContentValues is reused for all rows. This works because fillValues puts all thirteen
    // data columns each time, overwriting the previous record's values.
    final ContentValues values = new ContentValues();

    // Records are walked from last to first, so rows are inserted in reverse list order and both
    // result lists come out reversed relative to the input.
    for (int i = records.size() - 1; 0 <= i; i--)
    {
      final ChannelObject item = records.get(i);
      fillValues(item, values);
      query.values = values;

      // Replaces the value fillValues wrote from the item's created date with the insert time.
      query.values.put("t0050_c00c0", QueryBuilder.toMillis(now));

      final long exist = SqliteOperations.insert(db, query);
      // A negative id from the insert counts as failure, and the item is left without a new object
      // id.
      if (0L > exist)
      {
        notsync.add(item);
        final String message = "t0050:error in inserting row";
        AnalyticsLogger.logWarn("hkShYCPJHm53SKFYfJSMcByx", "Database", "t0050", message);
        @SuppressWarnings("unused")
        final HashMap logSettings = AppConstants.logSettings;
        final String msg = "print:" + message + ":hkShYCPJHm53SKFYfJSMcByx";
        Log.w("t2.g", msg);
        res.enabled = false;
        continue;
      }
      item.setObjectId(exist);
      item.setUpdatedDate(now);
      sync.add(item);
    }

    return res;
  }

  /**
   * Returns an open cursor over rows whose t0050_c00b0 equals 1, sorted by t0050_c0030 ascending.
   * The cursor is not closed here; the caller owns it, for example after passing it to readLabels.
   */
  public static Cursor queryLabels(SQLiteDatabase db, String filter)
  {
    final QueryBuilder query = new TableQuery();
    query.setProjection(n_2.q(columnNames));

    query.whereDirty = true;
    query.whereClauses.add(QueryBuilder.intClause(query.tablePrefixes[0],
        "t0050_c00b0", " = ", 1));

    // A null or empty filter adds no LIKE clause, so all rows with t0050_c00b0 = 1 are returned.
    // Otherwise the filter is passed to likeClause against t0050_c0010.
    if (false == TextUtils.isEmpty(filter))
    {
      query.whereDirty = true;
      query.whereClauses.add(QueryBuilder.likeClause(query.tablePrefixes[0],
          "t0050_c0010", " LIKE ", filter));
    }

    query.orderDirty = true;
    query.orderColumns.add(query.tablePrefixes[0] + "t0050_c0030 ASC");

    final Cursor cursor = SqliteOperations.query(db, query);

    return cursor;
  }

  /**
   * Looks up the row with the given _ID and returns it as a pooled LabelRecord, or null when the
   * query yields no cursor or no row.
   */
  public static LabelRecord findLabelById(long id, SQLiteDatabase db)
  {
    @SuppressWarnings("unchecked")
    final QueryBuilder query = new TableQuery(4, 0);
    query.setProjection(n_2.q(columnNames));
    query.whereDirty = true;
    query.whereClauses.add(QueryBuilder.longClause(id,
        query.tablePrefixes[0], BaseColumns._ID, " = "));
    Cursor cursor = SqliteOperations.query(db, query);
    LabelRecord masterItem = null;
    if (null != cursor)
    {
      try
      {
        // moveToPosition(0) returns false on an empty cursor, which leaves masterItem null. The
        // finally block closes the cursor even if readLabel throws.
        if (true == cursor.moveToPosition(0))
        {
          masterItem = readLabel(cursor);
        }
      }
      finally
      {
        cursor.close();
      }
    }

    return masterItem;
  }

  /**
   * Reads the cursor's current row into a LabelRecord taken from LabelPool, so the cursor must
   * already be positioned, and each field set here replaces what the pooled object held. Indexes
   * are looked up by name on every call; getColumnIndex gives -1 for an absent column, so the
   * cursor must project every column in columnNames. The millisecond value in t0050_c00c0 becomes
   * the timestamp; for example, 0 gives the epoch date.
   */
  @SuppressWarnings("unused")
  public static LabelRecord readLabel(Cursor cursor)
  {
    final LabelRecord item = LabelPool.acquire("QYAfTvPCqq3dUXc2HpjmAALL");
    int i = 0;
    item.labelId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
    item.type = cursor.getString(cursor.getColumnIndex("t0050_c0010"));
    item.name = cursor.getString(cursor.getColumnIndex("t0050_c0020"));
    item.displayName = cursor.getString(cursor.getColumnIndex("t0050_c0030"));
    item.description = cursor.getString(cursor.getColumnIndex("t0050_c0040"));
    item.sourceName = cursor.getString(cursor.getColumnIndex("t0050_c0050"));
    item.remoteKey = cursor.getString(cursor.getColumnIndex("t0050_c0060"));
    item.data = cursor.getBlob(cursor.getColumnIndex("t0050_c0070"));
    i = cursor.getColumnIndex("t0050_c0090");
    item.syncVersion = cursor.getInt(i);
    i = cursor.getColumnIndex("t0050_c0080");
    item.version = cursor.getInt(i);
    i = cursor.getColumnIndex("t0050_c00a0");
    item.localVersion = cursor.getInt(i);
    i = cursor.getColumnIndex("t0050_c00b0");
    item.visibility = cursor.getInt(i);
    i = cursor.getColumnIndex("t0050_c00c0");
    final long dateMs = cursor.getLong(i);
    item.timestamp = new Date(dateMs);
    i = cursor.getColumnIndex("t0050_c00d0");
    item.priority = cursor.getInt(i);

    return item;
  }

  /**
   * Converts every row of the cursor into a LabelRecord, in cursor order, and returns them in a
   * list sized to the row count. An empty cursor yields an empty list. Column indexes are resolved
   * once up front rather than per row, and all records are drawn from the pool in one batch before
   * any row is read.
   */
  public static ArrayList<LabelRecord> readLabels(Cursor cursor)
  {
    final int dataCount = cursor.getCount();
    final ArrayList<LabelRecord> dataList =
        new ArrayList<LabelRecord>(dataCount);

    int i = 0;
    i = cursor.getColumnIndex(BaseColumns._ID);
    final int columnID = i;
    i = cursor.getColumnIndex("t0050_c0010");
    final int columnLabelId = i;
    i = cursor.getColumnIndex("t0050_c0020");
    final int columnLabelName = i;
    i = cursor.getColumnIndex("t0050_c0030");
    final int columnContent = i;
    i = cursor.getColumnIndex("t0050_c0040");
    final int columnIntro = i;
    i = cursor.getColumnIndex("t0050_c0050");
    final int columnUrl = i;
    i = cursor.getColumnIndex("t0050_c0060");
    final int columnIcon = i;
    i = cursor.getColumnIndex("t0050_c0070");
    final int columnSummary = i;
    i = cursor.getColumnIndex("t0050_c0090");
    final int columnVersion = i;
    i = cursor.getColumnIndex("t0050_c0080");
    final int columnFeedType = i;
    i = cursor.getColumnIndex("t0050_c00a0");
    final int columnRank = i;
    i = cursor.getColumnIndex("t0050_c00b0");
    final int columnFlags = i;
    i = cursor.getColumnIndex("t0050_c00c0");
    final int columnCreatedDate = i;
    i = cursor.getColumnIndex("t0050_c00d0");
    final int columnPriority = i;

    {
      {
        final int countSize = dataCount;
        final ObjectPool<LabelRecord> pool = LabelPool.pool;
        // Records are taken while holding the LabelPool class lock and then the pool's own lock,
        // in that order; other code taking both locks must use the same order to avoid deadlock.
        // The loop below relies on acquireMany appending exactly dataCount records to dataList.
        synchronized (LabelPool.class)
        {
          synchronized (pool)
          {
            pool.acquireMany(countSize, "khzpc5asu7UDptVNFuJ5gSJK", dataList);
          }
        }
      }
    }

    for (i = 0; i < dataCount; ++i)
    {
      // Each row is reached by absolute position, so the cursor's starting position does not
      // matter. Afterwards the cursor is left on the last row.
      cursor.moveToPosition(i);
      final LabelRecord item = dataList.get(i);
      item.labelId = cursor.getLong(columnID);
      item.type = cursor.getString(columnLabelId);
      item.name = cursor.getString(columnLabelName);
      item.displayName = cursor.getString(columnContent);
      item.description = cursor.getString(columnIntro);
      item.sourceName = cursor.getString(columnUrl);
      item.remoteKey = cursor.getString(columnIcon);
      item.data = cursor.getBlob(columnSummary);
      item.version = cursor.getInt(columnFeedType);
      item.syncVersion = cursor.getInt(columnVersion);
      item.localVersion = cursor.getInt(columnRank);
      item.visibility = cursor.getInt(columnFlags);
      final long dateMs = cursor.getLong(columnCreatedDate);
      item.timestamp = new Date(dateMs);
      item.priority = cursor.getInt(columnPriority);
    }

    return dataList;
  }

  /**
   * Copies the item's fields into the thirteen data columns and does not put _ID. Each put
   * overwrites a same-named key, which lets callers reuse one ContentValues across records. The
   * created date is stored as milliseconds through QueryBuilder.toMillis.
   */
  public static void fillValues(ChannelObject item, ContentValues values)
  {
    values.put("t0050_c0010", item.getSubtitle());
    values.put("t0050_c0020", item.getCategory());
    values.put("t0050_c0030", item.getLabelName());
    values.put("t0050_c0040", item.getContent());
    values.put("t0050_c0050", item.getSummary());
    values.put("t0050_c0060", item.getUrl());
    values.put("t0050_c0070", item.getIcon());
    values.put("t0050_c0090", item.getVersion());
    values.put("t0050_c0080", item.getFeedType());
    values.put("t0050_c00a0", item.getRank());
    values.put("t0050_c00b0", item.getPriority());
    values.put("t0050_c00c0", QueryBuilder.toMillis(item.getCreatedDate()));
    values.put("t0050_c00d0", item.getCount());
  }

  /**
   * Sets one column of the row with labelId, or applies with no id condition when labelId equals
   * StarredLabel.NO_ID, and always restamps t0050_c00c0 with the current time. Only t0050_c0030,
   * whose value must be a String, and t0050_c00d0, whose value must be an Integer and is stored as
   * its decimal string (7 becomes "7"), are handled. Any other csField changes only the timestamp.
   * A wrong value type throws ClassCastException.
   */
  public static boolean updateField(SQLiteDatabase db,
      Long labelId, String csField, Object value)
  {
    @SuppressWarnings("unused")
    final SimpleDateFormat formatter = DateUtils2.fileTimestampFormat;
    final Date now = new Date();
    boolean ok = false;

    @SuppressWarnings("unchecked")
    final QueryBuilder query = new TableQuery(2, 0);
    if (true == "t0050_c0030".equals(csField))
    {
      String itemValue = (String)value;
      query.values.put("t0050_c0030", itemValue);
    }
    else if (true == "t0050_c00d0".equals(csField))
    {
      int intValue = (Integer)value;
      query.values.put("t0050_c00d0",
          Integer.toString(intValue));
    }

    query.values.put("t0050_c00c0", QueryBuilder.toMillis(now));

    // A null labelId is not equal to NO_ID, so it reaches longValue() and throws.
    if (false == StarredLabel.NO_ID.equals(labelId))
    {
      query.whereDirty = true;
      query.whereClauses.add(QueryBuilder.longClause(labelId.longValue(),
          query.tablePrefixes[0], BaseColumns._ID, " = "));
    }

    final int rowsAffected = SqliteOperations.update(db, query);

    // With a specific id, exactly one updated row counts as success; 0 or 2 rows log a warning and
    // return false. Without an id condition, any count, including 0, returns true.
    if (false == StarredLabel.NO_ID.equals(labelId))
    {
      if (1 != rowsAffected)
      {
        String message = "labelId:{id=" + labelId + "}";
        message += ";" + rowsAffected + " row(s) updated,";
        message += " which does not match the expected value 1";
        final String msg = "print:" + message;
        @SuppressWarnings("unused")
        final HashMap logSettings = AppConstants.logSettings;
        Log.w("t2.g", msg);
      }
      else
      {
        ok = true;
      }
    }
    else
    {
      // No error if all are updated
      ok = true;
    }

    return ok;
  }

}
