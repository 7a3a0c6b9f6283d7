package app.sqlite;

/**
 * Arguments are bound through the inherited SqliteProgram methods before either execute call.
 */
public interface SqliteStatement extends SqliteProgram {

    /**
     * Execute this SQL statement, if it is not a query.
     */
    int executeUpdateDelete();

    /**
     * Execute this SQL statement and return the ID of the inserted row.
     */
    long executeInsert();
}
