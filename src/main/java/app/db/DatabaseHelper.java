/*
 * Opens and evolves the app's main SQLite database through one shared helper. A fresh install gets
 * the current schema of six tables and their indexes in onCreate. onUpgrade instead enters a chain
 * of version steps chosen by the old version; the steps add columns, rewrite and merge label rows
 * in t0050, move SharedPreferences keys into extras rows and schedule WorkManager jobs. After the
 * chain, onUpgrade refreshes the preset database, reconciles existing channels against it through
 * syncSubscriptions and updateSubscriptionSettings, and logs a few settings. Several steps open
 * their own transactions on the database they are given, and the static helpers can also be called
 * outside an upgrade.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.datastore.preferences.protobuf.n_2;

import com.daldebex.mobile.android.beeReader.BeeReader;
import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.AppHelper.AppContextHolder;
import com.daldebex.mobile.android.beeReader.ui.fragment.SubscriptionHelper;
import com.daldebex.mobile.android.beeReader.ui.service.SchedulerWorker;

import app.analytics.AnalyticsLogger;
import app.channel2.ChannelStore;
import app.channel2.LabelStore;
import app.channel2.RecordQueries;
import app.database.SqliteOperations;
import app.database.JoinQuery2;
import app.database.QueryBuilder;
import app.database.RecordQuery;
import app.database.SettingsTable;
import app.database.TransactionManager;
import app.database.DatabaseTransaction;
import app.database.WhereClause;
import app.channel3.PrefDefaults.PrefTable;
import app.channel3.BaseChannelItem;
import app.channel3.ChannelObj;
import app.channel3.LabelRecord;
import app.channel3.PresetChannel;
import app.channel3.ItemInfo;
import app.channel3.Result;
import pool.LabelChannelPool;
import pool.LabelPool;
import app.prefs.PreferenceStore;
import app.prefs.PreferenceStore.CacheSettings;
import app.prefs.PreferenceStore.SyncState;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkManager;
import app.db.tables.ExtrasStore;
import app.db.tables.ItemTable;
import app.db.tables.LabelTable;
import app.db.tables.CategoryTable;
import app.util.AppConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * getOrCreateInstance and getInstance hand out one shared helper; the constructor is public, so a
 * direct new builds a separate one.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Schema version passed to SQLiteOpenHelper; when the stored version is lower the framework
     * calls onUpgrade with both numbers. The switch there has labels only up to 128, so a database
     * at 129 through 140 runs no step and goes straight to the common tail after the switch.
     */
    public static final int DATABASE_VERSION = 141;
    public static final String DATABASE_NAME = "rss01.db";
    /**
     * Shared singleton, set lazily by getOrCreateInstance under the class lock; being public, any
     * code can also read or overwrite it directly.
     */
    public static DatabaseHelper instance;

    /**
     * SQLiteOpenHelper defers opening the file until the first getReadableDatabase or
     * getWritableDatabase call, which is when onCreate or onUpgrade runs.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first caller's context is the one kept; later calls return the same helper and ignore
     * their argument. Synchronized on the class so two threads racing on the first call cannot
     * build two helpers.
     */
    public static synchronized DatabaseHelper getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public static synchronized DatabaseHelper getInstance() {
        // Delegates with the globally held application context, so it relies on
        // AppContextHolder.appContext having been set before the first helper is built.
        return getOrCreateInstance(AppContextHolder.appContext);
    }

    /**
     * Always throws, so clone() cannot produce a second helper.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * The framework calls this once, when no database file exists; it builds the latest schema
     * directly, so none of the onUpgrade steps run on a fresh install. The install date is
     * recorded here as well, because onUpgrade never runs on that path.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Two text columns of t0010, c0010 and c0030, are UNIQUE NOT NULL, so a second row with
        // the same value in either fails to insert; c0240 is NOT NULL as well. syncSubscriptions
        // later rewrites c0010 and updateSubscriptionSettings rewrites c0020 of existing rows.
        String query = "CREATE TABLE t0010 ( _id INTEGER PRIMARY KEY, t0010_c0010 TEXT UNIQUE NOT NULL, t0010_c0020 TEXT, t0010_c0030 TEXT UNIQUE NOT NULL, t0010_c0040 TEXT, t0010_c0050 TEXT, t0010_c0060 TEXT, t0010_c0070 TEXT, t0010_c0080 TEXT, t0010_c0090 BLOG, t0010_c00b0 INTEGER, t0010_c00a0 INTEGER, t0010_c00c0 TEXT, t0010_c00d0 DATETIME, t0010_c00e0 DATETIME, t0010_c00f0 INTEGER, t0010_c0200 INTEGER, t0010_c0210 INTEGER, t0010_c0220 INTEGER, t0010_c0230 DATETIME, t0010_c0250 INTEGER, t0010_c0240 INTEGER NOT NULL );";
        db.execSQL(query);

        query = "CREATE INDEX IF NOT EXISTS t0010_idx1 ON t0010 (  t0010_c0220 );";
        db.execSQL(query);

        // t0020 and t0040 share the same t9010_ column layout; the unique index on their first
        // three columns allows at most one row per (c0010, c0020, c0030) triple.
        query = "CREATE TABLE t0020 ( _id INTEGER PRIMARY KEY, t9010_c0010 INTEGER NOT NULL, t9010_c0020 INTEGER NOT NULL,t9010_c0030 INTEGER NOT NULL, t9010_c0040 INTEGER, t9010_c0050 DATETIME, t9010_c0060 INTEGER, t9010_c0070 TEXT, t9010_c0080 BLOB, t9010_c0090 DATETIME );";
        db.execSQL(query);

        query = "CREATE UNIQUE INDEX IF NOT EXISTS t0020_uidx1 ON t0020 ( t9010_c0010, t9010_c0020, t9010_c0030 );";
        db.execSQL(query);

        // t0030_c00e0 is the column the version 7 step backfills with title hashes; new databases
        // get it and its index t0030_idx3 from the start.
        query = "CREATE TABLE t0030 ( _id INTEGER PRIMARY KEY, t0030_c0010 INTEGER NOT NULL, t0030_c0070 TEXT, t0030_c00f0 TEXT, t0030_c0020 TEXT, t0030_c0030 TEXT, t0030_c0038 TEXT, t0030_c0040 TEXT, t0030_c0050 TEXT, t0030_c0060 TEXT, t0030_c0080 DATETIME, t0030_c0090 INTEGER, t0030_c00a0 DATETIME, t0030_c00d0 INTEGER, t0030_c00b0 INTEGER, t0030_c00e0 INTEGER, t0030_c00c0 INTEGER );";
        db.execSQL(query);

        query = "CREATE INDEX IF NOT EXISTS t0030_idx1 ON t0030 ( t0030_c00b0, t0030_c0010 );";
        db.execSQL(query);

        query = "CREATE INDEX IF NOT EXISTS t0030_idx2 ON t0030 ( t0030_c00c0, t0030_c0010, t0030_c0080 );";
        db.execSQL(query);

        query = "CREATE INDEX IF NOT EXISTS t0030_idx3 ON t0030 ( t0030_c00e0 );";
        db.execSQL(query);

        query = "CREATE TABLE t0040 ( _id INTEGER PRIMARY KEY, t9010_c0010 INTEGER NOT NULL, t9010_c0020 INTEGER NOT NULL, t9010_c0030 INTEGER NOT NULL, t9010_c0040 INTEGER, t9010_c0050 DATETIME, t9010_c0060 INTEGER, t9010_c0070 TEXT, t9010_c0080 BLOB, t9010_c0090 DATETIME );";
        db.execSQL(query);

        query = "CREATE UNIQUE INDEX IF NOT EXISTS t0040_uidx1 ON t0040 ( t9010_c0010, t9010_c0020, t9010_c0030 );";
        db.execSQL(query);

        // The second index orders c0030 descending within each c0010 value.
        query = "CREATE TABLE t1030 ( _id INTEGER PRIMARY KEY, t1030_c0010 INTEGER NOT NULL, t1030_c0020 TEXT, t1030_c0060 TEXT, t1030_c0030 DATETIME, t1030_c0040 DATETIME, t1030_c0050 INTEGER );";
        db.execSQL(query);

        query = "CREATE INDEX IF NOT EXISTS t1030_idx1 ON t1030 (  t1030_c0050,  t1030_c0010 );";
        db.execSQL(query);

        query = "CREATE INDEX IF NOT EXISTS t1030_idx2 ON t1030 ( t1030_c0010, t1030_c0030  DESC );";
        db.execSQL(query);

        // In t0050, c0030 is UNIQUE NOT NULL and c00d0 is NOT NULL; the migration helpers write
        // c00d0 through LabelTable.updateField.
        query = "CREATE TABLE t0050 ( _id INTEGER PRIMARY KEY, t0050_c0010 TEXT NOT NULL, t0050_c0020 TEXT, t0050_c0030 TEXT UNIQUE NOT NULL, t0050_c0040 TEXT, t0050_c0050 TEXT, t0050_c0060 TEXT, t0050_c0070 BLOG, t0050_c0090 INTEGER, t0050_c0080 INTEGER, t0050_c00a0 INTEGER, t0050_c00b0 INTEGER, t0050_c00c0 DATETIME, t0050_c00d0 INTEGER NOT NULL );";
        db.execSQL(query);

        // Stores the current time as the install date only if none is stored yet; both key slots
        // hold the same PrefTable name, and logSettings later formats this value.
        if(null == SyncState.getCalendar()) {
            Calendar calendar = Calendar.getInstance();
            String[] keys = new String[2];
            keys[1] = keys[0] = (String) PrefTable.appInstallationDate[0];
            PreferenceStore.setCalendar(keys, calendar);
        }
    }

    /**
     * The framework runs this inside its own transaction and stores the new version only if it
     * returns normally, so the beginTransaction calls in the steps nest inside it and an exception
     * from any step rolls the database back and keeps the old version; preference edits and
     * WorkManager calls are outside that transaction. An old version with no label, such as 3, 15,
     * 25 or 129, runs no step. Upgrading from 60 runs renameEconomyCategory, scheduleSyncWork,
     * scheduleCacheWork, migrateSyncPreferences and clearItemsDeletedFlag, then the tail.
     */
    @Override
    public final void onUpgrade(
        SQLiteDatabase db, int oldVersion, int newVersion) {

        // The message reads, for example, "upgraded from 60 to 141"; Locale.ENGLISH keeps the
        // digits ASCII whatever the device locale.
        String log = String.format(Locale.ENGLISH, "upgraded from %d to %d", oldVersion, newVersion);
        AnalyticsLogger.logDebug("98KeS3BdbHBJArwq8e6VZ8bj", "Upgrade", Integer.toString(newVersion), log);

        // Same guard as in onCreate: a database created before any install date was stored gets
        // one stamped with the upgrade time.
        if(null == SyncState.getCalendar()) {
            Calendar calendar = Calendar.getInstance();
            String[] keys = new String[2];
            keys[1] = keys[0] = (String) PrefTable.appInstallationDate[0];
            PreferenceStore.setCalendar(keys, calendar);
        }

        // each step falls through, so all later migration steps run as well
        switch (oldVersion) {
            case 4:
                // A version 4 database gets the t0030_c0038 column and the t0020/t0040 code
                // renumbering before it falls into the later steps.
                addColumnsAndUpdateRows(db);
            case 5: {
                String query;

                // IF NOT EXISTS makes this a no-op when the index is already present.
                query = "CREATE INDEX IF NOT EXISTS t0010_idx1 ON t0010 (  t0010_c0220 );";
                db.execSQL(query);
            }
            case 6: {
                // Each update names the current c0020 value, and often the current c0030 value
                // too, so it only touches rows that still hold the old text and leaves unrelated
                // rows alone; running the block again changes nothing.
                StringBuilder sb = new StringBuilder();
                sb
                    .setLength(0);
                sb
                    .append("update t0050 set t0050_c0030 = '教育' ")
                    .append("where t0050_c0020 = '教育及親子'")
                    .append("  and t0050_c0030 = '教育及親子'");

                db.execSQL(sb.toString());
                sb
                    .setLength(0);
                sb
                    .append("update t0050 set t0050_c0030 = '美食天地' ")
                    .append("where t0050_c0020 = 'Food & Drink'")
                    .append("  and t0050_c0030 = '飲食'");

                db.execSQL(sb.toString());
                sb
                    .setLength(0);
                sb
                    .append("update t0050 set t0050_c0020 = 'H.K. Stocks Market Rumors' ")
                    .append("where t0050_c0020 = 'H.K. Stock Market Rumors'");

                db.execSQL(sb.toString());
                sb
                    .setLength(0);
                // The doubled single quote is the SQL escape for an apostrophe inside a literal,
                // so the stored text contains one quote.
                sb
                    .append("update t0050 set t0050_c0020 = 'H.K. Today''s News (Podcast)' ")
                    .append(", t0050_c0030 = '香港時事 (播客)' ")
                    .append("where t0050_c0020 = 'H.K. Today''s News (Video)'");

                db.execSQL(sb.toString());
                sb
                    .setLength(0);
                sb
                    .append("update t0050 set t0050_c0020 = 'Pets' ")
                    .append("where t0050_c0020 = '寵物'");

                db.execSQL(sb.toString());
                sb
                    .setLength(0);
                sb
                    .append("update t0050 set t0050_c0020 = 'Shopping Tips' ")
                    .append("where t0050_c0020 = '消費情報'");

                db.execSQL(sb.toString());
                sb
                    .setLength(0);
                sb
                    .append("update t0050 set t0050_c0030 = '科技新知' ")
                    .append("where t0050_c0020 = 'Technology'")
                    .append("  and t0050_c0030 = '科技'");

                db.execSQL(sb.toString());
                sb
                    .setLength(0);
                sb
                    .append("update t0050 set t0050_c0030 = '科技產業' ")
                    .append("where t0050_c0020 = 'Technology Sector'")
                    .append("  and t0050_c0030 = '科技界'");

                db.execSQL(sb.toString());
                sb
                    .setLength(0);
                sb
                    .append("update t0050 set t0050_c0030 = '科技產業' ")
                    .append("where t0050_c0020 = 'Technology Sector'")
                    .append("  and t0050_c0030 = '科技業'");

                db.execSQL(sb.toString());
                sb
                    .setLength(0);
                sb
                    .append("update t0050 set t0050_c0030 = '科技产业' ")
                    .append("where t0050_c0020 = 'Technology Sector'")
                    .append("  and t0050_c0030 = '科技界'");

                db.execSQL(sb.toString());
            }
            case 7: {
                // Adds t0030_c00e0 and backfills it in batches with a hash of each row's
                // t0030_c0020 text, then creates its index and renames one label. now is taken
                // once, so every row updated by this step gets the same date.
                Date now = new Date();
                StringBuilder sb = new StringBuilder();
                sb
                    .setLength(0);
                sb
                    .append("alter table t0030 add column t0030_c00e0 INTEGER");

                // ALTER TABLE fails when the column already exists; the SQLiteException is only
                // logged, so the step goes on to the backfill.
                try {
                    db.execSQL(sb.toString());
                }
                catch (SQLiteException ex) {
                    Log.w("r2.b", "print:SQLiteException:" + ex.getMessage());
                }

                // query2 is one update builder reused for every row; queryBuilder selects the rows
                // whose c00e0 is still NULL.
                JoinQuery2 query2;
                query2 = new JoinQuery2(2);
                QueryBuilder queryBuilder;
                queryBuilder = new JoinQuery2(4);
                queryBuilder
                    .addWhere(new WhereClause("t0030_c00e0 IS NULL ", new ArrayList(0)));
                // The order term carries a " limit 250" suffix, so each pass reads at most 250
                // pending rows ordered by t0030_c0090.
                queryBuilder.orderDirty = true;
                queryBuilder
                    .orderColumns
                    .add(queryBuilder.tablePrefixes[0] + "t0030_c0090 limit 250");

                // Ends because each pass gives every row it reads a non-null c00e0, so the next
                // query sees only the rest; 600 pending rows take passes of 250, 250 and 100, then
                // an empty cursor leaves the loop.
                while (true) {
                    Cursor cursor;
                    cursor = SqliteOperations
                        .query(db, queryBuilder);

                    // Only the empty-cursor path builds t0030_idx3 and runs the label rename, so
                    // both happen after the backfill has finished.
                    if(cursor.getCount() <= 0) {
                        cursor.close();

                        db.execSQL("CREATE INDEX IF NOT EXISTS t0030_idx3 ON t0030 ( t0030_c00e0 );");

                        sb
                            .setLength(0);
                        sb
                            .append("update t0050 set t0050_c0030 = '電子玩意' ")
                            .append("where t0050_c0020 = 'Gadgets'")
                            .append("  and t0050_c0030 = '數位資訊' ");

                        db.execSQL(sb.toString());
                        break;
                    }

                    // Each batch gets its own transaction, nested inside the one the framework
                    // opened for onUpgrade.
                    db.beginTransaction();

                    try {
                        while (true) {
                            boolean hasNext = false;
                            try {
                                // An IllegalStateException from the cursor is logged and treated
                                // as the end of this batch, since hasNext stays false.
                                hasNext = cursor.moveToNext();
                            }
                            catch (IllegalStateException ex) {
                                Log.e("r2.b", "error:" + AppConstants.getStackTrace(ex));
                            }
                            if(!hasNext) {
                                cursor.close();
                                break;
                            }

                            String title;
                            title = cursor.getString(cursor.getColumnIndex("t0030_c0020"));
                            // Null or empty titles hash to 0; otherwise String.hashCode applies,
                            // e.g. "ab" gives 97*31+98 = 3105. The value is stored as decimal text
                            // and can be negative.
                            int hash = TextUtils.isEmpty(title) ? 0 : title.hashCode();

                            query2
                                .values
                                .put("t0030_c00e0", Integer.toString(hash));
                            query2
                                .setDate(now);
                            // The reused builder still holds the previous row's filter, so it is
                            // cleared first and only this row's _id filter applies to the update.
                            query2
                                .clearWhere();

                            int _id;
                            _id = cursor
                                .getColumnIndex("_id");
                            query2
                                .filterByIdAndText(
                                    " = ",
                                    cursor
                                        .getLong(_id));

                            SqliteOperations.update(db, query2);
                        }
                    }
                    finally {
                        // Success is marked in finally, so rows updated before any exception in
                        // the batch are committed when the transaction ends.
                        db.setTransactionSuccessful();

                        db.endTransaction();
                    }
                }
            }
            case 8: {
                // Adds t0030_c00f0 and t1030_c0060, rebuilds the two t0030 indexes and moves
                // preference keys. Inside one transaction it then renames rows and removes three
                // URL families of channels together with their dependent rows.
                StringBuilder sb = new StringBuilder();

                sb
                    .setLength(0);
                sb
                    .append("alter table t0030 add column t0030_c00f0 TEXT");
                try {
                    db.execSQL(sb.toString());
                }
                catch (SQLiteException ex) {
                    Log.w("r2.b", "print:SQLiteException:" + ex.getMessage());
                }

                sb
                    .setLength(0);
                // A plain DROP INDEX needs t0030_idx1 to exist; the CREATE that follows restores
                // it with the onCreate definition.
                sb
                    .append("drop index t0030_idx1");
                db.execSQL(sb.toString());

                sb
                    .setLength(0);
                sb
                    .append("CREATE INDEX IF NOT EXISTS t0030_idx1 ON t0030 ( t0030_c00b0, t0030_c0010 );");
                db.execSQL(sb.toString());

                sb
                    .setLength(0);
                sb
                    .append("drop index t0030_idx2");
                db.execSQL(sb.toString());

                sb
                    .setLength(0);
                sb
                    .append("CREATE INDEX IF NOT EXISTS t0030_idx2 ON t0030 ( t0030_c00c0, t0030_c0010, t0030_c0080 );");
                db.execSQL(sb.toString());

                sb
                    .setLength(0);
                sb
                    .append("alter table t1030 add column t1030_c0060 TEXT");
                try {
                    db.execSQL(sb.toString());
                }
                catch (SQLiteException ex) {
                    Log.w("r2.b", "print:SQLiteException:" + ex.getMessage());
                }

                sb
                    .setLength(0);
                // t0030_idx1 was recreated just above, so this drop finds it and the following
                // CREATE builds it once more with the same columns.
                sb
                    .append("drop index t0030_idx1");
                db.execSQL(sb.toString());

                sb
                    .setLength(0);
                sb
                    .append("CREATE INDEX IF NOT EXISTS t0030_idx1 ON t0030 ( t0030_c00b0, t0030_c0010 );");
                db.execSQL(sb.toString());

                // Moves the int under the legacy key Threshold4DbHk to the PrefTable
                // general-database housekeeping key; an absent legacy key writes 0.
                SharedPreferences prefs;
                prefs = PreferenceManager.getDefaultSharedPreferences(BeeReader.instance.getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();

                int cnt;
                cnt = prefs.getInt("Threshold4DbHk", 0);
                editor.putInt((String) PrefTable.housekeepingThresholdGeneralDatabase[0], cnt);
                editor.remove("Threshold4DbHk");

                Set<String> keys;
                keys = prefs.getAll()
                    .keySet();

                String oldKey, newKey;
                // Renames keys of the form T<digits>.<letters> to L<digits>.<letters>, e.g.
                // T12.abc becomes L12.abc, copying Boolean, Integer, Long and String values. A
                // value of any other type is not copied, though its old key is still removed.
                for(String key : keys) {
                    boolean b;
                    b = key.matches("T\\d+\\.[a-zA-Z]+");
                    if(!b)
                        continue;
                    oldKey = key.substring(1);
                    newKey = "L".concat(oldKey);

                    Map<String, ?> map;
                    map = prefs.getAll();
                    Object value;
                    value = map.get(key);
                    if(value instanceof Boolean) {
                        editor.putBoolean(newKey, (Boolean) value);
                    }
                    else if(value instanceof Integer) {
                        editor.putInt(newKey, (Integer) value);
                    }
                    else if(value instanceof Long) {
                        editor.putLong(newKey, (Long) value);
                    }
                    else if(value instanceof String) {
                        editor.putString(newKey, (String) value);
                    }
                    editor.remove(key);
                }

                // All preference edits above are applied together and asynchronously; they are not
                // part of the database transaction.
                editor.apply();

                db.beginTransaction();

                try {
                    sb.setLength(0);
                    sb
                        .append("update t0050 set t0050_c0020 = 'Pet Fun' ")
                        .append("where t0050_c0020 = 'Pets Fun' ");
                    db.execSQL(sb.toString());

                    sb.setLength(0);
                    sb
                        .append("update t0010 set t0010_c0030 = '即時港聞 (明報)' ")
                        .append("where t0010_c0010 = 'http://inews.mingpao.com/RSS/INews/gb.xml' ")
                        .append("  and t0010_c0030 = '港聞 (明報)' ");
                    db.execSQL(sb.toString());

                    sb.setLength(0);
                    // Rows in t1030 and t0030 are deleted before the t0010 rows because their
                    // subqueries find the channel ids by URL in t0010; deleting t0010 first would
                    // leave those child rows unmatched.
                    sb
                        .append("delete from t1030 ")
                        .append("where t1030_c0010 in ( ")
                        .append("  select _id ")
                        .append("  from t0010 ")
                        .append("  where t0010_c0010 like '%news.mingpao.com%' ")
                        .append("     or t0010_c0010 like '%news.hk.msn.com%' ")
                        .append("     or t0010_c0010 like '%entertainment.xin.msn.com%' ")
                        .append(")");

                    db.execSQL(sb.toString());
                    sb.setLength(0);

                    sb
                        .append("delete from t0030 ")
                        .append("where t0030_c0010 in ( ")
                        .append("  select _id ")
                        .append("  from t0010 ")
                        .append("  where t0010_c0010 like '%news.mingpao.com%' ")
                        .append("     or t0010_c0010 like '%news.hk.msn.com%' ")
                        .append("     or t0010_c0010 like '%entertainment.xin.msn.com%' ")
                        .append(")");

                    db.execSQL(sb.toString());
                    sb.setLength(0);

                    sb
                        .append("delete from t0010 ")
                        .append("where t0010_c0010 like '%news.mingpao.com%' ")
                        .append("   or t0010_c0010 like '%news.hk.msn.com%' ")
                        .append("   or t0010_c0010 like '%entertainment.xin.msn.com%' ");

                    db.execSQL(sb.toString());
                } finally {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            }
            case 9:
            case 10:
            case 11: {
                // Steps 9 to 11 expand the one-letter label codes in t0050_c0010 to CU and IS,
                // merge two pairs of categories into one row each, rename their localized labels,
                // and then link each channel to publisher labels.
                StringBuilder sb = new StringBuilder();

                sb
                    .setLength(0);
                sb
                    .append("update ")
                    .append("t0050")
                    .append(" set ")
                    .append("t0050_c0010")
                    .append(" = '")
                    .append("CU")
                    .append("' ")
                    .append("where ")
                    .append("t0050_c0010")
                    .append(" = 'C'");
                db.execSQL(sb.toString());

                sb
                    .setLength(0);
                sb
                    .append("update ")
                    .append("t0050")
                    .append(" set ")
                    .append("t0050_c0010")
                    .append(" = '")
                    .append("IS")
                    .append("' ")
                    .append("where ")
                    .append("t0050_c0010")
                    .append(" = 'I'");
                db.execSQL(sb.toString());

                int cnt;
                Cursor c;
                c = db
                    .query(
                        "t0050",
                        new String[]{"count(*)"},
                        "t0050_c0020 in ('Economics', 'Finance')",
                        null,
                        null,
                        null,
                        null);
                // count(*) always yields one row, so moveToFirst succeeds even when no category
                // matches.
                c.moveToFirst();
                cnt = c.getInt(0);
                c.close();
                // The merge runs only when both categories exist. Example: Economics has _id 5 and
                // Finance _id 9; t0020 rows with c0030 = 9 and c0020 = 256 are repointed to 5, row
                // 9 is deleted, and the rename below turns row 5 into 'Finance & Economics'. With
                // only one of the two present, that row is simply renamed.
                if(2 == cnt) {
                    long p1, p2;

                    c = db
                        .query(
                            "t0050",
                            new String[]{"_id"},
                            "t0050_c0020 = 'Economics'",
                            null,
                            null,
                            null,
                            null);
                    c.moveToFirst();
                    p1 = c.getLong(0);
                    c.close();

                    c = db
                        .query(
                            "t0050",
                            new String[]{"_id"},
                            "t0050_c0020 = 'Finance'",
                            null,
                            null,
                            null,
                            null);
                    c.moveToFirst();
                    p2 = c.getLong(0);
                    c.close();

                    sb
                        .setLength(0);
                    sb
                        .append("update ")
                        .append("t0020")
                        .append(" set ")
                        .append("t9010_c0030")
                        .append(" = ")
                        .append(p1)
                        .append(" ")
                        .append("where ")
                        .append("t9010_c0030")
                        .append(" = ")
                        .append(p2)
                        .append("  and ")
                        .append("t9010_c0020")
                        .append(" = ")
                        .append(256);

                    db.execSQL(sb.toString());

                    sb
                        .setLength(0);
                    sb
                        .append("delete from ")
                        .append("t0050")
                        .append(" ")
                        .append("where ")
                        .append("_id")
                        .append(" = ")
                        .append(p2);

                    db.execSQL(sb.toString());
                }

                // Runs whether or not the merge happened, so a lone Economics or Finance row is
                // renamed too; the next updates change c0030 only where c0020 already carries the
                // new name.
                sb
                    .setLength(0);
                sb
                    .append("update ")
                    .append("t0050")
                    .append(" set ")
                    .append("t0050_c0020")
                    .append(" = 'Finance & Economics' ")
                    .append("where ")
                    .append("t0050_c0020")
                    .append(" in ('Economics', 'Finance')");

                db.execSQL(sb.toString());

                sb
                    .setLength(0);
                sb
                    .append("update ")
                    .append("t0050")
                    .append(" set ")
                    .append("t0050_c0030")
                    .append(" = 'Finance & Economics' ")
                    .append("where ")
                    .append("t0050_c0020")
                    .append(" = 'Finance & Economics'")
                    .append("  and ")
                    .append("t0050_c0030")
                    .append(" in ('Economics', 'Finance')");

                db.execSQL(sb.toString());

                sb
                    .setLength(0);
                sb
                    .append("update ")
                    .append("t0050")
                    .append(" set ")
                    .append("t0050_c0030")
                    .append(" = '财经' ")
                    .append("where ")
                    .append("t0050_c0020")
                    .append(" = 'Finance & Economics'")
                    .append("  and ")
                    .append("t0050_c0030")
                    .append(" in ('经济')");

                db.execSQL(sb.toString());

                sb
                    .setLength(0);
                sb
                    .append("update ")
                    .append("t0050")
                    .append(" set ")
                    .append("t0050_c0030")
                    .append(" = '財經' ")
                    .append("where ")
                    .append("t0050_c0020")
                    .append(" = 'Finance & Economics'")
                    .append("  and ")
                    .append("t0050_c0030")
                    .append(" in ('經濟')");

                db.execSQL(sb.toString());

                // Same merge for the Family and Parenting pair, using the same 256 link type.
                c = db
                    .query(
                        "t0050",
                        new String[]{"count(*)"},
                        "t0050_c0020 in ('Family', 'Parenting')",
                        null,
                        null,
                        null,
                        null);
                c.moveToFirst();
                cnt = c.getInt(0);
                c.close();
                if(2 == cnt) {
                    long p1, p2;

                    c = db
                        .query(
                            "t0050",
                            new String[]{"_id"},
                            "t0050_c0020 = 'Family'",
                            null,
                            null,
                            null,
                            null);
                    c.moveToFirst();
                    p1 = c.getLong(0);
                    c.close();

                    c = db
                        .query(
                            "t0050",
                            new String[]{"_id"},
                            "t0050_c0020 = 'Parenting'",
                            null,
                            null,
                            null,
                            null);
                    c.moveToFirst();
                    p2 = c.getLong(0);
                    c.close();

                    sb
                        .setLength(0);
                    sb
                        .append("update ")
                        .append("t0020")
                        .append(" set ")
                        .append("t9010_c0030")
                        .append(" = ")
                        .append(p1)
                        .append(" ")
                        .append("where ")
                        .append("t9010_c0030")
                        .append(" = ")
                        .append(p2)
                        .append("  and ")
                        .append("t9010_c0020")
                        .append(" = ")
                        .append(256);

                    db.execSQL(sb.toString());

                    sb
                        .setLength(0);
                    sb
                        .append("delete from ")
                        .append("t0050")
                        .append(" ")
                        .append("where ")
                        .append("_id")
                        .append(" = ")
                        .append(p2);

                    db.execSQL(sb.toString());
                }

                sb
                    .setLength(0);
                sb
                    .append("update ")
                    .append("t0050")
                    .append(" set ")
                    .append("t0050_c0020")
                    .append(" = 'Family & Parenting' ")
                    .append("where ")
                    .append("t0050_c0020")
                    .append(" in ('Family', 'Parenting')");

                db.execSQL(sb.toString());

                sb
                    .setLength(0);
                sb
                    .append("update ")
                    .append("t0050")
                    .append(" set ")
                    .append("t0050_c0030")
                    .append(" = 'Family & Parenting' ")
                    .append("where ")
                    .append("t0050_c0020")
                    .append(" = 'Family & Parenting' ")
                    .append("  and ")
                    .append("t0050_c0030")
                    .append(" in ('Family', 'Parenting')");

                db.execSQL(sb.toString());

                sb
                    .setLength(0);
                sb
                    .append("update ")
                    .append("t0050")
                    .append(" set ")
                    .append("t0050_c0030")
                    .append(" = '家庭育儿' ")
                    .append("where ")
                    .append("t0050_c0020")
                    .append(" = 'Family & Parenting' ")
                    .append("  and ")
                    .append("t0050_c0030")
                    .append(" in ('家庭', '亲子育儿') ");

                db.execSQL(sb.toString());

                sb
                    .setLength(0);
                sb
                    .append("update ")
                    .append("t0050")
                    .append(" set ")
                    .append("t0050_c0030")
                    .append(" = '家庭育兒' ")
                    .append("where ")
                    .append("t0050_c0020")
                    .append(" = 'Family & Parenting' ")
                    .append("  and ")
                    .append("t0050_c0030")
                    .append(" in ('家庭', '親子育兒') ");

                db.execSQL(sb.toString());

                TransactionManager manager;
                // For every channel in t0010, publisher labels are attached. Channels known to the
                // preset data take the preset breadcrumb as title and get a CU label named after
                // the preset title. Each channel that is not skipped then gets a CP label, taken
                // from the preset site name or feed URL, or parsed from its own title.
                manager = new TransactionManager(db, db);

                String name;
                Pattern pattern;
                // Matches titles of the form "Name (Source)", e.g. "Markets (Weekly)" gives group
                // 1 "Markets" and group 2 "Weekly".
                pattern = Pattern.compile("([\\w\\d -.]+) \\(([\\w\\d -.]+)\\)");

                Matcher matcher;
                String text;
                Result labelName;
                Integer nr;
                // nr is the value stored with each label link, and labelType is the extras key
                // under which a channel's label links are kept as a labelId-to-value map.
                nr = 1;
                Map<Long, Object> extras;
                Integer labelType;
                labelType = 256;

                PresetChannel opml;
                List<ChannelObj> items;
                items = ItemTable.queryAll(manager.readDatabase);
                for(ChannelObj item : items) {
                    // Looks up the preset entry by the channel's subtitle; null sends the channel
                    // to the title-parsing branch.
                    opml = RecordQueries
                        .findByKey(item.subtitle);
                    if(null != opml) {
                        item.itemTitle = opml.breadcrumb;
                        ChannelStore.clearName(manager, item);

                        name = opml.title;
                        text = opml.siteName;
                        if(null == text)
                            text = name;

                        labelName = LabelStore
                            .getOrCreateLabelIn(manager, "CU", name, text);
                        // Result.enabled reports success, and value then holds the LabelRecord; on
                        // failure this part is skipped and the CP handling below still runs.
                        if(labelName.enabled) {
                            LabelRecord lr;
                            lr =
                                (LabelRecord)labelName.value;
                            // An existing label with an empty name gets the preset title written
                            // back.
                            if(TextUtils.isEmpty(lr.name)) {
                                lr.name = name;

                                LabelStore
                                    .updateLabels(manager, lr);
                            }

                            // With no link map yet, putExtra and loadExtras are called with a null
                            // manager and the map they produce is written through
                            // updateProperties. A map that lacks this label gets the label id with
                            // value 1 and is written back. A map that already has the label is
                            // left unchanged.
                            extras = (Map<Long, Object>) item.loadExtras(manager)
                                .get(labelType);
                            if(null == extras) {
                                item
                                    .putExtra(
                                        null, labelType,
                                        lr.labelId,
                                        nr);
                                extras = (Map<Long, Object>) item
                                    .loadExtras(null)
                                    .get(labelType);

                                ChannelStore
                                    .updateProperties(
                                        manager,
                                        item.id, extras);
                            }
                            else if(!extras.containsKey(lr.labelId)) {
                                extras
                                    .put(
                                        lr.labelId,
                                        nr);

                                ChannelStore
                                    .updateProperties(
                                        manager,
                                        item.id, extras);
                            }

                            // The record is handed back to LabelPool once it is no longer read.
                            LabelPool
                                .release(lr, "");
                        }

                        name = opml.siteName;
                        text = opml.feedUrl;

                        // A label found by feed URL, or by site name when the URL is empty, that
                        // is still of type CU is turned into a CP label named after the site.
                        LabelRecord lr;
                        lr = LabelStore
                            .findLabelByValue(
                                manager, TextUtils.isEmpty(text) ? name : text);
                        if(null != lr && "CU".equals(lr.type)) {
                            lr.type = "CP";
                            lr.name = name;

                            LabelStore
                                .updateLabels(manager, lr);

                            LabelPool
                                .release(lr, "");
                        }

                        // Same fallback as the lookup: an empty feed URL uses the site name as the
                        // label value.
                        if(TextUtils.isEmpty(text))
                            text = name;

                        labelName = LabelStore
                            .getOrCreateLabelIn(manager, "CP", name, text);
                        // If no CP label could be found or created, the channel is skipped and
                        // gets no CP link.
                        if(!labelName.enabled)
                            continue;
                    }
                    else {
                        matcher = pattern.matcher(item.itemTitle);
                        if(!matcher.find())
                            continue;

                        // Titles without a source part, or whose source is "Podcast" or contains
                        // one of two script markers, are left as they are and get no label.
                        text = matcher.group(2);
                        if((null == text) ||
                            (text.length() <= 0))
                            continue;
                        else if(text.equals("Podcast"))
                            continue;
                        else if(text.contains("繁體"))
                            continue;
                        else if(text.contains("简体"))
                            continue;

                        // Four source strings are respelled before they become both the new title
                        // prefix and the label value.
                        if(text.equals("U.K. Reuters")) {
                            text = "Reuters U.K.";
                        }
                        else if(text.equals("U.S. Reuters")) {
                            text = "Reuters U.S.";
                        }
                        else if(text.equals("U.K. WSJ")) {
                            text = "WSJ U.K.";
                        }
                        else if(text.equals("U.S. WSJ")) {
                            text = "WSJ";
                        }

                        // Rebuilds the title as "Source » Name", e.g. "Markets (Weekly)" becomes
                        // "Weekly » Markets", and passes the channel to ChannelStore.clearName.
                        StringBuilder title;
                        title = new StringBuilder();
                        title.append(text);
                        title.append(" » ");
                        title.append(matcher.group(1));

                        item
                            .itemTitle = title.toString();

                        ChannelStore
                            .clearName(manager, item);

                        labelName = LabelStore
                            .getOrCreateLabelIn(manager, "CP", null, text);
                        if(!labelName.enabled)
                            continue;
                    }

                    // Both branches arrive here with a CP label in labelName: the link is added
                    // with value 1, the record is released, and the reloaded link map is written
                    // back with updateProperties.
                    LabelRecord lr;
                    lr = (LabelRecord)labelName.value;

                    item.putExtra(
                        manager, labelType,
                        lr.labelId,
                        nr);

                    LabelPool.release(lr, "");

                    extras = (Map<Long, Object>) item.loadExtras(manager)
                        .get(labelType);

                    ChannelStore
                        .updateProperties(manager, item.id, extras);
                }
            }
            case 20: {
                // Renames publisher labels in t0050 by exact match of their current c0020 or c0030
                // text; rows that don't match are untouched.
                StringBuilder sb = new StringBuilder();

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0020")
                    .append(" = 'Canadian Broadcasting Corporation' ").append(", ").append("t0050_c0030").append(" = 'CBC' ")
                    .append("where ").append("t0050_c0020").append(" = 'CBC' ");
                db.execSQL(sb.toString());

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0020").append(" = 'Yahoo!' ")
                    .append("where ").append("t0050_c0020").append(" = 'Yahoo' ");
                db.execSQL(sb.toString());

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0030").append(" = 'Yahoo! Brasil' ")
                    .append("where ").append("t0050_c0030").append(" = 'Yahoo Brasil' ");
                db.execSQL(sb.toString());

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0030").append(" = 'Yahoo! Canada' ")
                    .append("where ").append("t0050_c0030").append(" = 'Yahoo Canada' ");
                db.execSQL(sb.toString());

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0030").append(" = 'Yahoo! SG' ")
                    .append("where ").append("t0050_c0030").append(" = 'Yahoo SG' ");
                db.execSQL(sb.toString());

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0030").append(" = 'Yahoo! U.K.' ")
                    .append("where ").append("t0050_c0030").append(" = 'Yahoo U.K.' ");
                db.execSQL(sb.toString());
            }
            case 21: {
                // The 'Finance & Economics' name created in steps 9 to 11 is renamed here to
                // 'Economy & Finances', and renameEconomyCategory later turns it into 'Economy &
                // Finance', so a database upgraded from 9 passes through all three names.
                StringBuilder sb = new StringBuilder();

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0020").append(" = 'U.S./The White House' ")
                    .append("where ").append("t0050_c0020").append(" = 'U.S./White House' ");
                db.execSQL(sb.toString());

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0030").append(" = 'The White House' ")
                    .append("where ").append("t0050_c0020").append(" = 'U.S./The White House' ")
                    .append("  and ").append("t0050_c0030").append(" = 'White House' ");
                db.execSQL(sb.toString());

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0020").append(" = 'Economy & Finances' ")
                    .append("where ").append("t0050_c0020").append(" = 'Finance & Economics' ");
                db.execSQL(sb.toString());

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0030").append(" = 'Economy & Finances' ")
                    .append("where ").append("t0050_c0020").append(" = 'Economy & Finances' ")
                    .append("  and ").append("t0050_c0030").append(" = 'Finance & Economics' ");
                db.execSQL(sb.toString());
            }
            case 22: {
                // Logs every channel to analytics, plus a warning for each one whose subtitle has
                // no preset entry; the loop only reads, and the localized label renames follow.
                DatabaseTransaction access;
                access = new TransactionManager(db, db);

                Iterator iterator = ItemTable.queryAll(access.readDatabase).iterator();
                while (iterator.hasNext()) {
                    ChannelObj channel = (ChannelObj) iterator.next();
                    AnalyticsLogger.logChannel(channel);
                    if(null == RecordQueries.findByKey(channel.subtitle))
                        AnalyticsLogger.logWarn(channel);
                }

                StringBuilder sb = new StringBuilder();

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0030").append(" = '理財規劃' ")
                    .append("where ").append("t0050_c0020").append(" = 'Money' ")
                    .append("  and ").append("t0050_c0030").append(" = '投資理財' ");
                db.execSQL(sb.toString());

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0020").append(" = 'Investment Analysis' ")
                    .append("where ").append("t0050_c0020").append(" = 'Stock Analysis' ");
                db.execSQL(sb.toString());

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0030").append(" = '投資分析' ")
                    .append("where ").append("t0050_c0020").append(" = 'Investment Analysis' ")
                    .append("  and ").append("t0050_c0030").append(" = '股市分析' ");
                db.execSQL(sb.toString());

                sb.setLength(0);
                sb.append("update ").append("t0050").append(" set ").append("t0050_c0030").append(" = '兩性關係' ")
                    .append("where ").append("t0050_c0020").append(" = 'Relationships' ")
                    .append("  and ").append("t0050_c0030").append(" = '男女關係' ");
                db.execSQL(sb.toString());
            }
            case 23:
                // Step 23 renames the two localized texts of the Science label.
                renameScienceCategory(db);
            case 24: {
                // Moves three preferences to their PrefTable keys. Absent legacy keys still write
                // the defaults 0, 0 and an empty string, so the new keys exist after this step
                // either way.
                SharedPreferences prefs;
                prefs = PreferenceManager.getDefaultSharedPreferences(BeeReader.instance.getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor
                    .putInt(
                        (String) PrefTable.housekeepingThresholdArchiveDatabase[0],
                        prefs.getInt("ArchiveDatabaseHousekeepingThreshold", 0));
                editor.remove("ArchiveDatabaseHousekeepingThreshold");
                editor
                    .putInt(
                        (String) PrefTable.housekeepingThresholdGeneralDatabase[0],
                        prefs.getInt("DatabaseHousekeepingThreshold", 0));
                editor.remove("DatabaseHousekeepingThreshold");
                editor
                    .putString(
                        (String) PrefTable.mainBoundedChannelIds[0],
                        prefs.getString("BoundedChannelIds", ""));
                editor.remove("BoundedChannelIds");
                editor.apply();
            }
            case 26:
                // Step 26 moves the legacy web cache folder and size preferences into
                // CacheSettings.
                clearWebCacheSettings();
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                // Steps 27 to 33 rename preference keys and copy each CP or CU label's
                // ShowItemsMarkedAs setting into t0050_c00d0.
                migrateSubscriptions(db);
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                // Steps 34 to 38 give CU labels that still hold 0 the global ShowItemsMarkedAs
                // value.
                fixChannelPublishers(db);
            case 39:
            case 40:
                // Channels are deleted by parent id, each deletion in its own nested transaction;
                // a database upgraded from 39 or 40 runs both deletions.
                removeBoundedChannels(db);
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                removeDefaultChannel(db);
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
                renameEconomyCategory(db);
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
                // WorkManager needs a Context: the application context is preferred and an
                // activity is the fallback. With neither set, the sync work is not scheduled
                // during this upgrade.
                if(null != AppContextHolder.appContext)
                    scheduleSyncWork(AppContextHolder.appContext);
                else if(null != AppHelper.ActivityHolder.activity)
                    scheduleSyncWork(AppHelper.ActivityHolder.activity);
            case 113:
            case 114:
            case 115:
                if(null != AppContextHolder.appContext)
                    scheduleCacheWork(AppContextHolder.appContext);
                else if(null != AppHelper.ActivityHolder.activity)
                    scheduleCacheWork(AppHelper.ActivityHolder.activity);
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
                // Runs only when one of the two context holders is set; otherwise the step is
                // skipped and the legacy sync keys stay in preferences.
                if(null != AppContextHolder.appContext ||
                    null != AppHelper.ActivityHolder.activity)
                    migrateSyncPreferences(db);
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
                if(null != AppContextHolder.appContext ||
                    null != AppHelper.ActivityHolder.activity)
                    clearItemsDeletedFlag();
        }

        // The refresh flag is raised first and cleared only after the preset copy ran with a
        // context; when neither context is available, the flag stays true.
        SyncState
            .setRefreshPresetDb(true);

        if(null != AppContextHolder.appContext) {
            SubscriptionHelper
                .copyPresetDatabase(AppContextHolder.appContext);
            SyncState
                .setRefreshPresetDb(false);
        }
        else if(null != AppHelper.ActivityHolder.activity) {
            SubscriptionHelper
                .copyPresetDatabase(AppHelper.ActivityHolder.activity);
            SyncState
                .setRefreshPresetDb(false);
        }

        // Reconciles channels with the preset database read through PresetDbHelper, then refreshes
        // rank extras; both run after the copy above, whatever oldVersion was.
        syncSubscriptions(db, PresetDbHelper.getInstance().getReadableDatabase());
        updateSubscriptionSettings(db);
        logSettings();
    }

    /**
     * Drops the HasItemsDeleted flag from PreferenceStore.prefs; apply writes the change in the
     * background.
     */
    public static void clearItemsDeletedFlag() {
        SharedPreferences.Editor editor;
        editor = PreferenceStore.prefs.edit();
        editor.remove("HasItemsDeleted");
        editor.apply();
    }

    /**
     * prunes finished work on the WorkManager's executor, then enqueues the worker request
     */
    public static void scheduleCacheWork(Context context) {
        WorkManager scheduler;
        scheduler = WorkManager
            .getInstance(context);
        scheduler.pruneWork();
        // KEEP leaves an already enqueued "SchedulerWorker" periodic work in place, so calling
        // this again does not restart its schedule. scheduleSyncWork uses the same unique name, so
        // whichever of the two enqueues first keeps the slot.
        scheduler.enqueueUniquePeriodicWork("SchedulerWorker", ExistingPeriodicWorkPolicy.KEEP,
            SchedulerWorker.buildPeriodicWorkRequest());
    }

    /**
     * the preference key is always built from AppContextHolder.appContext; the context argument
     * only selects the WorkManager
     */
    public static void scheduleSyncWork(Context context) {
        ChannelObj key;
        // Clears a boolean preference, keyed by the all-channels object and
        // PrefTable.isTabletDefaults, before enqueueing the shared unique periodic work.
        key = ChannelObj
            .getAllChannels(AppContextHolder.appContext);

        String[] keys;
        keys = PreferenceStore
            .getKeyList(key, PrefTable.isTabletDefaults);
        PreferenceStore
            .setBoolean(keys, false);

        WorkManager
            .getInstance(context)
            .enqueueUniquePeriodicWork("SchedulerWorker", ExistingPeriodicWorkPolicy.KEEP,
                SchedulerWorker.buildPeriodicWorkRequest());
    }

    public static void clearWebCacheSettings() {
        // Moves the legacy WebCacheFolder and WebCacheSize values into CacheSettings and the
        // offline folder key, reading them through PreferenceStore key lists for the current
        // run-count mode. It then deletes the legacy keys and their user0 and user1 copies.
        ArrayList<String> staleKeyNames;
        staleKeyNames = new ArrayList<>();

        int mode;
        mode = SyncState
            .getRunCount();

        ChannelObj channel;
        channel = ChannelObj
            .getAllChannels(AppContextHolder.appContext);

        // kind and the other array entries form the descriptor that getKeyList combines with the
        // run-count mode and the all-channels object.
        Integer kind = 24;

        String oldValue;
        oldValue = PreferenceStore
            .getString("", PreferenceStore.getKeyList(
                mode, channel, new Object[]{"WebCacheFolder", 7, "", kind}));

        // An empty or missing folder leaves everything as is. Otherwise CacheSettings gets the
        // folder without a trailing "/http", e.g. "/data/cache/http" becomes "/data/cache", while
        // the offline folder preference stores the value unchanged.
        if (!TextUtils.isEmpty(oldValue)) {
            CacheSettings
                .setCacheDir(
                    oldValue.replaceAll("/http$", ""));

            String[] keys;
            keys = PreferenceStore
                .getKeyList(
                    ChannelObj.getAllChannels(AppContextHolder.appContext),
                    PrefTable.offlineHttpFolder);

            PreferenceStore
                .setString(oldValue, keys);

            staleKeyNames
                .add(
                    "WebCacheFolder"
                );
            staleKeyNames
                .add(
                    "user" + 0 + ".WebCacheFolder"
                );
            staleKeyNames
                .add(
                    "user" + 1 + ".WebCacheFolder"
                );
        }

        long longValue;
        longValue = PreferenceStore
            .getLong(PreferenceStore.getKeyList(
                mode, channel, new Object[]{"WebCacheSize", 4, -1L, kind}), -1L);

        // -1 is the default passed to the read, so it means no legacy size was found; any other
        // value, including 0, is moved.
        if (-1L != longValue) {
            CacheSettings
                .setCacheSize(
                    longValue
                );

            staleKeyNames
                .add(
                    "WebCacheSize"
                );
            staleKeyNames
                .add(
                    "user" + 0 + ".WebCacheSize"
                );
            staleKeyNames
                .add(
                    "user" + 1 + ".WebCacheSize"
                );
        }

        // Removal goes through the default SharedPreferences of the application context and
        // happens only if at least one value was moved.
        if (staleKeyNames.size() > 0) {
            SharedPreferences.Editor editor;
            editor = PreferenceManager.getDefaultSharedPreferences(
                BeeReader
                    .instance
                    .getApplicationContext())
                    .edit();

            for(String k: staleKeyNames) {
                editor
                    .remove(k);
            }

            editor.apply();
        }
    }

    /**
     * Moves per-channel sync interval and start-time preferences into extras rows through
     * ItemTable.config inside one database transaction, then removes the handled keys.
     */
    public static void migrateSyncPreferences(SQLiteDatabase db) {
        SharedPreferences prefs;
        prefs = PreferenceStore.prefs;

        SharedPreferences.Editor editor;
        editor = prefs.edit();

        Set<String> keys;
        keys = prefs.getAll().keySet();

        long parsedTime;
        int parsedInterval;
        ChannelObj parent;
        long parentId;
        ExtrasStore extrasStore;

        db.beginTransaction();
        try {
            // Before the keys are read, t0020 rows with c0030 = 257 and c0020 = 1 are moved to
            // c0020 = 2.
            db.execSQL("update t0020 set t9010_c0020 = 2 where t9010_c0020 = 1 and t9010_c0030 = 257");

            for (String k : keys) {
                // Keys in the four L-prefixed forms match but have no copy step; like every
                // handled key they reach editor.remove, so they are dropped without being moved.
                if (k.matches("^L[0-9]+\\.SyncInterval$"))
                    ;
                else if (k.matches("^basic\\.L[0-9]+\\.SyncInterval$"))
                    ;
                else if (k.matches("^L[0-9]+\\.SyncStartTime$"))
                    ;
                else if (k.matches("^basic\\.L[0-9]+\\.SyncStartTime$"))
                    ;
                else if (k.matches("^[0-9]+\\.SyncInterval$")) {
                    // A numeric-id key maps to an extras slot: "42.SyncInterval" writes 258,
                    // "42.SyncStartTime" 260, "basic.42.SyncInterval" 259 and
                    // "basic.42.SyncStartTime" 261, all for channel 42. A stored -1 or a missing
                    // channel writes nothing, but the key is still removed.
                    parsedInterval = prefs
                        .getInt(k, -1);
                    if(-1 != parsedInterval) {
                        parentId = Long
                            .parseLong(k.substring(0, k.indexOf(".")));

                        parent = ItemTable
                            .findById(parentId, db);
                        if (null != parent) {
                            LabelChannelPool
                                .release(parent, "");

                            extrasStore = ItemTable.config;
                            // A return of 0 from updateNumberExtra is taken to mean no such extra
                            // yet, so one is inserted with the current date.
                            if(0 == extrasStore
                                .updateNumberExtra(db, Long.valueOf(parentId), 2, 258L, Integer.valueOf(parsedInterval)))
                                extrasStore
                                    .insertNumberExtra(
                                        db, Long.valueOf(parentId), 258L, Integer.valueOf(parsedInterval), new Date());
                        }
                    }
                }
                else if (k.matches("^[0-9]+\\.SyncStartTime$")) {
                    parsedTime = prefs
                        .getLong(k, -1L);
                    if(-1L != parsedTime) {
                        parentId = Long
                            .parseLong(k.substring(0, k.indexOf(".")));

                        parent = ItemTable
                            .findById(parentId, db);
                        if (null != parent) {
                            LabelChannelPool
                                .release(parent, "");

                            extrasStore = ItemTable.config;
                            if(0 == extrasStore
                                .updateNumberExtra(db, Long.valueOf(parentId), 2, 260L, Long.valueOf(parsedTime)))
                                extrasStore
                                    .insertNumberExtra(
                                        db, Long.valueOf(parentId), 260L, Long.valueOf(parsedTime), new Date());
                        }
                    }
                }
                else if (k.matches("^basic\\.[0-9]+\\.SyncInterval$")) {
                    parsedInterval = prefs
                        .getInt(k, -1);
                    if(-1 != parsedInterval) {
                        String v = k
                            .replaceAll("basic\\.", "");
                        parentId = Long
                            .parseLong(v.substring(0, v.indexOf(".")));

                        parent = ItemTable
                            .findById(parentId, db);
                        if (null != parent) {
                            LabelChannelPool
                                .release(parent, "");

                            extrasStore = ItemTable.config;
                            if(0 == extrasStore
                                .updateNumberExtra(db, Long.valueOf(parentId), 2, 259L, Integer.valueOf(parsedInterval)))
                                extrasStore
                                    .insertNumberExtra(
                                        db, Long.valueOf(parentId), 259L, Integer.valueOf(parsedInterval), new Date());
                        }
                    }
                }
                else if (k.matches("^basic\\.[0-9]+\\.SyncStartTime$")) {
                    parsedTime = prefs
                        .getLong(k, -1L);
                    if(-1L != parsedTime) {
                        String v = k
                            .replaceAll("basic\\.", "");
                        parentId = Long
                            .parseLong(v.substring(0, v.indexOf(".")));

                        parent = ItemTable
                            .findById(parentId, db);
                        if (null != parent) {
                            LabelChannelPool
                                .release(parent, "");

                            extrasStore = ItemTable.config;
                            if(0 == extrasStore
                                .updateNumberExtra(db, Long.valueOf(parentId), 2, 261L, Long.valueOf(parsedTime)))
                                extrasStore
                                    .insertNumberExtra(
                                        db, Long.valueOf(parentId), 261L, Long.valueOf(parsedTime), new Date());
                        }
                    }
                }
                else
                    continue;

                // Keys that match none of the patterns hit the continue above and are kept.
                editor.remove(k);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // The preference removals are applied only after the transaction ends; if the loop throws,
        // apply is never reached and the keys remain.
        editor.apply();
    }

    /**
     * Renames the Science label's two localized c0030 texts, each only where c0020 is 'Science'
     * and c0030 still holds the old text.
     */
    public static void renameScienceCategory(SQLiteDatabase db) {
        StringBuilder sb;
        sb = new StringBuilder();

        sb.setLength(0);
        sb.append("update ").append("t0050").append(" set ").append("t0050_c0030").append(" = '科学探索' ")
            .append("where ").append("t0050_c0020").append(" = 'Science' ")
            .append("  and ").append("t0050_c0030").append(" = '走近科学' ");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("update ").append("t0050").append(" set ").append("t0050_c0030").append(" = '科學探索' ")
            .append("where ").append("t0050_c0020").append(" = 'Science' ")
            .append("  and ").append("t0050_c0030").append(" = '走近科學' ");

        db.execSQL(sb.toString());
    }

    /**
     * For each channel with a preset entry, aligns the tag of app channels with the preset summary
     * and keeps the rank extra (group 2, key 257) equal to the preset rank, inserting it when
     * missing. Channels without a preset entry are only logged as warnings.
     */
    public static void updateSubscriptionSettings(SQLiteDatabase db) {
        int mode;
        mode = BaseChannelItem
            .ChannelLayoutKinds
            .layoutFor(2, 257L);

        TransactionManager manager;
        manager = new TransactionManager(db, db);

        List<ChannelObj> items;
        items = ItemTable.queryAll(manager.readDatabase);
        for(ChannelObj item : items) {
            PresetChannel opml;

            opml = RecordQueries
                .findByKey(item.subtitle);
            if(null == opml) {
                AnalyticsLogger.logWarn(item);
                continue;
            }

            // Applies only to subtitles that AppConstants.matchesAny accepts for "apps" or "app"
            // and whose tag differs from the preset summary ignoring case. t0010_c0020 is
            // rewritten and the extras rows of type 3 with link id 2 are deleted, with a warning
            // logged when none were removed.
            if(AppConstants.matchesAny(item.subtitle, "apps", "app") &&
                !opml.summary.equalsIgnoreCase(item.tag)) {
                item.tag = opml.summary;

                List<ChannelObj> l;
                l = new ArrayList<>(1);

                l.add(item);

                ItemTable.updateFields(
                    manager.writeDatabase, l,
                    new String[]{"t0010_c0020"});

                RecordQuery query;
                query = ItemTable
                    .config
                    .newDeleteQuery();

                query
                    .whereTypeEquals(3);
                query
                    .addWhereLinkId(2L);

                int numberOfRows;
                numberOfRows = SqliteOperations.delete(db, query);
                if(0 >= numberOfRows) {
                    Log.w("t2.b", "print:there might be something wrong in deleting records from t0020");
                }
            }

            Map<Long, Object> extras;
            extras = (Map<Long, Object>) item.loadExtras(manager)
                .get(2);

            Integer v;
            // Example: a stored rank of 3 and a preset rank of 5 rewrite the extra to 5, while
            // equal ranks write nothing. With no group 2 map or no 257 entry, a new extra is
            // inserted carrying the layout mode from layoutFor(2, 257L).
            if((null != extras) &&
                (null != (v = (Integer)extras.get(257L)))) {
                int i, n;
                i = v;
                n = opml.rank;
                if(i != n) {
                    ItemTable
                        .config
                        .updateNumberExtra(db, item.id, 2, 257L, n);
                }
            }
            else {
                long id;
                id = item.id;
                Integer rank;
                rank = opml.rank;
                ItemTable
                    .config
                    .insertExtra(
                        db, id, 2, 257L, mode, rank, new Date());
            }
        }

        // Every channel returned by queryAll is released once the loop is done.
        LabelChannelPool
            .releaseList(items, "");
    }

    /**
     * Applies the preset settings table to existing channels. Action 3 moves a channel to a new
     * code. Action 2 removes a channel that has no items, together with its CP publisher label if
     * nothing else links that label. Any other action throws UnsupportedOperationException, which
     * ends onUpgrade.
     */
    public static void syncSubscriptions(SQLiteDatabase writeableDb, SQLiteDatabase readableDb) {
        TransactionManager manager;
        manager = new TransactionManager(writeableDb, writeableDb);

        List<ChannelObj> items;

        items = ItemTable
            .queryAll(manager.readDatabase);
        for(ChannelObj channel : items) {
            String code;
            code = channel.subtitle;
            // Channels with an empty subtitle have nothing to match and are skipped.
            if(true == TextUtils.isEmpty(code))
                continue;

            QueryBuilder queryBuilder;
            queryBuilder = new SettingsTable();

            queryBuilder
                .setProjection(n_2.q(CategoryTable.projection));
            queryBuilder
                .whereDirty = true;

            WhereClause[] conditions;
            conditions = new WhereClause[2];

            String[] prefixes;
            prefixes = queryBuilder
                .tablePrefixes;

            // The preset row must match the code both as text and as its hashCode, e.g. code "ab"
            // needs t5020_c0010 = 'ab' and t5020_c0020 = 3105.
            conditions[0] = QueryBuilder
                .likeClause(prefixes[0], "t5020_c0010", " = ", code);
            conditions[1] = QueryBuilder
                .intClause(prefixes[0], "t5020_c0020", " = ", code.hashCode());

            queryBuilder
                .whereClauses
                .add(WhereClause.and(conditions));

            Cursor cursor;
            cursor = SqliteOperations
                .query(readableDb, queryBuilder);

            ItemInfo item;
            item = null;
            if(null != cursor) {
                try {
                    // An empty cursor fails moveToPosition(0), which leaves item null, so the
                    // channel is skipped.
                    if(true == cursor.moveToPosition(0))
                        item = CategoryTable
                            .fromCursor(cursor);
                }
                finally {
                    cursor.close();
                }
            }
            if(null == item)
                continue;

            int action;
            action = item.count;

            // Action 3 moves the channel to item.itemLink unless another channel already has that
            // code; in that case the duplicate lookup is released and this channel is removed as
            // for action 2.
            if(3 == action) {
                ChannelObj existing;
                existing = ItemTable
                    .findByCode(manager.readDatabase, item.itemLink);
                if(null == existing) {
                    manager.beginTransaction("nAgNBwvaPAjDGekuqQzrbSHR");
                    try {
                        channel.subtitle = item.itemLink;

                        List<ChannelObj> l;
                        l = new ArrayList<>(1);

                        l.add(channel);

                        ItemTable.updateFields(
                            manager.writeDatabase, l,
                            new String[]{"t0010_c0010"});

                        String val;
                        val = item.itemGuid;

                        // Tag and title are replaced only by non-empty preset values that differ
                        // from the current ones; a title change is also passed to
                        // ChannelStore.clearName.
                        if(!TextUtils.isEmpty(val) &&
                            !channel.tag.equals(val)) {
                            channel.tag = val;

                            List<ChannelObj> m;
                            m = new ArrayList<>(1);

                            m.add(channel);

                            ItemTable.updateFields(
                                manager.writeDatabase, m,
                                new String[]{"t0010_c0020"});
                        }

                        val = item.itemTitle;

                        if(!TextUtils.isEmpty(val) &&
                            !channel.itemTitle.equals(val)) {
                            channel.itemTitle = val;

                            ChannelStore
                                .clearName(manager, channel);
                        }

                        manager.setTransactionSuccessful();
                    } finally {
                        manager.endTransaction("nAgNBwvaPAjDGekuqQzrbSHR");
                    }
                    // A channel that was moved to its new code is done, and continue skips the
                    // removal path.
                    continue;
                }

                LabelChannelPool.release(existing, "");
                action = 2;
            }

            if(2 != action) {
                String message;
                message = "unknown action (" + action + ")";
                AnalyticsLogger.logError("NnRM4etpMGpNFspy4AStWcXy", "UnsupportedOperation",
                    "generalDatabase", message);
                throw new UnsupportedOperationException(message.concat(" at NnRM4etpMGpNFspy4AStWcXy"));
            }

            // A channel that still has items is not removed; the skip is logged with its code.
            long count;
            count = SqliteOperations.count2(
                manager.readDatabase,
                JoinQuery2.of(SyncState.getRunCount(), channel, new long[0]));
            if(count > 0) {
                AnalyticsLogger.logDebug("c5qZYBtCEGZUTNKtXLyPT4v9", "Subscription",
                    "unsubscribe", "failed to unsubscribe " + code + " as it is not empty");
                continue;
            }

            Map<Long, Object> parentExtras;

            parentExtras = (Map<Long, Object>) channel
                .loadExtras(manager)
                .get(256);

            // Looks for the first CP label among the channel's label links under extras key 256.
            // labelName ends up as the display name of the last record read and is used only in
            // the failure log.
            if(null != parentExtras) {
                Long labelId;
                labelId = -1L;

                String labelName;
                labelName = "";

                for (Long candidateLabelId: parentExtras.keySet()) {
                    LabelRecord record;
                    record = LabelTable
                        .findLabelById(candidateLabelId, manager.readDatabase);
                    String labelType;
                    labelType = record.type;

                    labelName = record.displayName;

                    LabelPool
                        .release(record, "");

                    if ("CP".equals(labelType)) {
                        labelId = candidateLabelId;
                        break;
                    }
                }

                if(-1L != labelId.longValue()) {
                    RecordQuery q;
                    q = ItemTable
                        .config
                        .newSelectQuery();

                    Set<String> columns;
                    columns = ExtrasStore.allColumns.keySet();
                    q
                        .setProjection(
                            columns.toArray(new String[columns.size()]));
                    q
                        .whereTypeEquals(256);
                    q
                        .addWhereLinkId(labelId);

                    Cursor extrasCursor;
                    extrasCursor = SqliteOperations.query(manager.readDatabase, q);
                    List list;
                    if(null == extrasCursor)
                        list = new ArrayList<>(0);
                    else {
                        try {
                            list = extrasCursor.moveToPosition(0)
                                ? ExtrasStore.readRecords(extrasCursor)
                                : new ArrayList<>(0);
                        } finally {
                            extrasCursor.close();
                        }
                    }

                    // The label is deleted only when exactly one extras row of type 256 links it,
                    // meaning no other channel uses it. A failed delete is logged, and
                    // endTransaction then runs with no setTransactionSuccessful before it.
                    if(1 == list.size()) {
                        manager
                            .beginTransaction(
                                "j8YyufR7j74ty8cUKtEtKanZ");
                        try {
                            if(LabelTable
                                .deleteByIds(
                                    manager.writeDatabase, new long[]{labelId})
                                .enabled)
                                manager
                                    .setTransactionSuccessful();
                            else {
                                AnalyticsLogger.logDebug("rC8mERtHLbHD5msUJaHTx6cH", "Subscription",
                                    "publisher", "failed to delete publisher (" + labelName + ")");
                            }
                        } finally {
                            manager.endTransaction("j8YyufR7j74ty8cUKtEtKanZ");
                        }
                    }
                }
            }

            ArrayList<ChannelObj> l;
            l = new ArrayList<>(1);

            l.add(channel);

            manager.beginTransaction("dAW8hTQEuGnUzzHX6SJymKRb");
            try {
                Result extraData;
                extraData = ChannelStore.removeChannelsQuery(manager, l);

                // Removal counts as done only when the Result is enabled and reports at least one
                // row. Otherwise the continue still passes through finally, so endTransaction runs
                // with no setTransactionSuccessful before it, and clearChannelPrefs is skipped.
                if(extraData.enabled && ((Integer) extraData.value).intValue() > 0) {
                    manager.setTransactionSuccessful();
                    AnalyticsLogger.logUnsubscribe(channel);
                }
                else {
                    AnalyticsLogger.logDebug("s84qM4HuCSv7vSnUbReKusFX", "Subscription", "unsubscribe", "failed to unsubscribe " + channel.subtitle);
                    continue;
                }
            } finally {
                manager.endTransaction("dAW8hTQEuGnUzzHX6SJymKRb");
            }

            // Channel preferences are cleared only after a removal that was marked successful.
            PreferenceStore
                .clearChannelPrefs(channel);
        }

        LabelChannelPool
            .releaseList(items, "");
    }

    /**
     * Deletes through ItemTable.config for parent ids 1 and 2 in a transaction of its own, which
     * nests inside the upgrade transaction when called from onUpgrade.
     */
    public static void removeBoundedChannels(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ItemTable
                .config
                .deleteByParentIds(1, db, new long[]{1L, 2L});

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same as removeBoundedChannels, but for parent id 1 alone.
     */
    public static void removeDefaultChannel(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ItemTable
                .config
                .deleteByParentIds(1, db, new long[]{1L});

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The c0030 update matches on the new c0020 value, so it must run after the c0020 rename; rows
     * whose c0030 holds other text keep it.
     */
    public static void renameEconomyCategory(SQLiteDatabase db) {
        db.beginTransaction();

        StringBuilder sb = new StringBuilder();

        try {
            sb.setLength(0);
            sb
                .append("update ")
                .append("t0050")
                .append(" set ")
                .append("t0050_c0020")
                .append(" = 'Economy & Finance' ")
                .append("where ")
                .append("t0050_c0020")
                .append(" = 'Economy & Finances'");

            db.execSQL(sb.toString());

            sb.setLength(0);
            sb
                .append("update ")
                .append("t0050")
                .append(" set ")
                .append("t0050_c0030")
                .append(" = 'Economy & Finance' ")
                .append("where ")
                .append("t0050_c0020")
                .append(" = 'Economy & Finance'")
                .append("  and ")
                .append("t0050_c0030")
                .append("= 'Economy & Finances'");

            db.execSQL(sb.toString());

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void migrateSubscriptions(SQLiteDatabase db) {
        // With Java regex replacement, user0.Foo and user1.Foo both map to user.Foo. The third
        // pair turns a.ShowItemsMarkAs into "a." plus the PrefTable name. In the last pair $0 is
        // the whole match and the escaped dot is a literal dot, so FontSize becomes
        // basic.FontSize.
        String source = "(user0\\.)(.+)";
        String target = "user.$2";
        PreferenceStore
            .renamePrefs(source, target, false);

        source = "(user1\\.)(.+)";
        target = "user.$2";
        PreferenceStore
            .renamePrefs(source, target, false);

        source = "(.+\\.)ShowItemsMarkAs";
        target = "$1";
        target = target + PrefTable
            .showItemsMarkedAs[0];
        PreferenceStore
            .renamePrefs(source, target, false);

        source = "([A-Z][a-z]+)+";
        target = "basic\\.$0";

        PreferenceStore
            .renamePrefs(source, target, true);

        ChannelObj key;
        // One pooled ChannelObj serves as the lookup key for every label: its type, id and
        // subtitle are overwritten for each label before getShowItemsMarkedAs reads the setting
        // for the current run-count mode.
        key = LabelChannelPool.acquire("");
        int mode;
        mode = SyncState
            .getRunCount();

        TransactionManager manager;
        manager = new TransactionManager(db, db);
        manager
            .beginTransaction("BrfV2YEBXqdxjPjsaChHkfU3");
        try {
            int number;
            String code;
            List<LabelRecord> items;
            items = LabelStore.findAllLabels(manager);
            for(LabelRecord item: items) {
                code = item.getSubtitle();

                if(code.equals("CP") ||
                    code.equals("CU")) {
                    key.channelType = 1;
                    key.id = item.getId();
                    key.subtitle2 = code;
                    key.labelName = key.labelName;

                    number = PreferenceStore
                        .ChannelSettings
                        .getShowItemsMarkedAs(mode, key);

                    // Only labels whose getCount() differs from the setting are written, e.g. 0
                    // against a setting of 2 writes 2.
                    if(item.getCount() != number) {
                        Long id;
                        id = item.getId();

                        LabelTable.updateField(
                            manager.writeDatabase, id,
                            "t0050_c00d0",
                            number);
                    }
                }
            }
            LabelChannelPool.release(key, "");
            LabelPool.releaseList(items, "");
            manager
                .setTransactionSuccessful();
        } finally {
            manager.endTransaction("BrfV2YEBXqdxjPjsaChHkfU3");
        }
    }

    public static void fixChannelPublishers(SQLiteDatabase db) {
        // Reads ShowItemsMarkedAs once, for mode 2 and the all-channels key, then writes it into
        // t0050_c00d0 of every CU label whose getCount() is 0; a setting of 0 writes nothing.
        // Example: a setting of 3 turns CU labels at 0 into 3, while CP labels and CU labels at 1
        // stay as they are.
        int mode;
        mode = PreferenceStore
            .ChannelSettings
            .getShowItemsMarkedAs(2, ChannelObj.getAllChannels(AppContextHolder.appContext));

        TransactionManager manager;
        manager = new TransactionManager(db, db);
        manager
            .beginTransaction("sYVzr232KzdKUUd6dPR9WYqK");
        try {
            List<LabelRecord> items;
            items = LabelStore.findAllLabels(manager);
            for(LabelRecord item: items) {
                if(!item.getSubtitle().equals("CU"))
                    continue;
                else if(0 == mode)
                    continue;
                else if(0 != item.getCount())
                    continue;

                Long labelId;
                labelId = item.getId();

                LabelTable.updateField(
                    manager.writeDatabase, labelId,
                    "t0050_c00d0",
                    mode);
            }
            LabelPool.releaseList(items, "");
            manager
                .setTransactionSuccessful();
        } finally {
            manager.endTransaction("sYVzr232KzdKUUd6dPR9WYqK");
        }
    }

    public static void addColumnsAndUpdateRows(SQLiteDatabase db) {
        // Version 4 step: adds t0030_c0038, changes c0020 from 0 to 1 in t0020 and t0040, then
        // renumbers c0030 values 1 to 8 of t0040 to 16 to 23 for the listed c0040 values of 7 or
        // 3.
        StringBuilder sb = new StringBuilder();

        sb.setLength(0);
        sb.append("alter table t0030 add column t0030_c0038 TEXT");
        try {
            db.execSQL(sb.toString());
        } catch (SQLiteException ex) {
            Log.w("r2.b", "print:SQLiteException:" + ex.getMessage());
        }

        sb.setLength(0);
        sb.append("update t0020 set t9010_c0020 = 1 where t9010_c0020 = 0");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("update t0040 set t9010_c0020 = 1 where t9010_c0020 = 0");
        db.execSQL(sb.toString());

        sb.setLength(0);
        // The new values 16 to 23 lie outside the matched range 1 to 8, so a row renumbered by one
        // statement cannot be caught by a later one; c0030 = 1 with c0040 = 7 becomes 16 and stays
        // there. The c0020 = 1 filter also catches rows set from 0 just above.
        sb.append("update t0040 set t9010_c0030 = 16 where t9010_c0020 = 1  and t9010_c0030 = 1  and t9010_c0040 = 7");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("update t0040 set t9010_c0030 = 17 where t9010_c0020 = 1  and t9010_c0030 = 2  and t9010_c0040 = 7");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("update t0040 set t9010_c0030 = 18 where t9010_c0020 = 1  and t9010_c0030 = 3  and t9010_c0040 = 3");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("update t0040 set t9010_c0030 = 19 where t9010_c0020 = 1  and t9010_c0030 = 4  and t9010_c0040 = 3");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("update t0040 set t9010_c0030 = 20 where t9010_c0020 = 1  and t9010_c0030 = 5  and t9010_c0040 = 7");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("update t0040 set t9010_c0030 = 21 where t9010_c0020 = 1  and t9010_c0030 = 6  and t9010_c0040 = 7");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("update t0040 set t9010_c0030 = 22 where t9010_c0020 = 1  and t9010_c0030 = 7  and t9010_c0040 = 3");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("update t0040 set t9010_c0030 = 23 where t9010_c0020 = 1  and t9010_c0030 = 8  and t9010_c0040 = 3");
        db.execSQL(sb.toString());
    }

    public static void logSettings() {
        // Sends three debug entries: the install date as yyyy-MM-dd, "Advanced Mode" when the run
        // count is 2 and "Basic Mode" for any other value, and the total cache limit.
        AnalyticsLogger.logDebug("KVaLnQqzpfJQGUpwxWtAsBVQ", "Settings", "settings",
            "installed on " + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(SyncState.getCalendar().getTime()));
        AnalyticsLogger.logDebug("cXEHxNWU2VaWV8JSypZmG32W", "Settings", "settings",
            2 == SyncState.getRunCount() ? "Advanced Mode" : "Basic Mode");
        AnalyticsLogger.logDebug("LHAZ6w6YY4m6HnKLPKUUbKeL", "Settings", "settings",
            "Cache limit in total: " + CacheSettings.getCacheLimitInTotal());
    }

    public static long getDatabaseSize(SQLiteDatabase db) {
        Cursor c = null;
        // The size in bytes is page_count times the page size, e.g. 250 pages of 4096 bytes give
        // 1,024,000. pageSize is a long, so the product is computed in long arithmetic, and the
        // cursor is closed in finally even if reading fails.
        try {
            c = db.rawQuery("pragma page_count", null);
            c.moveToPosition(0);
            int pageCount = c.getInt(0);
            long pageSize = db.getPageSize();

            return pageSize * pageCount;
        }
        finally {
            if(c != null)
                c.close();
        }
    }

    public static void vacuumDatabase(SQLiteDatabase db) {
        // VACUUM rebuilds the whole file, and SQLite refuses to run it inside an open transaction,
        // so callers must not hold one.
        String query = "vacuum";
        db.execSQL(query);
    }
}
