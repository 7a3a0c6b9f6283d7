/*
 * Static database helpers for archive items. loadItem runs a caller-prepared JoinQuery to re-read
 * one row by id and fills the caller's ArchiveItem from it. deleteItems and deleteMatchingItems
 * remove rows through CursorMapper.deleteChannel3 inside a DatabaseTransaction. Each delete
 * commits only when deleteChannel3 reports a positive count; otherwise endTransaction runs without
 * setTransactionSuccessful and an error is logged. No state is kept between calls beyond the query
 * and item the caller passes in.
 */
package app.channel2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

import app.analytics.AnalyticsLogger;
import app.channel3.ArchiveItem;
import app.util.AppConstants;
import app.database.DatabaseHelper;
import app.database.DatabaseTransaction;
import app.database.JoinQuery;
import app.database.QueryBuilder;
import app.database.SqliteOperations;
import app.database.WhereClause;
import app.db.tables.CursorMapper;

public final class ItemTransactions {

    public static final int DEFAULT_STATUS;

    static {
        DEFAULT_STATUS = 0;
    }

    // Re-reads the item whose id is in the row's "_id" column and fills the given item from it.
    // When no row is found the item is reset, its status set to 16777216 and null is returned.
    public static ArchiveItem loadItem(
            final DatabaseHelper db
            , final JoinQuery query
            , final Cursor row
            , final ArchiveItem it
    ){
        final String LOG_ID = "3g4wVZsptURmLduaAQqnsYr3";
        final String HEAD = "ItemObj";
        final String SIFU = "queryObjBySqlBuilder";

        ArchiveItem ret = null;

        {
            // Precondition: the query's first where clause must be a WhereClause, or this throws
            // IndexOutOfBoundsException or ClassCastException. Its arguments are overwritten on
            // every call, so one query object can be reused across many rows.
            final WhereClause clause = (WhereClause) query.whereClauses.get(0);
            // bind the row's id as the selection argument
            clause.selectionArgs = QueryBuilder.singletonLong(
                    row.getLong(
                            row.getColumnIndex(
                                    "_id"
                            )
                    )
            );
        }

        // Set after the argument change so the query is flagged as changed before it runs; the
        // query object is mutated and handed back to the caller in that state.
        query.whereDirty = true;

        // A null cursor is handled exactly like an empty result: the item is reset and null is
        // returned.
        Cursor qc = SqliteOperations.query(db.readDatabase, query);
        if(null == qc){
            it.reset2();
            it.layoutType = 16777216;
            AnalyticsLogger.logDebug(LOG_ID, HEAD, SIFU, "setStatus(PHYSICALLY_DELETED)");
        }else{
            try {
                // Only the first row is used; any further rows are ignored.
                if (true == qc.moveToPosition(0)){
                    CursorMapper.fillItem(qc, it);
                    ret = it;
                }else{
                    it.reset2();
                    it.layoutType = 16777216;
                    AnalyticsLogger.logDebug("eyLuJjqfQ2rj4nwNNvxU3EH5", HEAD, SIFU, "setStatus(PHYSICALLY_DELETED)");
                }
            }finally {
                qc.close();
                qc = null;
            }
        }

        // On success this is the same instance the caller passed in, filled in place; null means
        // the row was not found.
        return ret;
    }

    public static void deleteItems(final long[] rowIds){
        final String LOG_ID = "fNejZGXBjNf3kxWWpDtq6Qrq";
        final String HEAD = "q2.a";

        // A new helper is created on each call. The same LOG_ID is passed to beginTransaction and
        // endTransaction so the two calls pair up.
        final DatabaseTransaction dbHelper = new DatabaseHelper(2);
        dbHelper.beginTransaction(LOG_ID);
        try{
            long deletedCount = CursorMapper.deleteChannel3(dbHelper.writeDatabase, rowIds);

            // A count of 0 leaves the transaction unmarked, so endTransaction ends it without
            // committing.
            if(0 < deletedCount){
                dbHelper.setTransactionSuccessful();
            }else{
                HashMap map = AppConstants.REGISTRY;
                Log.e(HEAD, "error:manager:transaction rollbacked");
            }
        }finally {
            dbHelper.endTransaction(LOG_ID);
        }
    }

    /**
     * Deletes all items whose status column "t1010_c00b0" equals 8.
     */
    public static void deleteMatchingItems(){
        final String LOG_ID = "MAkncK3hNzKuk5vJZHCuRVDv";
        final String HEAD = "q2.a";

        // Ids are read from the read database outside any transaction. Only the delete that
        // follows runs inside one.
        final DatabaseTransaction tr = new DatabaseHelper();
        final SQLiteDatabase dbRead = tr.readDatabase;

        JoinQuery query = new JoinQuery(4);
        query.addIdColumn();
        query.whereDirty = true;

        // Filters on the first table prefix's column t1010_c00b0 compared with " = " against the
        // int 8.
        query.whereClauses.add(
                QueryBuilder.intClause(
                        query.tablePrefixes[0]
                        , "t1010_c00b0"
                        , " = "
                        , 8
                )
        );

        // The returned array is dereferenced below without a null check, so queryIds must return
        // an array, possibly empty.
        long[] deleteRowIds =
                SqliteOperations.queryIds(dbRead, query);

        boolean profoundFlag = false;

        // With no matching ids the transaction is never begun, so begin and end calls occur only
        // when there is something to delete.
        if(0 < deleteRowIds.length){
            profoundFlag = true;
        }else{
            deleteRowIds = null;
        }

        if(false != profoundFlag && null != deleteRowIds){
            int toDeletePhysicallyCount = deleteRowIds.length;

            tr.beginTransaction(LOG_ID);
            try{
                if(0 < toDeletePhysicallyCount){
                    long deletedCount = CursorMapper.deleteChannel3(tr.writeDatabase, deleteRowIds);

                    // Same commit rule as deleteItems: only a positive deleted count marks the
                    // transaction successful.
                    if(0 < deletedCount){
                        tr.setTransactionSuccessful();
                    }else{
                        HashMap map = AppConstants.REGISTRY;
                        Log.e(HEAD, "error:manager:transaction rollbacked");
                    }
                }
            }finally {
                tr.endTransaction(LOG_ID);
            }
        }
    }
}
