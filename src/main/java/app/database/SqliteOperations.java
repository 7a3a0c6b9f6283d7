/*
 * Runs delete, insert, count, query, id-list and update calls against a given SQLiteDatabase,
 * taking the table text, selection, arguments and values from a QueryBuilder. Each method asks the
 * builder for its WhereClause, copies the argument list into the String array the Android API
 * expects, and passes buildSelectionWithExtras as the table argument. query also turns the
 * builder's column list, order columns and limit pair into a projection and an order string. It
 * caches both on the builder and clears the dirty flags, so later calls reuse them.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.HashMap;

import app.analytics.AnalyticsLogger;
import app.util.AppConstants;

public final class SqliteOperations {
  static {
    HashMap map = AppConstants.SHARED_MAP;
  }

  /**
   * Returns the number of rows SQLite reports deleted. The array copy is skipped when there are no
   * arguments, which leaves an empty array.
   */
  public static int delete(SQLiteDatabase sqLiteDatabase, QueryBuilder queryBuilder) {
    WhereClause whereClause = queryBuilder.buildWhere();

    String[] arr = new String[whereClause.selectionArgs.size()];
    if (arr.length > 0) {
      whereClause.selectionArgs.toArray(arr);
    }

    return sqLiteDatabase.delete(queryBuilder.buildSelectionWithExtras(), whereClause.selection, arr);
  }

  /**
   * Passes "_id" as the column SQLite fills with NULL when values is empty. Returns -1 when the
   * insert fails, either from SQLite's own -1 result or after a caught SQLiteException has been
   * logged.
   */
  public static long insert(SQLiteDatabase sqLiteDatabase, QueryBuilder queryBuilder) {
    ContentValues contentValues = queryBuilder.values;

    long lastInsertedRowId = -1L;
    try {
      lastInsertedRowId = sqLiteDatabase.insert(queryBuilder.buildSelectionWithExtras(), "_id", contentValues);

    } catch (SQLiteException sqliteException) {
      final String id = "SdG5WPXmuaN2aAPGtyVMBqgU";
      String exceptionDescription = AnalyticsLogger.describeException(sqliteException);
      String message = "failed to insert rows into " + queryBuilder.buildSelectionWithExtras();
      AnalyticsLogger.logError(id, "Database", exceptionDescription, message);
      String errorLabel = androidx.activity.i_2.h("error:", message, ":" + id);
      HashMap map = AppConstants.SHARED_MAP;
      Log.e("s2.p", androidx.datastore.preferences.protobuf.h_2.i("s2.p", errorLabel, "error:")
          .append(AppConstants.formatThrowable(sqliteException)).toString());
    }

    return lastInsertedRowId;
  }

  /**
   * Counts with a count(1) projection and honours the builder's group-by and having parts. When
   * those are set, only the first row's count is read, and 0 is returned when the query yields no
   * row.
   */
  public static int count2(SQLiteDatabase sqLiteDatabase, QueryBuilder queryBuilder) {
    String[] columns = {"count" + "(1)"};
    int count = 0;

    WhereClause whereClause = queryBuilder.buildWhere();
    String selection = whereClause.selection;
    String[] selectionArgs = new String[whereClause.selectionArgs.size()];
    {
      if (selectionArgs.length > 0) {
        whereClause.selectionArgs.toArray(selectionArgs);
      }
    }

    String[] selectParts = queryBuilder.getSelectParts();
    // selectParts[0] and selectParts[1] fill the groupBy and having positions of
    // SQLiteDatabase.query.
    Cursor cursor = sqLiteDatabase.query(queryBuilder.buildSelectionWithExtras(), columns, selection, selectionArgs, selectParts[0], selectParts[1], null);
    if (true == cursor.moveToFirst()) {
      count = cursor.getInt(0);
    }
    cursor.close();

    return count;
  }

  /**
   * Returns null, after a warning, for a null builder. Otherwise the caller owns the returned
   * cursor and must close it.
   */
  public static Cursor query(SQLiteDatabase sqLiteDatabase, QueryBuilder queryBuilder) {
    Cursor cursor = null;

    if (queryBuilder == null) {
      HashMap map = AppConstants.SHARED_MAP;
      Log.w("s2.p", "print:p_queryBuilder:null;it will be returned");

    } else {

      // The projection is rebuilt only after the columns change. When condition is true, DISTINCT
      // is prefixed to the first column, which makes the whole select distinct: [a, b] becomes
      // "distinct a", "b".
      if (queryBuilder.hasColumns == true) {
        queryBuilder.hasColumns = false;

        if (queryBuilder.columns != null && queryBuilder.columns.size() > 0) {
          queryBuilder.projection = new String[queryBuilder.columns.size()];
          queryBuilder.projection = queryBuilder.columns.toArray(queryBuilder.projection);

          if (queryBuilder.condition == true) {
            queryBuilder.projection[0] = "distinct" + " " + queryBuilder.projection[0];
          }

        } else {
          queryBuilder.projection = null;
        }
      }

      String[] columns = queryBuilder.projection;

      {
        WhereClause whereClause = queryBuilder.buildWhere();
        String selection = whereClause.selection;
        String[] selectionArgs = new String[whereClause.selectionArgs.size()];
        {
          if (selectionArgs.length > 0) {
            whereClause.selectionArgs.toArray(selectionArgs);
          }
        }

        String[] selectParts = queryBuilder.getSelectParts();

        String orderClause = null;

          // Order text is rebuilt only when orderDirty is set, with the order columns joined by
          // commas: ["x ASC", "y ASC"] gives "x ASC, y ASC".
          if (queryBuilder.orderDirty) {
            queryBuilder.orderDirty = false;
            if (queryBuilder.orderColumns.size() > 0) {
              StringBuilder stringBuilder = new StringBuilder();
              stringBuilder.append(queryBuilder.orderColumns.get(0));
              for (int i = 1; i < queryBuilder.orderColumns.size(); ++i)
                stringBuilder.append(", ").append(queryBuilder.orderColumns.get(i));

              orderClause = stringBuilder.toString();
            }

            queryBuilder.orderClause = orderClause;

            if (queryBuilder.ids != null) {
              String limitClause = null;
              {
                StringBuilder limitClauseBuilder = new StringBuilder();

                // ids[0] is the limit and ids[1] the offset, with -1 meaning no offset: {20, -1}
                // gives "limit 20" and {20, 40} gives "limit 20 offset 40". The result is appended
                // after any order text.
                if (-1 == queryBuilder.ids[1]) {
                  limitClause = limitClauseBuilder.append("limit").append(" ").append(queryBuilder.ids[0]).toString();

                } else {
                  limitClause = limitClauseBuilder.append("limit")
                      .append(" ").append(Integer.toString(queryBuilder.ids[0]))
                      .append(" ").append("offset")
                      .append(" ").append(Integer.toString(queryBuilder.ids[1])).toString();
                }

                if (queryBuilder.orderClause != null) {
                  orderClause = queryBuilder.orderClause + " " + limitClause;

                } else {
                  orderClause = limitClause;
                }

                queryBuilder.orderClause = orderClause;
              }
            }
          }

          orderClause = queryBuilder.orderClause;

          // The cached order text, limit included, goes in as the orderBy argument.
          cursor = sqLiteDatabase.query(queryBuilder.buildSelectionWithExtras(), columns, selection, selectionArgs, selectParts[0], selectParts[1], orderClause);
      }

    }

    return cursor;
  }

  /**
   * Collects the _id column of every row that query returns, in cursor order. A null builder or an
   * empty result gives an empty array, and the cursor is closed even if reading throws.
   */
  public static long[] queryIds(SQLiteDatabase sqLiteDatabase, QueryBuilder queryBuilder) {
    long[] ids;

    Cursor cursor = query(sqLiteDatabase, queryBuilder);
    if (cursor == null) {
      ids = new long[0];

    } else {
      try {
        int size = cursor.getCount();
        if (size > 0) {
          int id_Index = cursor.getColumnIndex("_id");
          ids = new long[size];

          int i = 0;
          while (true == cursor.moveToPosition(i)) {
            ids[i] = cursor.getLong(id_Index);
            ++i;
          }

        } else {
          ids = new long[0];
        }

      } finally {
        cursor.close();
      }
    }

    return ids;
  }

  /**
   * Writes the builder's values to the rows matching its where clause and returns SQLite's count
   * of changed rows.
   */
  public static int update(SQLiteDatabase sqLiteDatabase, QueryBuilder queryBuilder) {
    ContentValues contentValues = queryBuilder.values;

    WhereClause whereClause = queryBuilder.buildWhere();
    String[] selectionArgs = new String[whereClause.selectionArgs.size()];
    {
      if (selectionArgs.length > 0) {
        whereClause.selectionArgs.toArray(selectionArgs);
      }
    }

    return sqLiteDatabase.update(queryBuilder.buildSelectionWithExtras(), contentValues, whereClause.selection, selectionArgs);
  }
}
