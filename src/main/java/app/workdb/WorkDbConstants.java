/*
 * Holds the WorkManager logger tag and the journal, shared-memory and write-ahead-log suffixes of
 * SQLite companion files.
 */
package app.workdb;

import androidx.work.Logger;

public final class WorkDbConstants {
    public static final String TAG;

    public static final String[] SUFFIXES;

    static {
        TAG = Logger.tagWithPrefix("WrkDbPathHelper");
        SUFFIXES = new String[]{"-journal", "-shm", "-wal"};
    }
}
