/*
 * Builds queries on the t5010 table family for SqliteOperations by filling QueryBuilder fields.
 * The constructor picks the table from a build type. The select, order and where methods append
 * columns, order terms and WhereClause entries, which the query, count, update and delete helpers
 * read later. Order methods set orderDirty, which query checks before rebuilding its order text,
 * and where methods set whereDirty.
 */
package app.database;

import android.content.ContentValues;
import android.text.TextUtils;

import app.util.StringUtils;

public final class T5010Query extends QueryBuilder {
  public T5010Query(int buildType,
                    int buildType2) {
    this.buildType = buildType;
    // Types 1 and 2 create the ContentValues that insert and update read, then fall through to
    // type 3, so all three target t5010. Type 4 also targets t5010, types 5 and 6 target the two
    // suffixed tables, and any other type throws.
    switch (buildType) {
    case 1:
    case 2:
        values = new ContentValues();

    case 3:
        this.tableNames[0] = "t5010";
        this.tableAliases[0] = "";
        this.tablePrefixes[0] = "";
        this.whereClause = this.tableNames[0];
        break;

    case 4:
        this.tableNames[0] = "t5010";
        this.tableAliases[0] = "";
        this.tablePrefixes[0] = "";
        this.whereClause = this.tableNames[0];
        break;

    case 5:
        this.tableNames[0] = "t5010_0001";
        this.tableAliases[0] = "";
        this.tablePrefixes[0] = "";
        this.whereClause = this.tableNames[0];
        break;

    case 6:
        this.tableNames[0] = "t5010_0002";
        this.tableAliases[0] = "";
        this.tablePrefixes[0] = "";
        this.whereClause = this.tableNames[0];
        break;

    default:
        throw new IllegalStateException("Invalid build type: " + Integer.toString(buildType));
    }
  }

  public final void filterByColumn0010() {
    addSelectColumn(tablePrefixes[0], "t5010_c0010");
  }

  public final void filterByColumn0070() {
    addSelectColumn(tablePrefixes[0], "t5010_c0070");
  }

  public final void filterByColumn00D0() {
    addSelectColumn(tablePrefixes[0], "t5010_c00D0");
  }

  /**
   * Order terms accumulate in call order, so the first call sets the primary sort key. The prefix
   * is joined to the column without a separator.
   */
  public final void orderByColumn0060Asc() {
    orderDirty = true;
    orderColumns.add(tablePrefixes[0] + "t5010_c0060 ASC");
  }

  public final void orderByColumn00A0Asc() {
    orderDirty = true;
    orderColumns.add(tablePrefixes[0] + "t5010_c00A0 ASC");
  }

  public final void orderByColumn0070Asc() {
    orderDirty = true;
    orderColumns.add(tablePrefixes[0] + "t5010_c0070 ASC");
  }

  /**
   * Sorts t5010_c00C0 case-insensitively through COLLATE NOCASE.
   */
  public final void orderByColumn00C0Asc() {
    orderDirty = true;
    orderColumns.add(tablePrefixes[0] + "t5010_c00C0 COLLATE NOCASE " + " ASC");
  }

  public final void orderByColumn00F0Asc() {
    orderDirty = true;
    orderColumns.add(tablePrefixes[0] + "t5010_c00F0 ASC");
  }

  public final void orderByColumn0120Asc() {
    orderDirty = true;
    orderColumns.add(tablePrefixes[0] + "t5010_c0120 ASC");
  }

  public final void orderByColumn0110Asc() {
    orderDirty = true;
    orderColumns.add(tablePrefixes[0] + "t5010_c0110 ASC");
  }

  /**
   * Also increments queryCount. The column is qualified with the prefix and a dot only when the
   * prefix is non-empty, and is aliased back to its own name so readers find it as t5010_c0080.
   */
  public final void selectMinColumn0080() {
    ++queryCount;
    addColumn(
        new StringBuilder().append("MIN(").append(
            (true == TextUtils.isEmpty(tablePrefixes[0])) ? "" : StringUtils.concat(new StringBuilder(), tablePrefixes[0], ".")).append("t5010_c0080) AS t5010_c0080").toString());
  }

  /**
   * Only returns the equality clause; the caller must add it or combine it.
   */
  public final WhereClause whereColumn0030Equals(String value) {
    return QueryBuilder.likeClause(tablePrefixes[0], "t5010_c0030", " = ", value);
  }

  /**
   * Each value becomes a %value% LIKE term on t5010_c0020, and a final term matches rows equal to
   * ALL; all of them are OR'd into one clause. For example, {"a", "b"} gives LIKE %a% OR LIKE %b%
   * OR = ALL, and an empty array leaves only the ALL term.
   */
  public final void whereAnyLike(String[] values) {
    whereDirty = true;
    WhereClause[] whereClauses = new WhereClause[values.length + 1];
    for (int i = values.length - 1; i >= 0; --i) {
      String pattern = StringUtils.concat(new StringBuilder("%"), values[i], "%");
      whereClauses[i] = QueryBuilder.likeClause(tablePrefixes[0], "t5010_c0020", " LIKE ", pattern);
    }

    whereClauses[values.length] = QueryBuilder.likeClause(tablePrefixes[0], "t5010_c0020", " = ", "ALL");
    this.whereClauses.add(WhereClause.or(whereClauses));
  }

  /**
   * Applies the same pattern to one value on t5010_c0010: a LIKE on the value wrapped in %, OR'd
   * with the = ALL term.
   */
  public final void whereContainsLike(String value) {
    whereDirty = true;
    WhereClause[] whereClauses = new WhereClause[2];
    String pattern = androidx.activity.i_2.h("%", value, "%");
    whereClauses[0] = QueryBuilder.likeClause(tablePrefixes[0], "t5010_c0010", " LIKE ", pattern);

    whereClauses[1] = QueryBuilder.likeClause(tablePrefixes[0], "t5010_c0010", " = ", "ALL");
    this.whereClauses.add(WhereClause.or(whereClauses));
  }

  public final void whereFlagEquals(boolean value) {
    whereDirty = true;
    this.whereClauses.add(QueryBuilder.nullClause(tablePrefixes[0], "t5010_c00C0", value));
  }

  public final void whereColumn0180Equals(int value) {
    whereDirty = true;
    this.whereClauses.add(QueryBuilder.intClause(tablePrefixes[0], "t5010_c0180", " = ", value));
  }
}
