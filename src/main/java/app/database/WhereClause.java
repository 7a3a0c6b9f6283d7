/*
 * Holds a SQL selection with its positional arguments and combines several of them into one
 * parenthesized AND or OR group.
 */
package app.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppConstants;

public final class WhereClause {
  public String selection = null;
  /**
   * Starts as an empty list, so callers can size arrays from it; the two-argument constructor
   * stores whatever list it is given.
   */
  public List<String> selectionArgs = new ArrayList();

  static {
    HashMap map = AppConstants.SHARED_MAP;
  }

  public WhereClause() {
  }

  public WhereClause(String selection, List<String> selectionArgs) {
    this.selection = selection;
    this.selectionArgs = selectionArgs;
  }

  /**
   * Selections are joined in order and their argument lists are concatenated in the same order, so
   * each ? keeps its value. For example, a = ? with [x] and b LIKE ? with [y] give "(a = ? AND b
   * LIKE ?)" with [x, y]. At least one clause is required because whereClauses[0] is read
   * unconditionally, and null argument lists are skipped.
   */
  public static WhereClause and(WhereClause... whereClauses) {
    StringBuilder selectionRaw = new StringBuilder("(");
    List<String> selectionArgs = new ArrayList<>();
    {
      WhereClause whereClause = whereClauses[0];
      selectionRaw.append(whereClause.selection);
      if (null != whereClause.selectionArgs) {
        selectionArgs.addAll(whereClause.selectionArgs);
      }
    }

    for (int i = 1; i < whereClauses.length; ++i) {
      WhereClause whereClause = whereClauses[i];
      selectionRaw.append(" AND ").append(whereClause.selection);
      if (null != whereClause.selectionArgs) {
        selectionArgs.addAll(whereClause.selectionArgs);
      }
    }
    selectionRaw.append(")");

    return new WhereClause(selectionRaw.toString(), selectionArgs);
  }

  /**
   * Same as and, but joined with OR.
   */
  public static WhereClause or(WhereClause... whereClauses) {
    StringBuilder selectionRaw = new StringBuilder("(");
    List<String> selectionArgs = new ArrayList<>();
    {
      WhereClause whereClause = whereClauses[0];
      selectionRaw.append(whereClause.selection);
      if (null != whereClause.selectionArgs) {
        selectionArgs.addAll(whereClause.selectionArgs);
      }
    }

    for (int i = 1; i < whereClauses.length; ++i) {
      WhereClause whereClause = whereClauses[i];
      selectionRaw.append(" OR ").append(whereClause.selection);
      if (null != whereClause.selectionArgs) {
        selectionArgs.addAll(whereClause.selectionArgs);
      }
    }
    selectionRaw.append(")");

    return new WhereClause(selectionRaw.toString(), selectionArgs);
  }
}
