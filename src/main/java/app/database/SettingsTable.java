/*
 * Configures a QueryBuilder for filters on the t1030 columns of slot 0. The int constructor
 * accepts types 1 to 4 on table t1030 and creates ContentValues for 1 and 2. The no-argument
 * constructor sets type 4 on table t5020.
 */
package app.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

public final class SettingsTable extends QueryBuilder {
  public SettingsTable() {
    super();
    this.buildType = 4;
    this.tableNames[0] = "t5020";
    this.tableAliases[0] = "";
    this.tablePrefixes[0] = this.tableAliases[0];
    this.whereClause = this.tableNames[0];
  }

  public void whereEntryId(long aId) {
    this.whereDirty = true;
    this.whereClauses.add(longClause(aId, this.tablePrefixes[0], "t1030_c0010", " = "));
  }

  public void whereEntryIdIn(long[] aId) {
    this.whereDirty = true;
    this.whereClauses.add(longsInClause(this.tablePrefixes[0], "t1030_c0010", aId));
  }

  public void whereRowIdIn(long[] aId) {
    this.whereDirty = true;
    this.whereClauses.add(longsInClause(this.tablePrefixes[0], BaseColumns._ID, aId));
  }

  /**
   * Matches t1030_c0050 against any of the given ints, using = ? for a single one.
   */
  public void whereFlagIn(int[] aFlags) {
    this.whereDirty = true;
    this.whereClauses.add(inClause(this.tablePrefixes[0], "t1030_c0050", aFlags));
  }

  public SettingsTable(int aQueryMode) {
    super();
    this.buildType = aQueryMode;
    switch (aQueryMode) {
      case 1:
      case 2: {
        // No break: types 1 and 2 fall through to the table setup of types 3 and 4.
        this.values = new ContentValues();
      }
      case 3:
      case 4: {
        this.tableNames[0] = "t1030";
        this.tableAliases[0] = "";
        this.tablePrefixes[0] = this.tableAliases[0];
        this.whereClause = this.tableNames[0];
        break;
      }
      default: {
        throw new IllegalStateException("Invalid build type: " + Integer.toString(aQueryMode));
      }
    }
  } // SettingsTable(int)
} // class SettingsTable
