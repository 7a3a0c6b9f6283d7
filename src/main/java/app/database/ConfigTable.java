/*
 * Configures a RecordQuery for table t1020 according to a build type. Types 1 and 2 also create
 * ContentValues for writing, and types 3 and 5 use t1020 alone. Type 4 also fills slots 1 and 2
 * with aliased tables t1010 and t0010. Any other type throws.
 */
package app.database;

import android.content.ContentValues;

import app.util.StringUtils;

public final class ConfigTable extends RecordQuery {
  public ConfigTable(int aBuildType) {
    super();
    this.buildType = aBuildType;
    switch (aBuildType) {
      case 1:
      case 2: {
        // No break: types 1 and 2 create the values and then fall through to the same single-table
        // setup as 3 and 5.
        this.values = new ContentValues();
      }
      case 3:
      case 5: {
        tableNames[0] = "t1020";
        tableAliases[0] = "";
        tablePrefixes[0] = tableAliases[0];
        this.whereClause = tableNames[0];
        break;
      }
      case 4: {
        // Also sets the names and prefixes of t1010 and t0010
        tableNames[0] = "t1020";
        tableAliases[0] = "";
        tablePrefixes[0] = "";
        tableNames[1] = "t1010";
        tableAliases[1] = "t1010";
        tablePrefixes[1] = StringUtils.concat(new StringBuilder(), tableAliases[1], ".");
        tableNames[2] = "t0010";
        tableAliases[2] = "t0010";
        tablePrefixes[2] = StringUtils.concat(new StringBuilder(), tableAliases[2], ".");
        // The table clause still names only t1020; slots 1 and 2 only supply dotted prefixes for
        // columns, and no join text is built here.
        this.whereClause = tableNames[0];
        break;
      }
      default: {
        throw new IllegalStateException("Invalid build type: " + Integer.toString(aBuildType));
      }
    }
  } // ConfigTable(int)
} // class ConfigTable
