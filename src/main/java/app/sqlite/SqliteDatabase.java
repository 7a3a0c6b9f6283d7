package app.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Closeable;

/**
 * Database API providing queries, transactions, statement execution and compiled statements.
 */
public interface SqliteDatabase extends Closeable {


    /**
     * Queries the database and returns a [Cursor] over the result set.
     *
     * @param query The SQL query.
     * @return A [Cursor] over the result set.
     */
    @NotNull Cursor query(@NotNull SqliteQuery query);


    /**
     * Queries the database and returns a [Cursor] over the result set.
     *
     * @param query        The SQL query.
     * @param cancelSignal A signal to cancel the operation in progress, or null if none.
     * @return A [Cursor] over the result set.
     */
    @NotNull Cursor query(@NotNull SqliteQuery query, @Nullable CancellationSignal cancelSignal);


    /**
     * Gets whether a transaction is currently in progress.
     *
     * @return True if a transaction is currently in progress, false otherwise.
     */
    boolean inTransaction();

    /**
     * Begins a transaction.
     */
    void beginTransaction();

    /**
     * Ends a transaction.
     */
    void endTransaction();

    /**
     * Marks the current transaction as successful.
     */
    void setTransactionSuccessful();

    /**
     * Executes a single SQL statement that is not a query.
     */
    void execSQL(@NotNull String sql);

    /**
     * Compiles the given SQL into a [SqliteStatement].
     */
    SqliteStatement compileStatement(@NotNull String sql);

    /**
     * @return Whether the database is currently open or not.
     */
    boolean isOpen();

    /**
     * Has no contract beyond its name; callers rely on the implementation.
     */
    boolean isDbLockedByCurrentThread();

    /**
     * Takes no arguments and returns nothing, so callers learn nothing about whether it yielded.
     */
    void yieldIfContended();
}
