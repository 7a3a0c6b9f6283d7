/*
 * Adds the record-style columns shared by ConfigTable, LogTable and TrackTable: equality and IN
 * filters on the t9010 columns of table slot 0, plus put methods that fill the ContentValues. The
 * put methods need values, which those subclasses create only for build types 1 and 2.
 */
package app.database;

import java.util.Date;

public abstract class RecordQuery extends QueryBuilder {
  public int rowIndex = -1;

  public final void putValue(int aValueType, Object aValue) {
    // Records the type code in t9010_c0040, then stores the value in the column for that code.
    // Codes 1 and 7 go as text to c0070, 3 and 4 to c0060, and 8 as epoch milliseconds to c0050;
    // any other code stores only the type. The object must match the cast for its code.
    this.values.put("t9010_c0040", Integer.toString(aValueType));
    switch (aValueType) {
      case 1: {
        this.values.put("t9010_c0070", Boolean.toString((boolean)aValue));
        break;
      }
      case 7: {
        this.values.put("t9010_c0070", (String) aValue);
        break;
      }
      case 3: {
        this.values.put("t9010_c0060", Integer.toString((int)aValue));
        break;
      }
      case 4: {
        this.values.put("t9010_c0060", Long.toString((long)aValue));
        break;
      }
      case 8: {
        this.values.put("t9010_c0050", toMillis((Date)aValue));
        break;
      }
    }
  }

  public final void whereTypeEquals(int aValue) {
    this.whereDirty = true;
    this.whereClauses.add(intClause(this.tablePrefixes[0], "t9010_c0020", " = ", aValue));
  }

  public final void addWhereLinkId(long aId) {
    this.whereDirty = true;
    this.whereClauses.add(linkIdClause(aId));
  }

  public final void addWhereLinkIds(long[] aId) {
    this.whereDirty = true;
    this.whereClauses.add(longsInClause(this.tablePrefixes[0], "t9010_c0030", aId));
  }

  public final void addWhereEntryId(long aId) {
    this.whereDirty = true;
    this.whereClauses.add(this.entryIdClause(aId));
  }

  public final void addWhereEntryIds(long[] aId) {
    this.whereDirty = true;
    this.whereClauses.add(longsInClause(this.tablePrefixes[0], "t9010_c0010", aId));
  }

  public final WhereClause linkIdClause(long aId) {
    return longClause(aId, this.tablePrefixes[0], "t9010_c0030", " = ");
  }

  public final WhereClause entryIdClause(long aId) {
    return longClause(aId, this.tablePrefixes[0], "t9010_c0010", " = ");
  }

  public final void putType(int aLogType) {
    this.values.put("t9010_c0020", Integer.toString(aLogType));
  }

  public final void putDate(Date aDate) {
    // Unlike the other put methods, this stores the millisecond count as a number rather than a
    // string, and 0 for null.
    this.values.put("t9010_c0090", toMillis(aDate));
  }

  public final void putLinkId(long aId) {
    this.values.put("t9010_c0030", Long.toString(aId));
  }

  public final void putEntryId(long aId) {
    this.values.put("t9010_c0010", Long.toString(aId));
  }

} // class RecordQuery
