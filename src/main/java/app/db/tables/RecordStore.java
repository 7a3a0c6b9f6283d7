/*
 * Writes and reads rows of the t1030 table. insertRecords stores ItemKey objects one at a time
 * with a shared timestamp and a hash of their joined url and title, and writes each new row id
 * back into its ItemKey. queryRecent returns a cursor of _ID values ordered by t1030_c0030 newest
 * first, optionally restricted through whereEntryId to the given object's id.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.channel3.BaseItem;
import app.channel3.ChannelObj;
import app.channel3.ItemKey;
import app.channel3.Result;
import app.channel3.SpecialIds;
import app.database.QueryBuilder;
import app.database.SettingsTable;
import app.database.SqliteOperations;
import app.util.AppConstants;

public final class RecordStore
{
  public static final TreeMap<String, String> columnNames;
  static
  {
    columnNames = new TreeMap<String, String>();
    columnNames.put(BaseColumns._ID, BaseColumns._ID);
    columnNames.put("t1030_c0010", "t1030_c0010");
    columnNames.put("t1030_c0020", "t1030_c0020");
    columnNames.put("t1030_c0060", "t1030_c0060");
    columnNames.put("t1030_c0030", "t1030_c0030");
    columnNames.put("t1030_c0040", "t1030_c0040");
    @SuppressWarnings("unused")
    final TreeMap<String, String> projection = new TreeMap<String, String>();
    projection.put(BaseColumns._ID, "t1030._id");
    projection.put("t1030_c0010", "t1030.t1030_c0010");
    projection.put("t1030_c0020", "t1030.t1030_c0020");
    projection.put("t1030_c0060", "t1030.t1030_c0060");
    projection.put("t1030_c0030", "t1030.t1030_c0030");
    projection.put("t1030_c0040", "t1030.t1030_c0040");
  }

  /**
   * Unlike the label insert, the loop stops at the first failed row and returns, with enabled
   * false, how many rows were inserted before it. Those earlier rows stay written and keep their
   * new ids. With five items where the third fails, value is 2. Empty input returns -1 with
   * enabled false.
   */
  public static Result<Integer> insertRecords(SQLiteDatabase db,
      ArrayList<ItemKey> itemList)
  {
    final Result<Integer> res = new Result<Integer>(
            0, true);

    // The input has no item, no need to insert
    if (0 >= itemList.size())
    {
      res.value = -1;
      res.enabled = false;
      return res;
    }

    @SuppressWarnings("unused")
    final SimpleDateFormat formatter = DateUtils2.fileTimestampFormat;
    final Date now = new Date();
    @SuppressWarnings("unchecked")
    final QueryBuilder query = new SettingsTable(1);
    final ContentValues values = new ContentValues();

    int itemSize = 0;
    for (final ItemKey item : itemList)
    {
      values.put("t1030_c0010", item.parentId);
      values.put("t1030_c0020", item.url);
      values.put("t1030_c0060", item.title);
      values.put("t1030_c0030", QueryBuilder.toMillis(item.date));
      String joinString = BaseItem.joinUrl(item.url, item.title);
      // String.hashCode is fixed by the language, so the same url and title always give the same
      // stored int.
      values.put("t1030_c0050", joinString.hashCode());
      query.values = values;

      query.values.put("t1030_c0040", QueryBuilder.toMillis(now));

      final long exist = SqliteOperations.insert(db, query);
      if (0L > exist)
      {
        final String message = "t1030:error in inserting row";
        AnalyticsLogger.logWarn("wMXA6NgKrZLW8WEthSNP9UPh", "Database", "t1030", message);
        @SuppressWarnings("unused")
        final HashMap logSettings = AppConstants.logSettings;
        final String msg = "print:" + message + ":wMXA6NgKrZLW8WEthSNP9UPh";
        Log.w("t2.c", msg);
        res.value = itemSize;
        res.enabled = false;
        break;
      }
      item.id = exist;
      itemSize++;
    }

    if (!res.enabled)
    {
      return res;
    }

    res.value = itemSize;
    return res;
  }

  /**
   * The returned cursor is not closed here; the caller owns it.
   */
  @SuppressWarnings("unchecked")
  public static Cursor queryRecent(SQLiteDatabase db, ChannelObj object, int level)
  {
    final SettingsTable query = new SettingsTable(4);
    query.queryCount++;

    query.addAliasedColumn(query.tablePrefixes[0], BaseColumns._ID);
    // An object whose id equals SpecialIds.ZERO_ID gets no id condition, so the cursor covers all
    // rows. A null object throws here.
    if (false == SpecialIds.ZERO_ID.equals(object.id))
    {
      query.whereEntryId(object.id);
    }

    query.orderDirty = true;
    query.orderColumns.add(query.tablePrefixes[0] + "t1030_c0030 DESC");

    query.orderDirty = true;
    final int[] range =
      { -1, level };
    query.ids = range;

    final Cursor cursor = SqliteOperations.query(db, query);
    return cursor;
  }

}
