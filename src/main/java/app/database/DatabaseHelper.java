/*
 * Opens the shared database handles from RssDbHelper for the transaction methods this class
 * inherits; the no-argument constructor opens both handles.
 */
package app.database;

import android.content.Context;

import app.db.RssDbHelper;

public final class DatabaseHelper extends DatabaseTransaction {
  public DatabaseHelper() {
    super();
    initDatabases(3);
  }

  // 1: read only, 2: write only, 3: read and write
  public final void initDatabases(int aType) {
    // Type 3 sets the read handle and falls out of the if to set the write handle, 1 returns after
    // the read handle, 2 sets only the write handle, and any other value opens neither.
    if (3 == aType) {
      this.readDatabase = RssDbHelper.getInstance().getReadableDatabase();
    } else {
      if (1 == aType) {
        this.readDatabase = RssDbHelper.getInstance().getReadableDatabase();
        return;
      }
      if (2 != aType) {
        return;
      }
    }
    this.writeDatabase = RssDbHelper.getInstance().getWritableDatabase();
  } // initDatabases()


  public DatabaseHelper(int aType) {
    super();
    initDatabases(aType);
  }

  public DatabaseHelper(Context aContext) {
    super();
    // Sets only the read handle, so the inherited transaction methods have no writable database
    // here.
    this.readDatabase = RssDbHelper.getInstance(aContext).getReadableDatabase();
  }

}
