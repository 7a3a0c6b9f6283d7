/*
 * Accumulates the pieces of a SQL statement in public mutable state that subclasses and callers
 * fill in. This covers table slots and the table or join clause set by subclass constructors,
 * WHERE fragments held as WhereClause objects, select, group-by and order columns, and
 * ContentValues for writes. Static helpers build parameterised fragments whose placeholders line
 * up one-to-one with string arguments. buildWhere and getSelectParts join the collected parts
 * lazily, rebuilding only after an add method sets a dirty flag, so the add calls must come before
 * the build calls meant to see them.
 */
package app.database;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Contains SQL statement building blocks: table names, join clauses, selection, projection and ordering.
 */
public abstract class QueryBuilder {
  public int buildType = 0;
  public ArrayList<String> columns = new ArrayList<>();
  public boolean condition = false;
  public boolean hasColumns = false;
  /**
   * Incremented by addMinId and JoinQuery.addIdColumn.
   */
  public int queryCount = 0;
  public String[] projection = null;
  public ContentValues values = null;
  public final ArrayList selectColumns    = new ArrayList();
  public final ArrayList groupByColumns   = new ArrayList();
  public final ArrayList orderColumns     = new ArrayList();
  /**
   * Up to six table slots, where index 0 is the main table. A prefix is the alias plus a dot, or
   * empty when the table has no alias, and the clause helpers put it in front of column names.
   */
  public final String[] tableNames     = new String[6];
  public final String[] tableAliases   = new String[6];
  public final String[] tablePrefixes  = new String[6];
  public final ArrayList extraWhere     = new ArrayList(); // Additional sub-clauses inserted into the table clause
  public String whereClause = null;        // The table or join clause the statement runs on
  public boolean whereDirty = false;
  /**
   * Each element is a WhereClause; buildWhere joins them in insertion order with AND.
   */
  public ArrayList           whereClauses   = new ArrayList<>();  // Start building the where clause
  /**
   * This field and whereArgs hold the last result of buildWhere and are reused while whereDirty is
   * false.
   */
  public StringBuilder       whereBuilder   = new StringBuilder(); // Holds final where clause
  public ArrayList           whereArgs      = new ArrayList();
  public boolean selectDirty = false;
  public String selectClause  = null;
  public String groupByClause = null;
  public boolean orderDirty = false;
  public String orderClause = null;
  public int[] ids = null;

  public QueryBuilder() {
    super();
    new ArrayList<>(); // Unused allocation
  }

  /**
   * Compares the column with the date as epoch milliseconds, so a null date compares against 0.
   */
  public static WhereClause dateClause(String aPrefix, String aColumn, String aOp, Date aDate) {
    String lSelection = aPrefix + aColumn + aOp + "?";
    ArrayList<String> lArgs = new ArrayList<>(1);
    lArgs.add(Long.toString(toMillis(aDate)));
    return new WhereClause(lSelection, lArgs);
  } // dateClause(String, String, String, Date)

  public static WhereClause intClause(String aPrefix, String aColumn, String aOp, int aInt) {
    String lSelection;
    // For bitwise operators the test becomes a nonzero check: with an empty prefix, column flags,
    // op " & " and 4, the selection is (flags & ?) > 0 with argument "4".
    if ((" & ".equals(aOp)) || (" | ".equals(aOp))) {
      lSelection = new StringBuilder("(").append(aPrefix).append(aColumn).append(aOp).append("?) > 0").toString();
    } else {
      lSelection = new StringBuilder().append(aPrefix).append(aColumn).append(aOp).append("?").toString();
    }
    ArrayList lArgs = singletonInt(aInt);
    return new WhereClause(lSelection, lArgs);
  } // intClause(String, String, String, int)

  /**
   * Emits one placeholder per element and the same number of string arguments. For example, [4, 7,
   * 9] on column c gives c IN (?, ?, ?) with "4", "7", "9", while a single element gives c = ?.
   */
  public static WhereClause inClause(String aPrefix, String aColumn, int[] aInt) {
    StringBuilder lSelectionBuilder = new StringBuilder();
    int lLength = aInt.length;
    lSelectionBuilder.append(aPrefix).append(aColumn);
    if (1 == lLength) {
      lSelectionBuilder.append(" = ?");
    } else {
      lSelectionBuilder.append(" IN (");
      lSelectionBuilder.append("?");
      for (int i = 1; i < aInt.length; ++i) {
        lSelectionBuilder.append(", ?");
      }
      lSelectionBuilder.append(")");
    }
    String lSelection = lSelectionBuilder.toString();
    ArrayList<String> lArgs = new ArrayList<>();
    for (int i: aInt) {
      lArgs.add(Integer.toString(i));
    }
    return new WhereClause(lSelection, lArgs);
  } // inClause(String, String, int[])

  /**
   * Builds the same shapes as intClause for a long value, which comes first in the parameter list
   * here.
   */
  public static WhereClause longClause(long aLong, String aPrefix, String aColumn, String aOp) {
    String lSelection;
    if ((" & ".equals(aOp)) || (" | ".equals(aOp))) {
      lSelection = new StringBuilder("(").append(aPrefix).append(aColumn).append(aOp).append("?) > 0").toString();
    } else {
      lSelection = new StringBuilder().append(aPrefix).append(aColumn).append(aOp).append("?").toString();
    }
    ArrayList lArgs = singletonLong(aLong);
    return new WhereClause(lSelection, lArgs);
  } // longClause(long, String, String, String)

  /**
   * Long counterpart of inClause, with the same placeholder and argument layout.
   */
  public static WhereClause longsInClause(String aPrefix, String aColumn, long[] aLong) {
    StringBuilder lSelectionBuilder = new StringBuilder();
    int lLength = aLong.length;
    lSelectionBuilder.append(aPrefix).append(aColumn);
    if (1 == lLength) {
      lSelectionBuilder.append(" = ?");
    } else {
      lSelectionBuilder.append(" IN (?");
      for (int i = 1; i < aLong.length; ++i) {
        lSelectionBuilder.append(", ?");
      }
      lSelectionBuilder.append(")");
    }
    String lSelection = lSelectionBuilder.toString();
    ArrayList<String> lArgs = new ArrayList<>();
    for (long lLng: aLong) {
      lArgs.add(Long.toString(lLng));
    }
    return new WhereClause(lSelection, lArgs);
  } // longsInClause(String, String, long[])

  /**
   * Skips null elements when there are several; the selection is empty if all of them are null
   */
  public static WhereClause nullableLongsInClause(String aPrefix, String aColumn, Long[] aLongs) {
    StringBuilder lSelectionBuilder = new StringBuilder();
    ArrayList<String> lArgs = new ArrayList<>(aLongs.length);
    int lLength = aLongs.length;
    lSelectionBuilder.append(aPrefix).append(aColumn);
    // A one-element array takes the equality form and converts element 0 directly.
    if (1 == lLength) {
      lSelectionBuilder.append(" = ?");
      lArgs.add(Long.toString(aLongs[0]));
    } else {
      lSelectionBuilder.append(" IN (");
      int lCount = 0;
      for (int i = 0; i < aLongs.length; ++i) {
        if (null != aLongs[i]) {
          // lCount tracks the placeholders already written so that only the first lacks a comma:
          // [3, null, 8] gives c IN (?, ?) with "3" and "8".
          lSelectionBuilder.append(0 == lCount ? "?" : ", ?");
          lArgs.add(Long.toString(aLongs[i]));
          ++lCount;
        }
      }
      lSelectionBuilder.append(")");
      if (0 == lArgs.size()) {
        lSelectionBuilder.setLength(0);
      }
    }
    return new WhereClause(lSelectionBuilder.toString(), lArgs);
  } // nullableLongsInClause(String, String, Long[])

  public static WhereClause nullClause(String aPrefix, String aColumn, boolean aNull) {
    String lSelection;

    if (true == aNull) {
      lSelection = androidx.datastore.preferences.protobuf.h_2.h(aPrefix, aColumn).append(" IS NULL ").toString();
    } else {
      lSelection = androidx.datastore.preferences.protobuf.h_2.h(aPrefix, aColumn).append(" IS NOT NULL ").toString();
    }
    // Left empty, since IS NULL and IS NOT NULL take no placeholder.
    ArrayList<String> lArgs = new ArrayList<>();
    return new WhereClause(lSelection, lArgs);
  } // nullClause(String, String, boolean)

  /* Builds a LIKE (escaped with '\'), INSTR or plain comparison clause on [column] */
  public static WhereClause likeClause(String aPrefix, String aColumn, String aOp, String aValue) {
    String lSelection;
    if (true == " LIKE ".equals(aOp)) {
      // Backslash is declared as the LIKE escape, so in the value a backslash before %, _ or
      // another backslash makes that character match literally.
      lSelection = new StringBuilder().append(aPrefix).append(aColumn).append(aOp).append("? ESCAPE '\\'").toString();
    } else if (true == " INSTR".equals(aOp)) {
      // The value comes first and the column second: op " INSTR" on column title gives " INSTR(?,
      // title)", which SQLite evaluates to the position of the column text inside the value, or 0
      // when it is absent.
      lSelection = new StringBuilder().append(aOp).append("(?, ").append(aPrefix).append(aColumn).append(")").toString();
    } else {
      lSelection = new StringBuilder().append(aPrefix).append(aColumn).append(aOp).append("?").toString();
    }
    ArrayList<String> lArgs = new ArrayList<>();
    lArgs.add(aValue);
    return new WhereClause(lSelection, lArgs);
  } // likeClause()

  public static long toMillis(Date aDate) {
    return (null != aDate ? aDate.getTime() : 0);
  } // toMillis(Date)

  /**
   * Wraps the number as the single decimal-string argument a WhereClause carries.
   */
  public static ArrayList singletonInt(int aInt) {
    ArrayList lResult = new ArrayList();
    lResult.add(Integer.toString(aInt));
    return lResult;
  } // singletonInt()

  public static ArrayList singletonLong(long aInt) {
    ArrayList lResult = new ArrayList();
    lResult.add(Long.toString(aInt));
    return lResult;
  } // singletonLong()

  public final void addWhere(WhereClause aValue) {
    // Marks the WHERE as changed so the next buildWhere includes this clause.
    this.whereDirty = true;
    this.whereClauses.add(aValue);
  } // addWhere(WhereClause)

  public final void addSelectColumn(String aPrefix, String aColumn) {
    this.selectDirty = true;
    this.selectColumns.add(aPrefix + aColumn);
  }

  public final void addOrderColumn(String aPrefix, String aColumn, String aSuffix) {
    this.orderDirty = true;
    // The suffix follows the column directly, so it needs its own leading space, as in " DESC".
    this.orderColumns.add(aPrefix + aColumn + aSuffix);
  }

  public final void addColumn(String aColumn) {
    this.hasColumns = true;
    this.columns.add(aColumn);
  }

  public final void addColumn(String aPrefix, String aColumn) {
    addAliasedColumn(aPrefix, aColumn);
  }

  public final void addAliasedColumn(String aPrefix, String aColumn) {
    this.hasColumns = true;
    // Aliases the qualified name back to the bare column: prefix t1010. and _id give t1010._id AS
    // _id, so result columns keep unprefixed names across joins.
    this.columns.add(aPrefix + aColumn + " AS " + aColumn);
  }

  public final void addMinId() {
    ++this.queryCount;
    // With an empty main prefix this adds MIN(_id) AS _id; with prefix t1010. it adds
    // MIN(t1010._id) AS _id.
    this.addColumn(new StringBuilder("MIN(").append(TextUtils.isEmpty(tablePrefixes[0]) ? "" : tablePrefixes[0]).append("_id) AS _id").toString());
  }


  /**
   * @return an array of length 2; index 0 contains the select columns string and index 1 contains the group by columns
   */
  public final String[] getSelectParts() {
    // Returns the cached strings unless a select column was added since the last call; the flag is
    // cleared before rebuilding.
    if (true == selectDirty) { selectDirty = false;
      if ((null != this.selectColumns) && (selectColumns.size() > 0)) {
        StringBuilder lBuilder = new StringBuilder();

        // 1. Set select clause
        lBuilder.append((String) selectColumns.get(0));
        for (int i = 1; i < selectColumns.size(); ++i) {
          lBuilder.append(", ").append((String) selectColumns.get(i));
        }
        this.selectClause = lBuilder.toString();

        // 2. Set group by clause
        if (null != this.groupByColumns && this.groupByColumns.size() > 0) {
          lBuilder.setLength(0);
          lBuilder.append((String) groupByColumns.get(0));
          for (int i = 1; i < groupByColumns.size(); ++i) {
            lBuilder.append(", ").append((String) groupByColumns.get(i));
          }
          this.groupByClause = lBuilder.toString();
        } else { this.groupByClause = null; }
      } else { this.selectClause = null; this.groupByClause = null;}
    }
    return new String[]{this.selectClause, this.groupByClause};
  } // getSelectParts()

  public final WhereClause buildWhere() {
    // Cached like getSelectParts: with no change since the last build, the previous selection and
    // arguments are returned again, and before any clause is added the selection is empty.
    if (true == this.whereDirty) { this.whereDirty = false;
      if (whereClauses.size() > 0) {
        whereBuilder = new StringBuilder();
        whereArgs = new ArrayList();
        WhereClause lClause = (WhereClause) whereClauses.get(0);
        whereBuilder.append(lClause.selection);
        whereArgs.addAll(lClause.selectionArgs);
        // Later clauses are appended with AND in order: x = ? followed by y IN (?, ?) gives x = ?
        // AND y IN (?, ?), with the three arguments in the same order as their placeholders.
        for (int i = 1; i < whereClauses.size(); ++i) {
          lClause = (WhereClause) this.whereClauses.get(i);
          whereBuilder.append(" AND ").append(lClause.selection);
          if (null != lClause.selectionArgs) {
            whereArgs.addAll(lClause.selectionArgs);
          }
        }
      } else {
        // With no clauses, as after clearWhere, the result is an empty selection with no
        // arguments.
        whereBuilder = new StringBuilder();
        whereArgs = new ArrayList();
      }
    }
    return new WhereClause(whereBuilder.toString(), whereArgs);
  }

  /**
   * Inserts the extra conditions before the last character of the table clause
   */
  public final String buildSelectionWithExtras() {
    String lResult = this.whereClause;
    StringBuilder lBuilder;
    int lLength = this.extraWhere.size();
    // A single extra is ANDed in as is; several are first ORed together inside parentheses.
    if (1 == lLength) {
      lBuilder = new StringBuilder(this.whereClause);
      // The insertion lands just before the final character. For a JoinQuery type 258 or 259
      // clause that is the ON condition's closing parenthesis, so "= t1010._id)" with extra x
      // becomes "= t1010._id AND x)".
      lBuilder.insert(this.whereClause.length() - 1, " AND " + (String) this.extraWhere.get(0));
      lResult = lBuilder.toString();
    } else if (lLength > 1) {
      lBuilder = new StringBuilder("(");
      lBuilder.append((String) this.extraWhere.get(0));
      for (int i = 1; i < lLength; ++i) {
        lBuilder.append(" OR ");
        lBuilder.append((String) this.extraWhere.get(i));
      }
      lBuilder.append(")");
      StringBuilder lResultBuilder = new StringBuilder(this.whereClause);
      lResultBuilder.insert(this.whereClause.length() - 1, " AND " + lBuilder);
      lResult = lResultBuilder.toString();
    }
    return lResult;
  } // buildSelectionWithExtras()

  public final void clearWhere() {
    // Setting the flag makes the next buildWhere replace the cached selection with an empty one.
    this.whereDirty = true;
    this.whereClauses = new ArrayList();
  }

  public final void setProjection(String[] aStrings) {
    // An explicit projection takes over; the column list built by the addColumn methods is
    // dropped.
    this.projection = aStrings;
    this.columns = null;
    this.hasColumns = false;
  }

} // class QueryBuilder
