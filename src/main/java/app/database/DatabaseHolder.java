/*
 * Opens read and/or write connections from the shared PresetDbHelper instance into the
 * DatabaseTransaction fields. A connection code of 3 opens both, 1 only the readable one and 2
 * only the writable one; any other code opens neither.
 */
package app.database;

import android.content.Context;

import app.db.PresetDbHelper;

public final class DatabaseHolder extends DatabaseTransaction {
  public DatabaseHolder(int connectionCode) {
    if (3 == connectionCode) {
      readDatabase = PresetDbHelper.getInstance().getReadableDatabase();
      writeDatabase = PresetDbHelper.getInstance().getWritableDatabase();
    } else if (1 == connectionCode) {
      readDatabase = PresetDbHelper.getInstance().getReadableDatabase();
    } else if (2 == connectionCode) {
      writeDatabase = PresetDbHelper.getInstance().getWritableDatabase();
    }
  }

  public DatabaseHolder(Context context) {
    readDatabase = PresetDbHelper.getInstance(context).getReadableDatabase();
    writeDatabase = PresetDbHelper.getInstance(context).getWritableDatabase();
  }
}
