/*
 * Configures a QueryBuilder for table t1010, either alone or joined with t1020 on
 * t1020.t9010_c0010 = t1010._id. Its helpers filter and order by t1010 columns through the slot-0
 * prefix. The build type chosen in the constructor decides the table clause and whether
 * ContentValues exist. The no-argument constructor uses type 4, a single-table setup on t1010.
 */
package app.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import app.util.StringUtils;

import java.util.HashMap;

/**
 * Builds statements on t1010, optionally joined with t1020.
 */
public final class JoinQuery extends QueryBuilder {
  public int rowIndex = -1;
  public int joinRowIndex = -1;

  public JoinQuery() {
    this(4, 0);
    new HashMap<>(0); // Unused allocation
  }

  /**
   * Counts a query and selects the main table's _id aliased back to _id, so the result column
   * stays unprefixed in the join types.
   */
  public final void addIdColumn() {
    queryCount++;
    addAliasedColumn(tablePrefixes[0], BaseColumns._ID);
  }

  public final void whereIdEquals(String aAlias, long aId) {
    whereDirty = true;
    whereClauses.add(longClause(aId, tablePrefixes[0], BaseColumns._ID, " = "));
  }

  public final void whereIdIn(long[] aIds) {
    whereDirty = true;
    whereClauses.add(longsInClause(tablePrefixes[0], BaseColumns._ID, aIds));
  }

  /**
   * Adds an ORDER BY term rather than a filter; the argument is appended directly after the column
   * name.
   */
  public final void addWhereColumn(String aAlias) {
    orderDirty = true;
    orderColumns.add(tablePrefixes[0] + "t1010_c00a0" + aAlias);
  }

  public final void addLinkColumn(String aAlias) {
    orderDirty = true;
    orderColumns.add(tablePrefixes[0] + "t1010_c0040" + aAlias);
  }

  public JoinQuery(int aBuildType) {
    this(aBuildType, 0);
    new HashMap<>(0); // Unused allocation
  }

  /**
   * @param aReserved unused
   */
  public JoinQuery(int aBuildType, int aReserved) {
    super();
    this.buildType = aBuildType;
    switch (aBuildType) {
      case 1:
      // No break: types 1 and 2 create ContentValues and share the single-table setup of 3 and 4,
      // where the prefix is empty.
      case 2:
        this.values = new ContentValues();
      case 3:
      case 4: {
        tableNames[0] = "t1010";
        tableAliases[0] = "";
        tablePrefixes[0] = tableAliases[0];
        this.whereClause = tableNames[0];
        break;
      }
      case 258:
      case 259: {
        // t1010 t1010
        //   INNER|LEFT JOIN t1020 t1020 ON (t1020.t9010_c0010 = t1010._id)
        tableNames[0] = "t1010";
        tableAliases[0] = "t1010";
        tablePrefixes[0] = StringUtils.concat(new StringBuilder(), tableAliases[0], ".");
        tableNames[1] = "t1020";
        tableAliases[1] = "t1020";
        tablePrefixes[1] = StringUtils.concat(new StringBuilder(), tableAliases[1], ".");
        // For type 258 this yields t1010 t1010 INNER JOIN t1020 t1020 ON (t1020.t9010_c0010 =
        // t1010._id). Type 259 differs only by LEFT JOIN, which keeps t1010 rows that have no
        // match.
        StringBuilder lBuilder = new StringBuilder();
        lBuilder.append(tableNames[0]).append(" ").append(tableAliases[0]).append(" ");
        if (this.buildType == 258) {
          lBuilder.append("INNER JOIN ").append(tableNames[1]).append(" ").append(tableAliases[1]).append(" ");
        } else {
          lBuilder.append("LEFT JOIN ").append(tableNames[1]).append(" ").append(tableAliases[1]).append(" ");
        }
        lBuilder.append("ON (").append(tablePrefixes[1]).append("t9010_c0010 = ");
        this.whereClause = StringUtils.concat(lBuilder, tablePrefixes[0], "_id)");
        lBuilder.setLength(0);
        break;
      }
      case 4097: {
        // Type 4097 fills only slot 1 and points the table clause at t1020 alone.
        tableNames[1] = "t1020";
        tableAliases[1] = "";
        tablePrefixes[1] = tableAliases[1];
        this.whereClause = tableNames[1];
        break;
      }
      default: {
        throw new IllegalStateException("Invalid build type: " + Integer.toString(aBuildType));
      }
    }
  } // JoinQuery(int, int)
} // class JoinQuery
