/*
 * Wraps beginning, marking and ending a transaction on the write handle, which a subclass has to
 * set before any of these calls. endTransaction tolerates being called when no transaction is
 * active, logging a warning instead of propagating the error.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util.AppConstants;

import java.util.HashMap;

/**
 * Common database transaction methods
 */
public abstract class DatabaseTransaction {
  public SQLiteDatabase readDatabase      = null;
  public SQLiteDatabase writeDatabase     = null;
  public boolean                   inTransaction = false;

  public DatabaseTransaction() {
    super();
  }

  public void beginTransaction(String aCaller) {
    this.getWritableDb().beginTransaction();
  }

  public final SQLiteDatabase getWritableDb() {
    return this.writeDatabase;
  }

  public void endTransaction(String aCaller) {
    try {
      this.getWritableDb().endTransaction();
    } catch (IllegalStateException lExc) {
      logIgnoredTransactionError(lExc);
    }
  } // endTransaction()

  public static void logIgnoredTransactionError(IllegalStateException aError) {
    String lErrStr = aError.getMessage();
    // Only the two messages about a missing transaction are logged and swallowed; any other
    // IllegalStateException, including one without a message, is thrown again.
    if ((lErrStr != null) && ((true == lErrStr.contains("no current transaction")) || (true == lErrStr.contains("no transaction is active")))) {
      String lLogStr = "print:sExceptionMessage:".concat(lErrStr);
      HashMap lMap = AppConstants.LOG_MAP;
      Log.w("s2.f", lLogStr);
    } else {
      throw aError;
    }
  }

  public void setTransactionSuccessful() {
    this.getWritableDb().setTransactionSuccessful();
  }

} // class DatabaseTransaction
