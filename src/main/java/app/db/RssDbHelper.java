/*
 * Keeps one process-wide SQLiteOpenHelper for rss02.db at schema version 1, created lazily by
 * getInstance from the application context. onCreate builds two tables and their indexes, and
 * onUpgrade does nothing.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldebex.mobile.android.beeReader.AppHelper;

public final class RssDbHelper extends SQLiteOpenHelper {
    public static RssDbHelper instance;

    public RssDbHelper(Context context) {
        super(context, "rss02.db", null, 1);
    }

    public static synchronized RssDbHelper getInstance() {
        return getInstance(AppHelper.AppContextHolder.appContext);
    }

    public static synchronized RssDbHelper getInstance(Context context) {
        if (instance == null) instance = new RssDbHelper(context);
        return instance;
    }

    public static void vacuum(SQLiteDatabase db) {
        // VACUUM rebuilds the database file to reclaim free pages. SQLite rejects it inside an
        // open transaction, so callers must not hold one.
        db.execSQL("vacuum");
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE t1010 ( _id INTEGER PRIMARY KEY, t1010_c0010 TEXT, t1010_c0020 TEXT, t1010_c0030 TEXT, t1010_c0040 TEXT, t1010_c0050 TEXT, t1010_c0060 TEXT, t1010_c0070 TEXT, t1010_c0080 TEXT, t1010_c0090 TEXT, t1010_c00a0 DATETIME, t1010_c00b0 INTEGER, t1010_c00c0 DATETIME, t1010_c1010 INTEGER, t1010_c1020 INTEGER );");
        db.execSQL("CREATE INDEX IF NOT EXISTS t1010_idx1 ON t1010 ( t1010_c1010);");
        // The columns carry the t9010 prefix while the table is named t1020, so queries must use
        // these column names. The unique index below rejects a second row that repeats the same
        // three values.
        db.execSQL("CREATE TABLE t1020 ( _id INTEGER PRIMARY KEY, t9010_c0010 INTEGER NOT NULL, t9010_c0020 INTEGER NOT NULL, t9010_c0030 INTEGER NOT NULL, t9010_c0040 INTEGER, t9010_c0050 DATETIME, t9010_c0060 INTEGER, t9010_c0070 TEXT, t9010_c0080 BLOB, t9010_c0090 DATETIME );");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS t1020_uidx1 ON t1020 ( t9010_c0010, t9010_c0020, t9010_c0030 );");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
