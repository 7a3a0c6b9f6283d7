/*
 * Opens preset.db as one shared SQLite helper for the whole process. Before any helper exists,
 * class initialization replaces the file with a packaged copy when a stored refresh flag is set or
 * the file is missing, and then clears the flag. Callers get the helper through getInstance, which
 * builds it lazily from the application context. onCreate lays down two tables, two views and
 * their indexes only when SQLiteOpenHelper finds no schema version in the file.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.ui.fragment.SubscriptionHelper;

import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import java.io.File;

public final class PresetDbHelper extends SQLiteOpenHelper {
    /**
     * Set once by getInstance and reused after that; because getInstance is synchronized, two
     * threads cannot each create a helper.
     */
    public static PresetDbHelper instance;

    // Rebuilds the preset database when the stored flag is set or the file is missing
    static {
        // Runs once, the first time the class is used, so the file is replaced before any helper
        // opens it. AppHelper.AppContextHolder.appContext must already be set by then.
        Context context = AppHelper.AppContextHolder.appContext;
        File file = context.getDatabasePath("preset.db");
        String[] keys = new String[2];
        Object[] prefEntry = PrefDefaults.PrefTable.refreshPresetDb;
        // Element 0 of the preference entry is the key and element 2 is its default boolean; both
        // slots of keys hold that same key.
        keys[1] = keys[0] = (String) prefEntry[0];

        // The copy runs when the flag is true or the file is absent. Clearing the flag afterwards
        // means the next start keeps the existing file unless the flag is set again.
        if (true == Boolean.valueOf(PreferenceStore.getBoolean(keys, ((Boolean) prefEntry[2]).booleanValue())).booleanValue() || file.exists() == false) {
            SubscriptionHelper.copyPresetDatabase(context);
            PreferenceStore.SyncState.setRefreshPresetDb(false);
        }
    }

    public PresetDbHelper(Context context) {
        super(context, "preset.db", null, 1);
    }

    public static synchronized PresetDbHelper getInstance() {
        // Relies on the application context already being set; the first call fixes the context
        // for the process.
        return getInstance(AppHelper.AppContextHolder.appContext);
    }

    public static synchronized PresetDbHelper getInstance(Context context) {
        if (instance == null) instance = new PresetDbHelper(context);
        return instance;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Refusing to clone keeps the singleton from being duplicated.
        throw new CloneNotSupportedException();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE t5010 ( _id INTEGER PRIMARY KEY, t5010_c0010 TEXT, t5010_c0020 TEXT, t5010_c0030 TEXT, t5010_c0040 TEXT, t5010_c0050 TEXT, t5010_c0060 INTEGER, t5010_c0070 TEXT, t5010_c0080 TEXT, t5010_c0090 TEXT, t5010_c00A0 INTEGER, t5010_c00B0 TEXT, t5010_c00C0 TEXT, t5010_c00D0 TEXT, t5010_c00E0 TEXT, t5010_c00F0 INTEGER, t5010_c0100 TEXT NOT NULL, t5010_c0110 TEXT NOT NULL, t5010_c0120 INTEGER, t5010_c0130 TEXT UNIQUE NOT NULL, t5010_c0140 INTEGER, t5010_c0150 TEXT, t5010_c0160 INTEGER, t5010_c0170 INTEGER, t5010_c0180 INTEGER, t5010_c0190 DATETIME );");
        // Rows whose t5010_c0030 is '1', '1R' or '1RX' pass through unchanged. Rows of kind '2',
        // '2R' or '2RX' collapse to one row per group, taking the smallest _id and blanking the
        // per-row columns. For example, two '2' rows with ids 7 and 9 that share every grouping
        // column appear once, as id 7.
        db.execSQL("CREATE VIEW t5010_0001 AS SELECT _id,t5010_c0010,t5010_c0020,t5010_c0030,t5010_c0040,t5010_c0050,t5010_c0070,t5010_c0080,t5010_c0090,t5010_c00A0,t5010_c00B0,t5010_c00C0,t5010_c00D0,t5010_c0110,t5010_c0130,t5010_c0140,t5010_c0150,t5010_c0160,t5010_c0180 FROM t5010 WHERE t5010_c0030 in ('1', '1R', '1RX') UNION SELECT MIN(_id),t5010_c0010,t5010_c0020,t5010_c0030,t5010_c0040,t5010_c0050,t5010_c0070,t5010_c0080,'',t5010_c00A0,'','','','','',0,'',0,0 FROM t5010 WHERE t5010_c0030 in ('2', '2R', '2RX') GROUP BY t5010_c0010,t5010_c0020,t5010_c0030,t5010_c0040,t5010_c0050,t5010_c0070,t5010_c0080,t5010_c00A0");
        // Returns the '1R' and '2R' rows, plus one synthetic row per distinct combination of the
        // selected columns, with _id 0 and kind 'H'. UNION drops any exact duplicates between the
        // two parts.
        db.execSQL("CREATE VIEW t5010_0002 AS SELECT _id,t5010_c0010,t5010_c0020,t5010_c0030,t5010_c0060,t5010_c0070,t5010_c0080,t5010_c00A0,t5010_c00B0,t5010_c00C0,t5010_c00D0,t5010_c0110,t5010_c0120,t5010_c0130,t5010_c0140,t5010_c0150,t5010_c0160,t5010_c0180 FROM t5010 WHERE t5010_c0030 in ('1R', '2R') UNION SELECT DISTINCT 0,t5010_c0010,t5010_c0020,'H',t5010_c0060,t5010_c0070,t5010_c0080,t5010_c00A0,'',null,null,'',0,'',0,'',0,0 FROM t5010 WHERE t5010_c0030 in ('1R', '2R') ");
        db.execSQL("CREATE INDEX IF NOT EXISTS t5010_idx1 ON t5010 (  t5010_c0010,  t5010_c0020 );");
        db.execSQL("CREATE INDEX IF NOT EXISTS t5010_idx2 ON t5010 (  t5010_c00C0 );");
        db.execSQL("CREATE INDEX IF NOT EXISTS t5010_idx4 ON t5010 (  t5010_c0140 );");
        db.execSQL("CREATE TABLE t5020 ( _id INTEGER PRIMARY KEY, t5020_c0010 TEXT UNIQUE NOT NULL, t5020_c0020 INTEGER, t5020_c0030 INTEGER, t5020_c0040 TEXT, t5020_c0050 TEXT, t5020_c0060 TEXT, t5020_c0070 TEXT NOT NULL, t5020_c0080 INTEGER, t5020_c0090 TEXT, t5020_c00A0 DATETIME );");
        db.execSQL("CREATE INDEX IF NOT EXISTS t5020_idx2 ON t5020 (  t5020_c0020 );");
    }

    /**
     * Version 1 is passed to super and nothing happens here, so raising the version without adding
     * code leaves the schema unchanged.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
