/*
 * Configures a RecordQuery on table t0040, defaulting to build type 5. Types 1 and 2 add
 * ContentValues for writes. Type 4 also fills slots 1 and 2 with aliased tables t0030 and t0010
 * and their dotted prefixes.
 */
package app.database;

import android.content.ContentValues;

import app.util.StringUtils;

public final class TrackTable extends RecordQuery {
  public TrackTable() {
    this(5);
  }

  public TrackTable(int aBuildType) {
    super();
    this.buildType = aBuildType;
    switch (aBuildType) {
      case 1:
      case 2: {
        // No break: types 1 and 2 fall through to the single-table setup of 3 and 5.
        this.values = new ContentValues();
      }
      case 3:
      case 5: {
        this.tableNames[0] = "t0040";
        this.tableAliases[0] = "";
        this.tablePrefixes[0] = this.tableAliases[0];
        this.whereClause = this.tableNames[0];
        break;
      }
      case 4: {
        // Also sets the names and prefixes of t0030 and t0010
        this.tableNames[0] = "t0040";
        this.tableAliases[0] = "";
        this.tablePrefixes[0] = "";
        this.tableNames[1] = "t0030";
        this.tableAliases[1] = "t0030";
        this.tablePrefixes[1] = StringUtils.concat(new StringBuilder(), this.tableAliases[1], ".");
        this.tableNames[2] = "t0010";
        this.tableAliases[2] = "t0010";
        this.tablePrefixes[2] = StringUtils.concat(new StringBuilder(), this.tableAliases[2], ".");
        // The table clause names only t0040; slots 1 and 2 contribute column prefixes, and no join
        // text is built here.
        this.whereClause = this.tableNames[0];
        break;
      }
      default: {
        throw new IllegalStateException("Invalid build type: " + Integer.toString(aBuildType));
      }
    }
  } // TrackTable(int)
} // class TrackTable
