/*
 * Builds the SQL pieces for reading and writing t0010 rows, optionally joined with t0020, t0050
 * and t0030, by filling the table, alias and prefix arrays inherited from QueryBuilder. The
 * constructor's build type picks one fixed table expression and stores it in whereClause: a bare
 * table, a chain of joins, or whole subqueries assembled in a StringBuilder. Some build types also
 * preset the selected columns and sort order, and some read required options from the map by
 * integer key. After construction, the select, selection and sort methods add to the shared
 * column, where and order lists through tablePrefixes[0]. That prefix is "t0010." when the
 * expression has joins and empty when t0010 stands alone.
 */
package app.database;

import android.content.ContentValues;

import app.analytics.AnalyticsLogger;

import java.util.Date;
import java.util.HashMap;

/**
 * The build type is fixed in the constructor, so any select or selection call made afterwards uses
 * the prefixes that build type assigned. Most of the select methods here bump queryCount before
 * adding a column, so queryCount tracks how many columns went through them.
 */
public final class QuerySpec extends QueryBuilder {

    /* Query field index */
    public int c0090Index = -1;
    /**
     * Like c0090Index, these stay -1 unless build type 516 or 517 runs. Those types set each one
     * to the value queryCount had just before that column was added.
     */
    public int c00a0Index = -1;
    public int c00b0Index = -1;

    /**
     * The order string is appended with no separator, so it must carry its own leading space, as
     * in " DESC". With build type 5 that gives "t0010.t0010_c0030 DESC". Setting orderDirty marks
     * the order list as changed.
     */
    public final void addSortOrder(final String order) {
        orderDirty = true;
        orderColumns.add(tablePrefixes[0] + "t0010_c0030" + order);
    }

    /**
     * Each selectXxxx method follows the same pattern: count one more column in queryCount, then
     * add the t0010 column under prefix 0. The prefix is empty for single-table build types and
     * "t0010." for joined ones, so the same call works in both cases.
     */
    public final void selectC0040() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c0040");
    }

    public final void selectC0210() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c0210");
    }

    public final void selectC0020() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c0020");
    }

    /**
     * The id column is "_id", unlike the t0010_ columns. It is still qualified by prefix 0, so in
     * joined build types it reads from t0010 and not from t0020 or t0050.
     */
    public final void selectId() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "_id");
    }

    public final void selectC0080() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c0080");
    }

    public final void selectC00c0() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c00c0");
    }

    public final void selectC0070() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c0070");
    }

    public final void selectC0060() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c0060");
    }

    public final void selectC00d0() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c00d0");
    }

    public final void selectC00e0() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c00e0");
    }

    public final void selectC0200() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c0200");
    }

    public final void selectC00f0() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c00f0");
    }

    public final void selectC0050() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c0050");
    }

    public final void selectC0240() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c0240");
    }

    public final void selectC0220() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c0220");
    }

    public final void selectC0030() {
        queryCount++;
        addAliasedColumn(tablePrefixes[0], "t0010_c0030");
    }

    /**
     * Put the prefixed t0010 column names in front of the given projection.
     *
     * @param projection The extra field list
     *
     * @return The expanded field list
     */
    public final String[] buildProjection(final String[] projection) {
        String[] trimmedProjection;
        HashMap<String, String> projectionMap;

        // The map is keyed by the prefixed name and holds 18 entries. Only its keys are copied
        // into the result, and they come out in HashMap iteration order, not in the order of these
        // put calls.
        projectionMap = new HashMap<String, String>();
        projectionMap.put(tablePrefixes[0] + "_id", "_id");
        projectionMap.put(tablePrefixes[0] + "t0010_c0010", "t0010_c0010");
        projectionMap.put(tablePrefixes[0] + "t0010_c0020", "t0010_c0020");
        projectionMap.put(tablePrefixes[0] + "t0010_c0030", "t0010_c0030");
        projectionMap.put(tablePrefixes[0] + "t0010_c0040", "t0010_c0040");
        projectionMap.put(tablePrefixes[0] + "t0010_c0050", "t0010_c0050");
        projectionMap.put(tablePrefixes[0] + "t0010_c0060", "t0010_c0060");
        projectionMap.put(tablePrefixes[0] + "t0010_c0070", "t0010_c0070");
        projectionMap.put(tablePrefixes[0] + "t0010_c0080", "t0010_c0080");
        projectionMap.put(tablePrefixes[0] + "t0010_c00c0", "t0010_c00c0");
        projectionMap.put(tablePrefixes[0] + "t0010_c00d0", "t0010_c00d0");
        projectionMap.put(tablePrefixes[0] + "t0010_c00e0", "t0010_c00e0");
        projectionMap.put(tablePrefixes[0] + "t0010_c00f0", "t0010_c00f0");
        projectionMap.put(tablePrefixes[0] + "t0010_c0200", "t0010_c0200");
        projectionMap.put(tablePrefixes[0] + "t0010_c0210", "t0010_c0210");
        projectionMap.put(tablePrefixes[0] + "t0010_c0220", "t0010_c0220");
        projectionMap.put(tablePrefixes[0] + "t0010_c0230", "t0010_c0230");
        projectionMap.put(tablePrefixes[0] + "t0010_c0240", "t0010_c0240");
        // The projection must not be null, since its length is read directly. Given two extra
        // names, the result has 20 slots: the 18 keys first, then the two names copied in at index
        // 18. An empty projection yields just the 18 keys.
        if (projection.length > 0) {
            trimmedProjection = new String[projectionMap.size() + projection.length];
            projectionMap.keySet().toArray(trimmedProjection);
            System.arraycopy(projection, 0, trimmedProjection, projectionMap.size(), projection.length);
        } else {
            trimmedProjection = new String[projectionMap.size()];
            projectionMap.keySet().toArray(trimmedProjection);
        }

        return trimmedProjection;
    }

    /**
     * The date goes through QueryBuilder.toMillis and is boxed as a Long under t0010_c0230. It
     * writes into the ContentValues field, which this constructor creates only for build types 1
     * and 2.
     */
    public final void putSyncDate(final Date date) {
        values.put("t0010_c0230", Long.valueOf(QueryBuilder.toMillis(date)));
    }

    /**
     * The comparator is passed through to longClause as given, so callers supply it padded the way
     * the constructor does, for example " = ". Setting whereDirty marks the where list as changed.
     */
    public final void addIdSelection(final String comparator, final long id) {
        whereDirty = true;
        whereClauses.add(QueryBuilder.longClause(id, tablePrefixes[0], "_id", comparator));
    }

    /**
     * The column expression already holds prefix 2 inside the CAST, so longClause gets an empty
     * prefix. This constructor assigns prefix 2 only for build types 5, 6, 514, 515, 518, 519, 520
     * and 521.
     */
    public final void addIdCastSelection(final long id) {
        whereDirty = true;
        whereClauses.add(QueryBuilder.longClause(id, "", "CAST (" + tablePrefixes[2] + "_id AS INTEGER)", " = "));
    }

    /**
     * intClause takes its arguments as prefix, column, comparator, value. longClause takes the
     * value first, so keep the two orders apart when editing these calls.
     */
    public final void addC0220Selection(final int value) {
        whereDirty = true;
        whereClauses.add(QueryBuilder.intClause(tablePrefixes[0], "t0010_c0220", " = ", value));
    }

    /**
     * Defaults to build type 4 with no option map, which makes plain t0010 the table expression
     * with empty prefixes.
     */
    public QuerySpec() {
        this(4, null);
    }

    /**
     * Set up the table expression and columns for the given build type.
     * The map carries the options some build types need.
     */
    public QuerySpec(final int queryType, final HashMap values) {
        // buildType is set before the switch because case 258/259 reads buildType, not queryType,
        // to choose between its two join kinds.
        this.buildType = queryType;

        StringBuilder sb;
        String sql;

        // Inside this constructor the parameter named values shadows the inherited field. Plain
        // "values" means the option map, and only "this.values" reaches the field.
        switch (queryType) {
            case 1:
            case 2:
                // Only build types 1 and 2 create the ContentValues that putSyncDate fills. The
                // other types leave the field as QueryBuilder set it.
                this.values = new ContentValues();
                tableNames[0] = "t0010";
                tableAliases[0] = "";
                tablePrefixes[0] = "";
                // For the single-table types the expression is just the table name. With an empty
                // prefix, columns are used unqualified.
                whereClause = tableNames[0];
                break;

            case 3:
                tableNames[0] = "t0010";
                tableAliases[0] = "";
                tablePrefixes[0] = "";
                whereClause = tableNames[0];
                break;

            case 4:
                tableNames[0] = "t0010";
                tableAliases[0] = "";
                tablePrefixes[0] = "";
                whereClause = tableNames[0];
                break;

            // Every t0010 row is kept. A t0020 link row joins only if its t9010_c0020 is 256, and
            // a t0050 row joins only if its t0050_c0010 starts with C and its t0050_c00b0 is 1.
            // Where no link or t0050 row qualifies, those columns come back null.
            case 5:
                tableNames[0] = "t0010";
                tableAliases[0] = "t0010";
                tablePrefixes[0] = tableAliases[0] + ".";

                tableNames[1] = "t0020";
                tableAliases[1] = "t0020";
                tablePrefixes[1] = tableAliases[1] + ".";

                tableNames[2] = "t0050";
                tableAliases[2] = "t0050";
                tablePrefixes[2] = tableAliases[2] + ".";

                sb = new StringBuilder();
                sb.append(tableNames[0]).append(" ").append(tableAliases[0]).append(" LEFT JOIN ").append(tableNames[1])
                        .append(" ").append(tableAliases[1]).append(" ON (").append(tablePrefixes[0]).append("_id = ")
                        .append(tablePrefixes[1]).append("t9010_c0010 AND ").append(tablePrefixes[1])
                        .append("t9010_c0020 = ").append(Integer.toString(256)).append(") LEFT JOIN ").append(tableNames[2])
                        .append(" ").append(tableAliases[2]).append(" ON (").append(tablePrefixes[1]).append("t9010_c0030 = ")
                        .append(tablePrefixes[2]).append("_id AND ").append(tablePrefixes[2]).append("t0050_c0010 LIKE 'C%' AND ")
                        .append(tablePrefixes[2]).append("t0050_c00b0 = ").append(Integer.toString(1)).append(") ");
                sql = sb.toString();
                whereClause = sql;
                sb.setLength(0);
                break;

            case 6:
                tableNames[0] = "t0010";
                tableAliases[0] = "t0010";
                tablePrefixes[0] = tableAliases[0] + ".";
                tableNames[1] = "t0020";
                tableAliases[1] = "t0020";
                tablePrefixes[1] = tableAliases[1] + ".";
                tableNames[2] = "t0050";
                tableAliases[2] = "t0050";
                tablePrefixes[2] = tableAliases[2] + ".";
                sb = new StringBuilder();
                // The first half of the union takes t0050 rows with t0050_c00b0 = 1 and
                // t0050_c0010 starting with C. Each must be referenced by some t0020 row whose
                // t9010_c0010 is the id of a t0010 row with t0010_c0220 = 1. These rows are ranked
                // 1 in t0010_c5030, and their t0050_c0030 is renamed to t0010_c0030.
                sb.append("(SELECT 1 AS t0010_c5030,t0050_c0010,_id,t0050_c0030 AS t0010_c0030 FROM ").append(tableNames[2]).append(" ").append(tableAliases[2]);
                sb.append(" WHERE ").append(tablePrefixes[2]).append("t0050_c00b0 = ").append(Integer.toString(1)).append(" AND ");
                sb.append(tablePrefixes[2]).append("t0050_c0010 LIKE 'C%' AND ");
                sb.append(tablePrefixes[2]).append("_id IN (SELECT DISTINCT ").append(tablePrefixes[1]).append("t9010_c0030 FROM ");
                sb.append(tableNames[1]).append(" ").append(tableAliases[1]);
                sb.append(" INNER JOIN ").append(tableNames[0]).append(" ").append(tableAliases[0]);
                sb.append(" ON (").append(tablePrefixes[0]).append("_id = ").append(tablePrefixes[1]).append("t9010_c0010 AND ");
                sb.append(tablePrefixes[0]).append("t0010_c0220 = ").append(Integer.toString(1)).append(")) UNION ");
                // The second half adds every t0010 row with t0010_c0220 = 1, ranked 2, using the
                // constant 'XX' in place of t0050_c0010. The columns are matched to the first half
                // by position, so the four column lists must stay in the same order.
                sb.append("SELECT 2 AS t0010_c5030, 'XX' AS t0050_c0010,_id,t0010_c0030 FROM ").append(tableNames[0]).append(" ").append(tableAliases[0]);
                sb.append(" WHERE ").append(tablePrefixes[0]).append("t0010_c0220 = ").append(Integer.toString(1)).append(")");
                whereClause = sb.toString();
                sb.setLength(0);
                // The unqualified sort columns name the union's output columns. Rank 1 rows
                // therefore come before rank 2 rows, then the rows are ordered by t0050_c0010 and
                // by t0010_c0030.
                addOrderColumn("", "t0010_c5030", " ASC");
                addOrderColumn("", "t0050_c0010", " ASC");
                addOrderColumn("", "t0010_c0030", " ASC");
                break;

            // The t0020 table stands alone with an empty prefix, so select methods that qualify
            // t0010 columns would name columns of t0020 here.
            case 257:
                tableNames[0] = "t0020";
                tableAliases[0] = "";
                tablePrefixes[0] = "";
                whereClause = tableNames[0];
                break;

            // Both types join t0020 rows whose t9010_c0010 equals the t0010 id. No condition on
            // t9010_c0020 is applied in this case.
            case 258:
            case 259:
                tableNames[0] = "t0010";
                tableAliases[0] = "t0010";
                tablePrefixes[0] = tableAliases[0] + ".";
                tableNames[1] = "t0020";
                tableAliases[1] = "t0020";
                tablePrefixes[1] = tableAliases[1] + ".";
                sb = new StringBuilder();
                sb.append(tableNames[0]).append(" ").append(tableAliases[0]).append(" ");
                // With 258, a t0010 row without any t0020 link is dropped. With 259 it stays, and
                // the t0020 columns are null.
                if (buildType == 258) {
                    sb.append("INNER JOIN ").append(tableNames[1]).append(" ").append(tableAliases[1]);
                } else {
                    sb.append("LEFT JOIN ").append(tableNames[1]).append(" ").append(tableAliases[1]);
                }
                sb.append(" ON (").append(tablePrefixes[1]).append("t9010_c0010 = ").append(tablePrefixes[0])
                        .append("_id)");
                whereClause = sb.toString();
                sb.setLength(0);
                break;

            // The map must be present and hold a Long label id under key 4, or an
            // IllegalStateException is thrown. It must also hold a Boolean under key 3, which is
            // unboxed directly further down.
            case 514:
            case 515: {
                tableNames[0] = "t0010";
                tableAliases[0] = "t0010";
                tablePrefixes[0] = tableAliases[0] + ".";
                tableNames[1] = "t0020";
                tableAliases[1] = "t0020";
                tablePrefixes[1] = tableAliases[1] + ".";
                tableNames[2] = "t0050";
                tableAliases[2] = "t0050";
                tablePrefixes[2] = tableAliases[2] + ".";
                tableNames[3] = "t0030";
                tableAliases[3] = "t0030";
                tablePrefixes[3] = tableAliases[3] + ".";

                if (values == null) {
                    throw new IllegalStateException("Label ID required");
                }

                final Long tagId = (Long) values.get(Integer.valueOf(4));

                if (tagId == null) {
                    throw new IllegalStateException("Label ID required");
                }

                // The first part repeats the build type 5 joins. Then a per-item count subquery
                // over t0030 is joined, and key 3 picks its join kind: true makes it an inner
                // join, which drops t0010 rows with no counted t0030 row, and false keeps them
                // with a null count.
                sb = new StringBuilder();
                sb.append(tableNames[0]).append(" ").append(tableAliases[0]).append(" LEFT JOIN ").append(tableNames[1])
                        .append(" ").append(tableAliases[1]).append(" ON (").append(tablePrefixes[0]).append("_id = ")
                        .append(tablePrefixes[1]).append("t9010_c0010 AND ").append(tablePrefixes[1])
                        .append("t9010_c0020 = ").append(Integer.toString(256)).append(") LEFT JOIN ").append(tableNames[2])
                        .append(" ").append(tableAliases[2]).append(" ON (").append(tablePrefixes[1]).append("t9010_c0030 = ")
                        .append(tablePrefixes[2]).append("_id AND ").append(tablePrefixes[2]).append("t0050_c0010 LIKE 'C%' AND ")
                        .append(tablePrefixes[2]).append("t0050_c00b0 = ").append(Integer.toString(1)).append(") ")
                        .append(((Boolean) values.get(Integer.valueOf(3))) ? "INNER JOIN (SELECT" : "LEFT JOIN (SELECT")
                        .append(" t0030_c0010, COUNT(*) AS t0010_c5010 FROM ").append(tableNames[3]).append(" ")
                        .append(tableAliases[3]);

                // Type 514 counts only the t0030 rows that reach, through a t0020 link with
                // t9010_c0020 = 256, the t0050 row whose id is the label id. The flags must also
                // overlap: for example t0030_c0090 = 4 with t0050_c00d0 = 6 gives 4 & 6 = 4, so
                // the row counts, while 1 & 6 = 0 does not.
                if (514 == queryType) {
                    sb.append(" INNER JOIN ").append(tableNames[1]).append(" ").append(tableAliases[1]).append(" ON (")
                            .append(tablePrefixes[3]).append("t0030_c0010 = ").append(tablePrefixes[1]).append("t9010_c0010 AND ")
                            .append(tablePrefixes[1]).append("t9010_c0020 = 256) INNER JOIN ").append(tableNames[2]).append(" ")
                            .append(tableAliases[2]).append(" ON (").append(tablePrefixes[1]).append("t9010_c0030 = ")
                            .append(tablePrefixes[2]).append("_id AND ").append(tablePrefixes[2]).append("_id = ")
                            .append(Long.toString(tagId)).append(") WHERE (").append(tablePrefixes[3]).append("t0030_c0090 & ")
                            .append(tablePrefixes[2]).append("t0050_c00d0) > 0");
                } else if (515 == queryType) {
                    // Type 515 takes its bit mask from key 7 and ignores the label id, although
                    // the label id is still required above. With a mask of 6, a t0030_c0090 of 2
                    // counts (2 & 6 = 2) and a value of 1 does not (1 & 6 = 0).
                    final Integer shownAs;

                    shownAs = (Integer) values.get(Integer.valueOf(7));
                    if (shownAs == null) {
                        throw new IllegalStateException("ShowItemsMarkedAs required");
                    }
                    sb.append(" WHERE (").append(tablePrefixes[3]).append("t0030_c0090 & ").append(Integer.toString(shownAs))
                            .append(") > 0");
                }
                // The count subquery is grouped per t0030_c0010 and joined back on t0010._id, so
                // t0010_c5010 holds the matching t0030 count for each t0010 row.
                sb.append(" GROUP BY t0030_c0010) ").append(tableAliases[3]).append(" ON (")
                        .append(tablePrefixes[3]).append("t0030_c0010 = ").append(tablePrefixes[0]).append("_id)");
                whereClause = sb.toString();
                sb.setLength(0);
                break;
            }

            // Only t0010 and t0030 are used here, so only prefixes 0 and 3 are assigned. The map
            // is read directly under key 3 and must hold a Boolean there.
            case 516:
            case 517: {
                tableNames[0] = "t0010";
                tableAliases[0] = "t0010";
                tablePrefixes[0] = tableAliases[0] + ".";
                tableNames[3] = "t0030";
                tableAliases[3] = "t0030";
                tablePrefixes[3] = tableAliases[3] + ".";
                sb = new StringBuilder();
                sb.append(tableNames[0]).append(" ").append(tableAliases[0]).append(" ");
                // As in 514/515, true turns the count subquery into an inner join, so t0010 rows
                // without a counted t0030 row disappear. False keeps them with a null t0010_c5010.
                if ((Boolean) values.get(Integer.valueOf(3))) {
                    sb.append("INNER JOIN (SELECT");
                } else {
                    sb.append("LEFT JOIN (SELECT");
                }
                sb.append(" t0030_c0010, COUNT(*) AS t0010_c5010 FROM ").append(tableNames[3]).append(" ")
                        .append(tableAliases[3]).append(" INNER JOIN ").append(tableNames[0]).append(" ")
                        .append(tableAliases[0]).append(" ON (").append(tablePrefixes[0]).append("_id = ")
                        .append(tablePrefixes[3]).append("t0030_c0010 AND ");
                // Type 516 matches each t0030 row's flags against its own t0010 row's t0010_c0240.
                // For example 3 & 2 = 2 counts, while 4 & 2 = 0 does not.
                if (516 == queryType) {
                    sb.append("(").append(tablePrefixes[3]).append("t0030_c0090 & ").append(tablePrefixes[0])
                            .append("t0010_c0240) > 0");
                } else if (517 == queryType) {
                    final Integer shownAs;

                    shownAs = (Integer) values.get(Integer.valueOf(7));
                    if (shownAs == null) {
                        throw new IllegalStateException("ShowItemsMarkedAs required");
                    }
                    sb.append("(").append(tablePrefixes[3]).append("t0030_c0090 & ").append(Integer.toString(shownAs))
                            .append(") > 0");
                }
                sb.append(") GROUP BY t0030_c0010) ").append(tableAliases[3]).append(" ON (")
                        .append(tablePrefixes[3]).append("t0030_c0010 = ").append(tablePrefixes[0]).append("_id) ");
                whereClause = sb.toString();
                sb.setLength(0);

                // The preset column list starts with a constant rank of 2, named t0010_c5030, then
                // _id and the t0010 columns. The order of these calls fixes each column's
                // position, which the three recorded indexes below depend on.
                addColumn("2 AS t0010_c5030");
                selectId();
                queryCount++;
                addAliasedColumn(tablePrefixes[0], "t0010_c0010");
                selectC0020();
                selectC0030();
                selectC0040();
                selectC0050();
                selectC0060();
                selectC0070();
                selectC0080();
                selectC00c0();
                /* Remember where these columns land in the projection */
                c0090Index = queryCount++;
                addAliasedColumn(tablePrefixes[0], "t0010_c0090");
                c00a0Index = queryCount++;
                addAliasedColumn(tablePrefixes[0], "t0010_c00a0");
                c00b0Index = queryCount++;
                addAliasedColumn(tablePrefixes[0], "t0010_c00b0");
                selectC00d0();
                selectC00e0();
                selectC00f0();
                selectC0200();
                selectC0210();
                selectC0220();
                selectC0240();
                // This is the per-item t0030 count produced by the grouped subquery. It is added
                // without touching queryCount.
                addColumn("t0010_c5010");
                break;
            }

            // Every row is keyed by a rank in t0010_c5030 and an _id. A t0010 row linked to a
            // matching t0050 row takes rank 1 and the t0050 id; an unlinked one takes rank 2 and
            // its own id. Two derived tables built on that key are then joined on both values.
            case 518:
            case 519: {
                tableNames[0] = "t0010";
                tableAliases[0] = "t0010";
                tablePrefixes[0] = tableAliases[0] + ".";
                tableNames[1] = "t0020";
                tableAliases[1] = "t0020";
                tablePrefixes[1] = tableAliases[1] + ".";
                tableNames[2] = "t0050";
                tableAliases[2] = "t0050";
                tablePrefixes[2] = tableAliases[2] + ".";
                tableNames[3] = "t0030";
                tableAliases[3] = "t0030";
                tablePrefixes[3] = tableAliases[3] + ".";

                // With no map the t0050_c0010 value defaults to "CU". With a map, key 2 must hold
                // the String or an IllegalArgumentException is thrown. Doubling single quotes
                // keeps a value such as O'B inside the quoted SQL literal as 'O''B'.
                final String channelOrItem;
                if (values == null) {
                    channelOrItem = "CU";
                } else {
                    channelOrItem = (String) values.get(Integer.valueOf(2));
                    if (channelOrItem == null) {
                        throw new IllegalArgumentException("ChannelOrItem required");
                    }
                }
                /* Quote-safe form for the SQL literal */
                final String channelOrItemLiteral = channelOrItem.replace("'", "''");

                sb = new StringBuilder();

                // The first derived table, aliased t0050, produces one row per rank and _id group.
                // Each group carries its t0050_c0010, the largest t0010_c00e0 in the group, and
                // the number of joined t0030 rows, where a null t0030 id counts 0.
                sb.append("(SELECT");
                sb.append(" CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN 2 ELSE 1 END AS t0010_c5030")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0])
                        .append("_id ELSE ").append(tablePrefixes[2]).append("_id END AS _id")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN  NULL ELSE ").append(tablePrefixes[2])
                        .append("t0050_c0010 END AS t0050_c0010")

                        .append(",MAX(").append(tablePrefixes[0]).append("t0010_c00e0) AS t0010_c00e0")

                        .append(",SUM(CASE WHEN ").append(tablePrefixes[3]).append("_id IS NULL THEN 0 ELSE 1 END) AS t0010_c5010");

                sb.append(" FROM ").append(tableNames[0]).append(" ").append(tableAliases[0]);

                // Only t0050 rows whose t0050_c0010 equals the chosen value, whose t0050_c00b0 is
                // 1 and that are linked through t0020 with t9010_c0020 = 256 are joined. Any other
                // t0010 row falls into the rank 2 branch.
                sb.append(" LEFT JOIN (SELECT ").append(tablePrefixes[2]).append("*,").append(tablePrefixes[1])
                        .append("t9010_c0010 FROM ").append(tableNames[2]).append(" ").append(tableAliases[2])
                        .append(" INNER JOIN ").append(tableNames[1]).append(" ").append(tableAliases[1])
                        .append(" ON (").append(tablePrefixes[2]).append("_id = ").append(tablePrefixes[1]).append("t9010_c0030 AND ")
                        .append(tablePrefixes[1]).append("t9010_c0020 = ").append(Integer.toString(256)).append(") WHERE ")
                        .append(tablePrefixes[2]).append("t0050_c0010 = '").append(channelOrItemLiteral).append("' AND ")
                        .append(tablePrefixes[2]).append("t0050_c00b0 = ").append(Integer.toString(1)).append(") ").append(tableAliases[2])
                        .append(" ON (").append(tablePrefixes[2]).append("t9010_c0010 = ").append(tablePrefixes[0]).append("_id)");

                /* Join with t0030 to count entries in the t0010_c5010 column */
                sb.append(" LEFT JOIN ").append(tableNames[3]).append(" ").append(tableAliases[3])
                        .append(" ON (").append(tablePrefixes[3]).append("t0030_c0010 = ").append(tablePrefixes[0]).append("_id");

                // For 518 the flag source depends on the match: a linked row uses t0050_c00d0, an
                // unlinked one its own t0010_c0240. For example, a linked row with t0050_c00d0 = 5
                // counts a t0030 row whose t0030_c0090 is 4, since 4 & 5 = 4.
                if (518 == queryType) {
                    sb.append(" AND (CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN  ").append(tablePrefixes[0])
                            .append("t0010_c0240 ELSE ").append(tablePrefixes[2]).append("t0050_c00d0 END & ")
                            .append(tablePrefixes[3]).append("t0030_c0090) > 0");
                } else if (519 == queryType) {
                    // Type 519 needs a map with an Integer mask under key 7. With no map at all it
                    // throws here, even though the t0050_c0010 default was applied above.
                    final Integer shownAs = values == null ? null : (Integer) values.get(Integer.valueOf(7));
                    if (shownAs == null) {
                        throw new IllegalStateException("ShowItemsMarkedAs required");
                    }
                    sb.append(" AND (").append(tablePrefixes[3]).append("t0030_c0090 & ").append(Integer.toString(shownAs))
                            .append(") > 0");
                }
                // Only t0010 rows with t0010_c0220 = 1 take part. Grouping by positions 1, 2 and 3
                // groups by the rank, the _id and t0050_c0010, so all t0010 rows linked to one
                // t0050 row collapse into a single group.
                sb.append(") WHERE ").append(tablePrefixes[0]).append("t0010_c0220 = ").append(Integer.toString(1))
                        .append(" GROUP BY 1, 2, 3");
                // When the map is present, it must hold a Boolean under key 3. With true, groups with
                // no matched t0030 row are dropped.
                if (values != null && (Boolean) values.get(Integer.valueOf(3))) {
                    sb.append(" HAVING SUM(CASE WHEN ").append(tablePrefixes[3]).append("_id IS NULL THEN 0 ELSE 1 END) > 0");
                }
                sb.append(") ").append(tableAliases[2]);

                // The second derived table, aliased t0010, yields one row per qualifying t0010 row
                // under the same rank and _id key. An unlinked row keeps its own columns, while a
                // linked row takes several values from t0050 and nulls for the rest.
                sb.append(" INNER JOIN (SELECT CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN 2 ELSE 1 END AS t0010_c5030")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0]).append("_id")
                        .append(" ELSE ").append(tablePrefixes[2]).append("_id END AS _id")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0]).append("t0010_c0010")
                        .append(" ELSE null END AS t0010_c0010")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0]).append("t0010_c0020")
                        .append(" ELSE null END AS t0010_c0020")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0]).append("t0010_c0030")
                        .append(" ELSE ").append(tablePrefixes[2]).append("t0050_c0030 END AS t0010_c0030")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0]).append("t0010_c0040")
                        .append(" ELSE ").append(tablePrefixes[2]).append("t0050_c0020 END AS t0010_c0040")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0]).append("t0010_c0050")
                        .append(" ELSE ").append(tablePrefixes[2]).append("t0050_c0050 END AS t0010_c0050")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0]).append("t0010_c0060")
                        .append(" ELSE null END AS t0010_c0060")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0]).append("t0010_c0070")
                        .append(" ELSE ").append(tablePrefixes[2]).append("t0050_c0060 END AS t0010_c0070")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0]).append("t0010_c0080")
                        .append(" ELSE null END AS t0010_c0080")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0]).append("t0010_c00c0")
                        .append(" ELSE null END AS t0010_c00c0");

                // The t0010_c00e0, t0010_c00f0 and t0010_c0200 columns are always taken from the
                // t0010 row itself. This lets the outer SUM and MIN compare each row with its
                // group's maximum t0010_c00e0.
                sb.append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ")
                        .append(tablePrefixes[0]).append("t0010_c00d0 ELSE null END AS t0010_c00d0")
                        .append(",").append(tablePrefixes[0]).append("t0010_c00e0")
                        .append(",").append(tablePrefixes[0]).append("t0010_c00f0")
                        .append(",").append(tablePrefixes[0]).append("t0010_c0200")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0]).append("t0010_c0210")
                        .append(" ELSE ").append(tablePrefixes[2]).append("t0050_c00a0 END AS t0010_c0210")
                        .append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0]).append("t0010_c0220")
                        .append(" ELSE ").append(tablePrefixes[2]).append("t0050_c00b0 END AS t0010_c0220");
                sb.append(",CASE WHEN ").append(tablePrefixes[2]).append("_id IS NULL THEN ").append(tablePrefixes[0]).append("t0010_c0240")
                        .append(" ELSE null END AS t0010_c0240");

                // The second table reuses the same filtered t0050 join and the same t0010_c0220 =
                // 1 condition as the first, so both tables produce the same rank and _id keys. It
                // is joined to the first on both values.
                sb.append(" FROM ").append(tableNames[0]).append(" ").append(tableAliases[0]).append(" LEFT JOIN (SELECT ")
                        .append(tablePrefixes[2]).append("*,").append(tablePrefixes[1]).append("t9010_c0010 FROM ")
                        .append(tableNames[2]).append(" ").append(tableAliases[2]).append(" INNER JOIN ").append(tableNames[1])
                        .append(" ").append(tableAliases[1]).append(" ON (").append(tablePrefixes[2]).append("_id = ").append(tablePrefixes[1])
                        .append("t9010_c0030 AND ").append(tablePrefixes[1]).append("t9010_c0020 = ").append(Integer.toString(256))
                        .append(") WHERE ").append(tablePrefixes[2]).append("t0050_c0010 = '").append(channelOrItemLiteral).append("' AND ")
                        .append(tablePrefixes[2]).append("t0050_c00b0 = ").append(Integer.toString(1))
                        .append(") ").append(tableAliases[2]).append(" ON (").append(tablePrefixes[2]).append("t9010_c0010 = ")
                        .append(tablePrefixes[0]).append("_id) WHERE ").append(tablePrefixes[0]).append("t0010_c0220 = ")
                        .append(Integer.toString(1)).append(") ").append(tableAliases[0]).append(" ON (")
                        .append(tablePrefixes[0]).append("t0010_c5030 = ").append(tablePrefixes[2]).append("t0010_c5030 AND ")
                        .append(tablePrefixes[0]).append("_id = ").append(tablePrefixes[2]).append("_id)");
                whereClause = sb.toString();
                sb.setLength(0);

                // Through the swapped aliases, prefix 2 reads the grouped table and prefix 0 reads
                // the per-row table. The key columns and the group's maximum t0010_c00e0 therefore
                // come from the grouped side.
                addAliasedColumn(tablePrefixes[2], "t0010_c5030");
                addAliasedColumn(tablePrefixes[2], "t0050_c0010");
                addAliasedColumn(tablePrefixes[2], "_id");
                addAliasedColumn(tablePrefixes[0], "t0010_c0010");
                addAliasedColumn(tablePrefixes[0], "t0010_c0020");
                addAliasedColumn(tablePrefixes[0], "t0010_c0030");
                addAliasedColumn(tablePrefixes[0], "t0010_c0040");
                addAliasedColumn(tablePrefixes[0], "t0010_c0050");
                addAliasedColumn(tablePrefixes[0], "t0010_c0060");
                addAliasedColumn(tablePrefixes[0], "t0010_c0070");
                addAliasedColumn(tablePrefixes[0], "t0010_c0080");
                addAliasedColumn(tablePrefixes[0], "t0010_c00c0");
                addAliasedColumn(tablePrefixes[0], "t0010_c00d0");
                addAliasedColumn(tablePrefixes[2], "t0010_c00e0");
                // Only rows holding the group's largest t0010_c00e0 add their t0010_c00f0. For
                // example, rows with t0010_c00e0 of 9, 9 and 5 and t0010_c00f0 of 1, 2 and 7 sum
                // to 3.
                addColumn("SUM(CASE WHEN " + tablePrefixes[2] + "t0010_c00e0 = " + tablePrefixes[0] + "t0010_c00e0 THEN " + tablePrefixes[0] + "t0010_c00f0 ELSE 0 END) AS t0010_c00f0");
                // Rows below the group maximum contribute 1. The result is therefore 1 unless a
                // row holding the maximum has a smaller t0010_c0200.
                addColumn("MIN(CASE WHEN " + tablePrefixes[2] + "t0010_c00e0 = " + tablePrefixes[0] + "t0010_c00e0 THEN " + tablePrefixes[0] + "t0010_c0200 ELSE 1 END) AS t0010_c0200");
                // A t0010_c0210 of -1 is replaced by the row's own _id.
                addColumn("CASE WHEN " + tablePrefixes[0] + "t0010_c0210 = -1 THEN " + tablePrefixes[0] + "_id ELSE " + tablePrefixes[0] + "t0010_c0210 END AS t0010_c0210");
                addAliasedColumn(tablePrefixes[0], "t0010_c0220");
                addAliasedColumn(tablePrefixes[0], "t0010_c0240");
                addColumn("t0010_c5010");
                // If each add call above appends one column in order, the columns not passed here
                // are position 14 (the grouped t0010_c00e0), positions 15 and 16 (the SUM and MIN
                // expressions) and position 20 (t0010_c5010).
                addSelectColumn("", "1");
                addSelectColumn("", "2");
                addSelectColumn("", "3");
                addSelectColumn("", "4");
                addSelectColumn("", "5");
                addSelectColumn("", "6");
                addSelectColumn("", "7");
                addSelectColumn("", "8");
                addSelectColumn("", "9");
                addSelectColumn("", "10");
                addSelectColumn("", "11");
                addSelectColumn("", "12");
                addSelectColumn("", "13");
                addSelectColumn("", "17");
                addSelectColumn("", "18");
                addSelectColumn("", "19");
                // The grouped table's rank orders rows linked to t0050 (1) before unlinked t0010
                // rows (2).
                addOrderColumn(tablePrefixes[2], "t0010_c5030", " ASC");
                break;
            }

            // The map must hold a Long label id under key 4, a Boolean under key 3 and an Integer
            // mask under key 7. A long[] under key 1 is optional and narrows the result to those
            // t0010 ids.
            case 520:
            case 521: {
                tableNames[0] = "t0010";
                tableAliases[0] = "t0010";
                tablePrefixes[0] = tableAliases[0] + ".";
                tableNames[1] = "t0020";
                tableAliases[1] = "t0020";
                tablePrefixes[1] = tableAliases[1] + ".";
                tableNames[2] = "t0050";
                tableAliases[2] = "t0050";
                tablePrefixes[2] = tableAliases[2] + ".";
                tableNames[3] = "t0030";
                tableAliases[3] = "t0030";
                tablePrefixes[3] = tableAliases[3] + ".";

                if (values == null) {
                    throw new IllegalStateException("Label ID required");
                }

                final Long tagId = (Long) values.get(Integer.valueOf(4));

                if (tagId == null) {
                    throw new IllegalStateException("Label ID required");
                }

                final long[] itemIds = (long[]) values.get(Integer.valueOf(1));

                sb = new StringBuilder();
                // Derived table CU joins t0020 links to t0010 rows with t0010_c0220 = 1 and to
                // t0050 rows with t0050_c0010 = 'CU' and t0050_c00b0 = 1. Each link row carries
                // the t0050 id as t0010_c5020 and the per-item t0030 count as t0010_c5010.
                sb.append("(SELECT ").append(tablePrefixes[1]).append("t9010_c0010,").append(tablePrefixes[0]).append("t0010_c0030,")
                        .append(tablePrefixes[0]).append("t0010_c00e0,").append(tablePrefixes[0]).append("t0010_c00f0,")
                        .append(tablePrefixes[2]).append("_id AS t0010_c5020,t0010_c5010 FROM ").append(tableNames[1]).append(" ")
                        .append(tableAliases[1]).append(" INNER JOIN ").append(tableNames[0]).append(" ").append(tableAliases[0])
                        .append(" ON (").append(tablePrefixes[1]).append("t9010_c0010 = ").append(tablePrefixes[0]).append("_id AND ")
                        .append(tablePrefixes[0]).append("t0010_c0220 = ").append(Integer.toString(1)).append(") INNER JOIN ")
                        .append(tableNames[2]).append(" ").append(tableAliases[2]).append(" ON (").append(tablePrefixes[1])
                        .append("t9010_c0030 = ").append(tablePrefixes[2]).append("_id AND ").append(tablePrefixes[2])
                        .append("t0050_c0010 = 'CU' AND ").append(tablePrefixes[2]).append("t0050_c00b0 = ")
                        .append(Integer.toString(1)).append(")")
                        .append(((Boolean) values.get(Integer.valueOf(3))) ? "INNER JOIN (SELECT" : "LEFT JOIN (SELECT")
                        .append(" ").append(tablePrefixes[3]).append("t0030_c0010, COUNT(*) AS t0010_c5010 FROM ")
                        .append(tableNames[3]).append(" ").append(tableAliases[3]);
                // Both build types of this case take this branch, so the count subquery always has
                // a WHERE clause. The item-id condition below can therefore start with AND.
                if (520 == queryType || 521 == queryType) {
                    final Integer shownAs;

                    shownAs = (Integer) values.get(Integer.valueOf(7));
                    if (shownAs == null) {
                        throw new IllegalStateException("ShowItemsMarkedAs required");
                    }
                    sb.append(" WHERE (").append(tablePrefixes[3]).append("t0030_c0090 & ").append(Integer.toString(shownAs))
                            .append(") > 0");
                }
                // The first id is written first, then the rest from last to second. For ids {7, 8,
                // 9} this gives "(t0030.t0030_c0010 = 7 OR t0030.t0030_c0010 = 9 OR
                // t0030.t0030_c0010 = 8)". A null or empty array adds nothing.
                if (itemIds != null && itemIds.length > 0) {
                    int n;

                    sb.append(" AND (").append(tablePrefixes[3]).append("t0030_c0010 = ").append(Long.toString(itemIds[0]));
                    n = itemIds.length;
                    while (n-- > 1) {
                        sb.append(" OR ").append(tablePrefixes[3]).append("t0030_c0010 = ").append(Long.toString(itemIds[n]));
                    }
                    sb.append(")");
                }
                // The counts are grouped per t0030_c0010 and joined on the link's t9010_c0010. The
                // link rows kept are those with t9010_c0020 = 256 whose t0050 row is the requested
                // label.
                sb.append(" GROUP BY ").append(tablePrefixes[3]).append("t0030_c0010) ").append(tableAliases[3])
                        .append(" ON (").append(tablePrefixes[1]).append("t9010_c0010 = ").append(tablePrefixes[3])
                        .append("t0030_c0010) WHERE ").append(tablePrefixes[1]).append("t9010_c0020 = ")
                        .append(Integer.toString(256)).append(" AND ").append(tablePrefixes[2]).append("_id = ")
                        .append(Long.toString(tagId));
                // This condition uses the same ids and order as the one above but tests t0010._id,
                // so only the requested items remain in CU.
                if (itemIds != null && itemIds.length > 0) {
                    int n;

                    sb.append(" AND (").append(tablePrefixes[0]).append("_id = ").append(Long.toString(itemIds[0]));
                    n = itemIds.length;
                    while (n-- > 1) {
                        sb.append(" OR ").append(tablePrefixes[0]).append("_id = ").append(Long.toString(itemIds[n]));
                    }
                    sb.append(")");
                }
                // CP adds, for each t0010 id, the id (as t0010_c5040), t0050_c0020 and t0050_c0030
                // of its t0050 rows with t0050_c0010 = 'CP' and t0050_c00b0 = 1. As a left join it
                // keeps CU rows that have no such match, with nulls.
                sb.append(") CU LEFT JOIN (SELECT ").append(tablePrefixes[1]).append("t9010_c0010,").append(tablePrefixes[2])
                        .append("_id AS t0010_c5040,").append(tablePrefixes[2]).append("t0050_c0020,").append(tablePrefixes[2])
                        .append("t0050_c0030 FROM ").append(tableNames[1]).append(" ").append(tableAliases[1])
                        .append(" INNER JOIN ").append(tableNames[2]).append(" ").append(tableAliases[2]).append(" ON (")
                        .append(tablePrefixes[1]).append("t9010_c0030 = ").append(tablePrefixes[2]).append("_id AND ")
                        .append(tablePrefixes[2]).append("t0050_c0010 = 'CP' AND ").append(tablePrefixes[2])
                        .append("t0050_c00b0 = 1) WHERE ").append(tablePrefixes[1]).append("t9010_c0020 = ")
                        .append(Integer.toString(256)).append(") CP ON (CU.t9010_c0010 = CP.t9010_c0010)");
                whereClause = sb.toString();
                sb.setLength(0);
                break;
            }

            // Any other build type is reported through AnalyticsLogger with the type number in its
            // message, and then rejected with an UnsupportedOperationException carrying the same
            // text.
            default: {
                final String message = "unknown build type (" + Integer.toString(queryType) + ")";
                AnalyticsLogger.logError("ZF5BStnbtmKAQAu2UQy3H2g7", "UnsupportedOperation", "generalDatabase", message);
                throw new UnsupportedOperationException(message.concat(" at ZF5BStnbtmKAQAu2UQy3H2g7"));
            }
        }
    }
}
