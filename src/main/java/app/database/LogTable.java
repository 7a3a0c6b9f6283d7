/*
 * Configures a RecordQuery on table t0020, adding ContentValues for build types 1 and 2. Types 3
 * and 5 only set the table, and any other type throws.
 */
package app.database;

import android.content.ContentValues;

public final class LogTable extends RecordQuery {

  public LogTable(int aBuildType) {
    super();
    this.buildType = aBuildType;
    switch (aBuildType) {
      case 1:
      case 2: {
        // No break, so types 1 and 2 also receive the t0020 table setup of type 3.
        this.values = new ContentValues();
      }
      case 3: {
        this.tableNames[0] = "t0020";
        this.tableAliases[0] = "";
        this.tablePrefixes[0] = this.tableAliases[0];
        this.whereClause = this.tableNames[0];
        break;
      }
      case 5: {
        this.tableNames[0] = "t0020";
        this.tableAliases[0] = "";
        this.tablePrefixes[0] = this.tableAliases[0];
        this.whereClause = this.tableNames[0];
        break;
      }
      default: {
        throw new IllegalStateException("Invalid build type: " + Integer.toString(aBuildType));
      }
    }
  } // LogTable(int)
} // class LogTable
