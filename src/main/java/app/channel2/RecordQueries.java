/*
 * Static helpers that build read queries with T5010Query against the database from
 * DatabaseHolder(1), set their columns, filters and ordering, and run them with
 * SqliteOperations.query. The two list queries return a Result whose value array holds the builder
 * at index 0 and the cursor it produced at index 1, and they leave that cursor open for the
 * caller. findByKey reads the first matching row into a PresetChannel and closes its own cursor.
 * Where a clause is added straight to whereClauses instead of through a builder helper, whereDirty
 * is set to true first.
 */
package app.channel2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.database.DatabaseHolder;
import app.database.QueryBuilder;
import app.database.SqliteOperations;
import app.database.T5010Query;
import app.database.WhereClause;

import app.db.tables.SiteTable;

import app.channel3.PresetChannel;
import app.channel3.Result;

public final class RecordQueries {

    public static final int DEFAULT_ID = 0;

    /**
     * Builds a query over t5010 rows filtered by type prefix, excluded ids, root marker and
     * selected id, and returns it with its cursor. excludeIds must not be null, because its length
     * is read unchecked, but it may be empty. An empty string or "ALL" for rootMarker or
     * selectedId means that filter is not restricted to one value.
     */
    public static Result queryTreeNodes(String typePrefix, String rootMarker, String selectedId, String[] excludeIds) {
        SQLiteDatabase database = new DatabaseHolder(1).readDatabase;
        HashMap columns = SiteTable.baseProjection;
        Result result = new Result<>(new Object[2], true);
        Object[] values = (Object[]) result.value;
        T5010Query query = new T5010Query(4, 0);
        // Keeps the shared _id when every row merged into one result row has the same _id, and
        // reports 0 when they differ. For example, ids 5 and 5 give 5, while 5 and 7 give 0.
        query.addColumn("CASE WHEN MIN(_id) = MAX(_id) THEN MIN(_id) ELSE 0 END AS _id");
        query.queryCount++;
        String[] tablePrefixes = query.tablePrefixes;
        query.addAliasedColumn(tablePrefixes[0], "t5010_c0010");
        query.queryCount++;
        query.addAliasedColumn(tablePrefixes[0], "t5010_c00A0");
        query.queryCount++;
        query.addAliasedColumn(tablePrefixes[0], "t5010_c0070");
        query.selectMinColumn0080();

        if (!TextUtils.isEmpty(typePrefix)) {
            query.whereContainsLike(typePrefix);
        }
        if (excludeIds.length > 0) {
            query.whereAnyLike(excludeIds);
        }

        // The three equality tests are joined with OR into one clause, so a row passes if
        // t5010_c0030 equals any one of them.
        query.addWhere(WhereClause.or(query.whereColumn0030Equals("1"), query.whereColumn0030Equals("1R"),
                query.whereColumn0030Equals("1RX")));

        // Without a concrete root marker every node except the root is included
        ArrayList whereClauses;
        WhereClause rootClause;
        // A concrete marker replaces the exclusion of "Root" with an exact match on t5010_c0040.
        if (!TextUtils.isEmpty(rootMarker) && !"ALL".equals(rootMarker)) {
            query.whereDirty = true;
            whereClauses = query.whereClauses;
            rootClause = QueryBuilder.likeClause(tablePrefixes[0], "t5010_c0040", " = ", rootMarker);
        } else {
            query.whereDirty = true;
            whereClauses = query.whereClauses;
            rootClause = QueryBuilder.likeClause(tablePrefixes[0], "t5010_c0040", " <> ", "Root");
        }
        whereClauses.add(rootClause);

        // Here "ALL" is treated like an empty id, so no t5010_c0050 filter is added.
        if (!TextUtils.isEmpty(selectedId) && !"ALL".equals(selectedId)) {
            query.whereDirty = true;
            query.whereClauses.add(QueryBuilder.likeClause(tablePrefixes[0], "t5010_c0050", " = ", selectedId));
        }

        query.whereFlagEquals(false);
        query.filterByColumn0010();
        query.addSelectColumn(tablePrefixes[0], "t5010_c00A0");
        query.filterByColumn0070();

        // This ordering is added to orderColumns only for a concrete root marker, and it is added
        // ahead of the IFNULL ordering below.
        if (!TextUtils.isEmpty(rootMarker) && !"ALL".equals(rootMarker)) {
            query.orderByColumn00A0Asc();
        }
        query.orderDirty = true;
        // Sorts on the smallest t5010_c0080 among the merged rows, and falls back to t5010_c0070
        // when that minimum is NULL. For example, if the minimum is NULL and c0070 is 3, the row
        // sorts as 3.
        query.orderColumns.add("IFNULL(MIN(" + tablePrefixes[0] + "t5010_c0080), " + tablePrefixes[0] + "t5010_c0070) ASC");

        values[0] = query;
        values[1] = SqliteOperations.query(database, query);
        return result;
    }

    /**
     * Lists rows with a MIN id and columns c00C0 and c00D0, ordered by c00C0 ascending. Unlike
     * queryTreeNodes, a null or empty sanitizedName is allowed here and adds no filter.
     */
    public static Result queryNamedNodes(String typeFilter, String pkgNameFilter, String[] sanitizedName) {
        SQLiteDatabase database = new DatabaseHolder(1).readDatabase;
        HashMap columns = SiteTable.baseProjection;
        Result result = new Result<>(new Object[2], true);
        Object[] values = (Object[]) result.value;
        T5010Query subquery = new T5010Query(4, 0);
        subquery.addMinId();
        subquery.queryCount++;
        String[] tablePrefixes = subquery.tablePrefixes;
        subquery.addAliasedColumn(tablePrefixes[0], "t5010_c00C0");
        subquery.queryCount++;
        subquery.addAliasedColumn(tablePrefixes[0], "t5010_c00D0");

        if (!TextUtils.isEmpty(typeFilter)) {
            subquery.whereContainsLike(typeFilter);
        }
        if (sanitizedName != null && sanitizedName.length > 0) {
            subquery.whereAnyLike(sanitizedName);
        }

        subquery.whereDirty = true;
        // Removes rows whose t5010_c00B0 equals the literal "N/A". This clause is added in every
        // call.
        subquery.whereClauses.add(QueryBuilder.likeClause(tablePrefixes[0], "t5010_c00B0", " <> ", "N/A"));
        subquery.whereFlagEquals(false);
        // The package-name filter is built by SiteTable.searchSelection and is added only when the
        // text is non-empty.
        if (!TextUtils.isEmpty(pkgNameFilter)) {
            subquery.addWhere(SiteTable.searchSelection(subquery, pkgNameFilter));
        }

        subquery.addSelectColumn(tablePrefixes[0], "t5010_c00C0");
        subquery.filterByColumn00D0();
        subquery.orderByColumn00C0Asc();

        values[0] = subquery;
        values[1] = SqliteOperations.query(database, subquery);
        return result;
    }

    /**
     * Returns the row whose t5010_c0130 equals key and whose t5010_c0140 equals key.hashCode(), or
     * null if there is no cursor or no row. key must not be null, because hashCode is called on
     * it.
     */
    public static PresetChannel findByKey(String key) {
        SQLiteDatabase database = new DatabaseHolder(1).readDatabase;
        HashMap columns = SiteTable.baseProjection;
        QueryBuilder subquery = new T5010Query(4, 0);
        subquery.setProjection(SiteTable.getColumnNames());

        subquery.whereDirty = true;
        ArrayList whereClauses = subquery.whereClauses;
        String[] tablePrefixes = subquery.tablePrefixes;
        whereClauses.add(QueryBuilder.likeClause(tablePrefixes[0], "t5010_c0130", " = ", key));

        // The key's hash is stored alongside the key itself
        int hashcode = key.hashCode();
        subquery.whereDirty = true;
        // Both clauses must match, so a row that stores the right key next to a different hash is
        // not returned. For example, key "a" requires c0140 = 97.
        subquery.whereClauses.add(QueryBuilder.intClause(tablePrefixes[0], "t5010_c0140", " = ", hashcode));

        Cursor cursor = SqliteOperations.query(database, subquery);
        PresetChannel channel = null;
        if (cursor != null) {
            try {
                // Only the first row is read, so any further matches are ignored.
                if (cursor.moveToPosition(0)) {
                    channel = new PresetChannel();
                    SiteTable.fillFromCursor(cursor, channel);
                }
            } finally {
                // Closing in finally releases the cursor even if fillFromCursor throws.
                cursor.close();
            }
        }
        return channel;
    }
}
