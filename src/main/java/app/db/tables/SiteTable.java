/*
 * Reads and writes the t5010 table through T5010Query objects and turns its rows into
 * PresetChannel objects. The three static projection maps describe columns for plain, aggregated
 * and grouped reads. searchSelection returns a clause for the caller to attach, while buildFilter
 * and selectionFromMap return T5010Query objects with their where clauses already filled in.
 * markUrls and updateStatusById write the c0180 column through SqliteOperations.update using
 * T5010Query(2, 0). cursorToList walks a whole cursor and needs every column it names, whereas
 * fillFromCursor reads only the current row and skips any column the cursor lacks.
 */
package app.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.analytics.DateUtils2;
import app.database.QueryBuilder;
import app.database.SqliteOperations;
import app.database.T5010Query;
import app.database.WhereClause;

import app.channel3.PresetChannel;

public final class SiteTable {
    /**
     * Identity map over _id and 24 t5010 columns from c0010 to c0190, with c0090 left out;
     * getColumnNames builds its column array from this map.
     */
    public static final HashMap baseProjection = new HashMap();
    /**
     * Keys here are SQL expressions and values are the column names they are reported under, so
     * several rows can collapse into one: MAX is taken for c0020 and c0030, and MIN for c0110,
     * c0130, c0150, c0160 and c0180.
     */
    public static final HashMap aggregatedProjection;
    /**
     * Differs from aggregatedProjection in three ways: _id and c00C0 pass through unchanged, c0060
     * is included, and only c0020 is aggregated, with MIN instead of MAX.
     */
    public static final HashMap groupedProjection;

    static {
        baseProjection.put("_id", "_id");
        baseProjection.put("t5010_c0010", "t5010_c0010");
        baseProjection.put("t5010_c0020", "t5010_c0020");
        baseProjection.put("t5010_c0030", "t5010_c0030");
        baseProjection.put("t5010_c0040", "t5010_c0040");
        baseProjection.put("t5010_c0050", "t5010_c0050");
        baseProjection.put("t5010_c0060", "t5010_c0060");
        baseProjection.put("t5010_c0070", "t5010_c0070");
        baseProjection.put("t5010_c0080", "t5010_c0080");
        baseProjection.put("t5010_c00A0", "t5010_c00A0");
        baseProjection.put("t5010_c00B0", "t5010_c00B0");
        baseProjection.put("t5010_c00C0", "t5010_c00C0");
        baseProjection.put("t5010_c00D0", "t5010_c00D0");
        baseProjection.put("t5010_c00E0", "t5010_c00E0");
        baseProjection.put("t5010_c00F0", "t5010_c00F0");
        baseProjection.put("t5010_c0100", "t5010_c0100");
        baseProjection.put("t5010_c0110", "t5010_c0110");
        baseProjection.put("t5010_c0120", "t5010_c0120");
        baseProjection.put("t5010_c0130", "t5010_c0130");
        baseProjection.put("t5010_c0140", "t5010_c0140");
        baseProjection.put("t5010_c0150", "t5010_c0150");
        baseProjection.put("t5010_c0160", "t5010_c0160");
        baseProjection.put("t5010_c0170", "t5010_c0170");
        baseProjection.put("t5010_c0180", "t5010_c0180");
        baseProjection.put("t5010_c0190", "t5010_c0190");
        HashMap hashMap = new HashMap();
        hashMap.put("_id", "t5010._id");
        hashMap.put("t5010_c0010", "t5010.t5010_c0010");
        hashMap.put("t5010_c0020", "t5010.t5010_c0020");
        hashMap.put("t5010_c0030", "t5010.t5010_c0030");
        hashMap.put("t5010_c0040", "t5010.t5010_c0040");
        hashMap.put("t5010_c0050", "t5010.t5010_c0050");
        hashMap.put("t5010_c0060", "t5010.t5010_c0060");
        hashMap.put("t5010_c0070", "t5010.t5010_c0070");
        hashMap.put("t5010_c0080", "t5010.t5010_c0080");
        hashMap.put("t5010_c00A0", "t5010.t5010_c00A0");
        hashMap.put("t5010_c00B0", "t5010.t5010_c00B0");
        hashMap.put("t5010_c00C0", "t5010.t5010_c00C0");
        hashMap.put("t5010_c00D0", "t5010.t5010_c00D0");
        hashMap.put("t5010_c00E0", "t5010.t5010_c00E0");
        hashMap.put("t5010_c00F0", "t5010.t5010_c00F0");
        hashMap.put("t5010_c0100", "t5010.t5010_c0100");
        hashMap.put("t5010_c0110", "t5010.t5010_c0110");
        hashMap.put("t5010_c0120", "t5010.t5010_c0120");
        hashMap.put("t5010_c0130", "t5010.t5010_c0130");
        hashMap.put("t5010_c0150", "t5010.t5010_c0150");
        hashMap.put("t5010_c0160", "t5010.t5010_c0160");
        hashMap.put("t5010_c0170", "t5010.t5010_c0170");
        hashMap.put("t5010_c0180", "t5010.t5010_c0180");
        hashMap.put("t5010_c0190", "t5010.t5010_c0190");
        HashMap hashMap2 = new HashMap();
        aggregatedProjection = hashMap2;
        // Reports a real id only when every row folded into the result shares it: ids 7 and 7 give
        // MIN = MAX = 7 and _id 7, while ids 3 and 7 give MIN 3, MAX 7 and _id 0.
        hashMap2.put(
                "CASE WHEN MIN(_id) = MAX(_id) THEN MIN(_id) ELSE 0 END", "_id");
        hashMap2.put("t5010_c0010", "t5010_c0010");
        hashMap2.put("MAX(t5010_c0020)", "t5010_c0020");
        hashMap2.put("MAX(t5010_c0030)", "t5010_c0030");
        hashMap2.put("t5010_c0040", "t5010_c0040");
        hashMap2.put("t5010_c0050", "t5010_c0050");
        hashMap2.put("t5010_c0070", "t5010_c0070");
        hashMap2.put("t5010_c0080", "t5010_c0080");
        hashMap2.put("t5010_c00A0", "t5010_c00A0");
        hashMap2.put("t5010_c00B0", "t5010_c00B0");
        // INSTR returns the 1-based position of c00C0 within the pipe-separated list, or 0 when it
        // is absent. A site value found in the list therefore reports c0110 under the c00C0 name,
        // and any other value reports itself. The test is a substring match, so a value such as
        // "Blog", which is only part of an entry, also counts as listed.
        hashMap2.put(
                "CASE WHEN 0<INSTR('Blog City|Blogger|Bloglovin|MySinaBlog|\u75de\u5ba2\u90a6|Tumblr|Twitter|Typepad|WordPress|YouTube', t5010_c00C0) THEN t5010_c0110 ELSE t5010_c00C0 END",
                "t5010_c00C0");
        hashMap2.put("t5010_c00D0", "t5010_c00D0");
        hashMap2.put("MIN(t5010_c0110)", "t5010_c0110");
        hashMap2.put("MIN(t5010_c0130)", "t5010_c0130");
        hashMap2.put("MIN(t5010_c0150)", "t5010_c0150");
        hashMap2.put("MIN(t5010_c0160)", "t5010_c0160");
        hashMap2.put("MIN(t5010_c0180)", "t5010_c0180");
        HashMap hashMap3 = new HashMap();
        groupedProjection = hashMap3;
        hashMap3.put("_id", "_id");
        hashMap3.put("t5010_c0010", "t5010_c0010");
        hashMap3.put("MIN(t5010_c0020)", "t5010_c0020");
        hashMap3.put("t5010_c0030", "t5010_c0030");
        hashMap3.put("t5010_c0060", "t5010_c0060");
        hashMap3.put("t5010_c0070", "t5010_c0070");
        hashMap3.put("t5010_c0080", "t5010_c0080");
        hashMap3.put("t5010_c00A0", "t5010_c00A0");
        hashMap3.put("t5010_c00B0", "t5010_c00B0");
        hashMap3.put("t5010_c00C0", "t5010_c00C0");
        hashMap3.put("t5010_c00D0", "t5010_c00D0");
        hashMap3.put("t5010_c0110", "t5010_c0110");
        hashMap3.put("t5010_c0130", "t5010_c0130");
        hashMap3.put("t5010_c0150", "t5010_c0150");
        hashMap3.put("t5010_c0160", "t5010_c0160");
        hashMap3.put("t5010_c0180", "t5010_c0180");
    }

    /**
     * Returns one OR clause over six text columns, each tested with LIKE against the term wrapped
     * in %, so "news" becomes "%news%" and a row matches when any of the six contains it. The
     * clause is not added to query, and only its first table prefix is used. A % or _ inside
     * searchTerm keeps its LIKE meaning, and a null term becomes the text "%null%" through string
     * concatenation.
     */
    public static WhereClause searchSelection(T5010Query query, String searchTerm) {
        String[] prefixes = query.tablePrefixes;
        return WhereClause.or(
                QueryBuilder.likeClause(
                        prefixes[0], "t5010_c0070", " LIKE ", "%" + searchTerm + "%"),
                QueryBuilder.likeClause(
                        prefixes[0], "t5010_c0080", " LIKE ", "%" + searchTerm + "%"),
                QueryBuilder.likeClause(
                        prefixes[0], "t5010_c00B0", " LIKE ", "%" + searchTerm + "%"),
                QueryBuilder.likeClause(
                        prefixes[0], "t5010_c00C0", " LIKE ", "%" + searchTerm + "%"),
                QueryBuilder.likeClause(
                        prefixes[0], "t5010_c00D0", " LIKE ", "%" + searchTerm + "%"),
                QueryBuilder.likeClause(
                        prefixes[0], "t5010_c0110", " LIKE ", "%" + searchTerm + "%"));
    }

    /**
     * Each non-empty argument adds one equality clause: str on c0070, str2 on c0080 and str3 on
     * c00C0. TextUtils.isEmpty treats null and "" alike, so passing null or "" for all three adds
     * no clause, and the query comes back as the constructor made it.
     */
    public static T5010Query buildFilter(String str, String str2, String str3) {
        T5010Query query = new T5010Query(4, 0);
        if (!TextUtils.isEmpty(str)) {
            // Code in this class sets whereDirty each time it edits whereClauses or their args
            // directly; the addWhere calls here are not preceded by it.
            query.whereDirty = true;
            WhereClause likeClause = QueryBuilder.likeClause(
                    query.tablePrefixes[0], "t5010_c0070", " = ", str);
            query.whereClauses.add(likeClause);
        }
        if (!TextUtils.isEmpty(str2)) {
            query.whereDirty = true;
            WhereClause likeClause2 = QueryBuilder.likeClause(
                    query.tablePrefixes[0], "t5010_c0080", " = ", str2);
            query.whereClauses.add(likeClause2);
        }
        if (!TextUtils.isEmpty(str3)) {
            query.whereDirty = true;
            WhereClause likeClause3 = QueryBuilder.likeClause(
                    query.tablePrefixes[0], "t5010_c00C0", " = ", str3);
            query.whereClauses.add(likeClause3);
        }
        return query;
    }

    /**
     * Expects String values under c00C0, c00B0 and c0010, and Lists of Strings under c00E0 and
     * c0110; any other type under those keys fails with ClassCastException. Keys that are missing
     * or hold empty values add nothing, but the c0130 exclusion at the end is always added.
     */
    public static T5010Query selectionFromMap(HashMap hashMap) {
        T5010Query query = new T5010Query(4, 0);
        String str = (String) hashMap.get("t5010_c00C0");
        // The c00B0 and c0010 filters apply only when a site value is present. For example,
        // {c00C0: "X", c00B0: "Y"} yields (c00C0 = X AND c00B0 = Y) OR (the list test on c00C0 AND
        // c0110 = X).
        if (str != null && str.length() > 0) {
            WhereClause siteClause = QueryBuilder.likeClause(
                    query.tablePrefixes[0], "t5010_c00C0", " = ", str);
            String str2 = (String) hashMap.get("t5010_c00B0");
            if (str2 != null && str2.length() > 0) {
                siteClause = WhereClause.and(
                        siteClause,
                        QueryBuilder.likeClause(
                                query.tablePrefixes[0], "t5010_c00B0", " = ", str2));
            }
            String str3 = (String) hashMap.get("t5010_c0010");
            WhereClause combinedClause;
            if (str3 != null && str3.length() > 0) {
                combinedClause = WhereClause.and(
                        siteClause,
                        QueryBuilder.likeClause(
                                query.tablePrefixes[0], "t5010_c0010", " = ", str3));
            } else {
                combinedClause = siteClause;
            }
            // This compares t5010_c0110 with the site value itself, since aggregatedProjection
            // reports t5010_c0110 as the site value for these services.
            WhereClause categoryClause = QueryBuilder.likeClause(
                    query.tablePrefixes[0], "t5010_c0110", " = ",
                    str);
            // Blog hosting services are matched by t5010_c0110 instead of site name
            query.addWhere(
                    WhereClause.or(
                            combinedClause,
                            WhereClause.and(
                                    QueryBuilder.likeClause(
                                            query.tablePrefixes[0],
                                            "t5010_c00C0",
                                            " INSTR",
                                            "Blog City|Blogger|Bloglovin|MySinaBlog|\u75de\u5ba2\u90a6|Tumblr|Twitter|Typepad|WordPress|YouTube"),
                                    categoryClause)));
        }
        // Values are used as LIKE patterns exactly as given, with no % added, and are ORed, so a
        // row passes when c00E0 matches any one of them; the array is sized from the list and
        // filled in iteration order.
        List list = (List) hashMap.get("t5010_c00E0");
        if (list != null) {
            int size = list.size();
            if (size > 0) {
                WhereClause[] clauses = new WhereClause[size];
                Iterator it = list.iterator();
                int i = 0;
                while (it.hasNext()) {
                    clauses[i] = QueryBuilder.likeClause(
                            query.tablePrefixes[0],
                            "t5010_c00E0",
                            " LIKE ",
                            (String) it.next());
                    i++;
                }
                query.addWhere(WhereClause.or(clauses));
            }
        }
        // Each value gets only a leading %, so it matches c0110 values that end with it: "tech"
        // becomes "%tech", which matches "news/tech" but not "tech/news".
        List list2 = (List) hashMap.get("t5010_c0110");
        if (list2 != null) {
            int size2 = list2.size();
            if (size2 > 0) {
                WhereClause[] clauses2 = new WhereClause[size2];
                Iterator it3 = list2.iterator();
                int i2 = 0;
                while (it3.hasNext()) {
                    clauses2[i2] = QueryBuilder.likeClause(
                            query.tablePrefixes[0],
                            "t5010_c0110",
                            " LIKE ",
                            "%" + ((String) it3.next()));
                    i2++;
                }
                query.addWhere(WhereClause.or(clauses2));
            }
        }
        query.whereDirty = true;
        WhereClause likeClause = QueryBuilder.likeClause(
                query.tablePrefixes[0], "t5010_c0130", " NOT LIKE ", "data://%");
        query.whereClauses.add(likeClause);
        return query;
    }

    public static String[] getColumnNames() {
        return androidx.datastore.preferences.protobuf.n_2.q(baseProjection);
    }

    // Clears the flag on all rows, then sets it on the rows matching the given URLs
    public static void markUrls(SQLiteDatabase db, String[] array) {
        // This first update carries no where clause; if array is empty, the method ends after it.
        T5010Query query = new T5010Query(2, 0);
        query.values.put("t5010_c0180", Integer.toString(0));
        SqliteOperations.update(db, query);
        if (array.length > 0) {
            query.values.put("t5010_c0180", Integer.toString(1));
            // Resets the where state so only the two clauses built below filter the per-URL
            // updates.
            query.clearWhere();
            String[] prefixes = query.tablePrefixes;
            // Both clauses are built once and reused. The loop overwrites the first selection arg
            // of each before every update, so the values given here never reach the database.
            WhereClause likeClause = QueryBuilder.likeClause(
                    prefixes[0], "t5010_c0130", " = ", "");
            WhereClause intClause = QueryBuilder.intClause(
                    prefixes[0], "t5010_c0140", " = ", -1);
            query.addWhere(likeClause);
            query.addWhere(intClause);
            // For each URL, the filter pairs c0130 equal to the URL with c0140 equal to its
            // String.hashCode as decimal text; for example, "abc" gives "96354". Hash codes can be
            // negative and are then written with a minus sign. A null entry throws
            // NullPointerException at hashCode, and a repeated URL is simply updated again.
            for (String str : array) {
                // Set on every pass because the args are changed in place rather than through
                // addWhere.
                query.whereDirty = true;
                likeClause.selectionArgs.set(0, str);
                intClause.selectionArgs.set(0,
                                            Integer.toString(str.hashCode()));
                // Each URL is a separate update and this method opens no transaction of its own,
                // so a failure partway leaves earlier URLs flagged and the rest cleared.
                SqliteOperations.update(db, query);
            }
        }
    }

    /**
     * Visits rows 0 to getCount() - 1 with moveToPosition, whatever the cursor's starting
     * position, and leaves it on the last row; an empty cursor gives an empty list. Column indexes
     * are looked up once, so the cursor must contain every column named here, since getColumnIndex
     * returns -1 for a missing name.
     */
    public static ArrayList cursorToList(Cursor cursor) {
        ArrayList arrayList = new ArrayList(cursor.getCount());
        int columnIndex = cursor.getColumnIndex("_id");
        int columnIndex2 = cursor.getColumnIndex("t5010_c0010");
        int columnIndex3 = cursor.getColumnIndex("t5010_c0020");
        int columnIndex4 = cursor.getColumnIndex("t5010_c0030");
        int columnIndex5 = cursor.getColumnIndex("t5010_c0040");
        int columnIndex6 = cursor.getColumnIndex("t5010_c0050");
        int columnIndex7 = cursor.getColumnIndex("t5010_c0060");
        int columnIndex8 = cursor.getColumnIndex("t5010_c0070");
        int columnIndex9 = cursor.getColumnIndex("t5010_c0080");
        int columnIndex10 = cursor.getColumnIndex("t5010_c00A0");
        int columnIndex11 = cursor.getColumnIndex("t5010_c00B0");
        int columnIndex12 = cursor.getColumnIndex("t5010_c00C0");
        int columnIndex13 = cursor.getColumnIndex("t5010_c00D0");
        int columnIndex14 = cursor.getColumnIndex("t5010_c00E0");
        int columnIndex15 = cursor.getColumnIndex("t5010_c00F0");
        int columnIndex16 = cursor.getColumnIndex("t5010_c0100");
        int columnIndex17 = cursor.getColumnIndex("t5010_c0110");
        int columnIndex18 = cursor.getColumnIndex("t5010_c0120");
        int columnIndex19 = cursor.getColumnIndex("t5010_c0130");
        int columnIndex20 = cursor.getColumnIndex("t5010_c0140");
        int columnIndex21 = cursor.getColumnIndex("t5010_c0150");
        int columnIndex22 = cursor.getColumnIndex("t5010_c0160");
        int columnIndex23 = cursor.getColumnIndex("t5010_c0170");
        int columnIndex24 = cursor.getColumnIndex("t5010_c0180");
        int columnIndex25 = cursor.getColumnIndex("t5010_c0190");
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            PresetChannel presetChannel = new PresetChannel();
            arrayList.add(presetChannel);
            // Column-to-field pairs match fillFromCursor one for one, for instance _id into
            // timestamp and c0060 into itemCount, so a change to one method needs the same change
            // in the other.
            presetChannel.timestamp = cursor.getLong(columnIndex);
            presetChannel.siteUrl = cursor.getString(columnIndex3);
            presetChannel.author = cursor.getString(columnIndex2);
            presetChannel.description = cursor.getString(columnIndex4);
            presetChannel.category = cursor.getString(columnIndex11);
            cursor.getString(columnIndex5);
            cursor.getString(columnIndex6);
            presetChannel.itemCount = cursor.getInt(columnIndex7);
            presetChannel.title = cursor.getString(columnIndex8);
            presetChannel.displayName = cursor.getString(columnIndex9);
            cursor.getInt(columnIndex10);
            presetChannel.siteName = cursor.getString(columnIndex12);
            presetChannel.feedUrl = cursor.getString(columnIndex13);
            presetChannel.language = cursor.getString(columnIndex14);
            cursor.getInt(columnIndex15);
            cursor.getString(columnIndex16);
            presetChannel.breadcrumb = cursor.getString(columnIndex17);
            cursor.getInt(columnIndex18);
            presetChannel.copyright = cursor.getString(columnIndex19);
            cursor.getInt(columnIndex20);
            presetChannel.summary = cursor.getString(columnIndex21);
            presetChannel.rank = cursor.getInt(columnIndex22);
            cursor.getInt(columnIndex23);
            // c0180 holds the 0 or 1 flag written by markUrls and updateStatusById.
            presetChannel.flags = cursor.getInt(columnIndex24);
            new Date(cursor.getLong(columnIndex25));
        }
        return arrayList;
    }

    /**
     * Reads only the cursor's current row and does not move the cursor. Every column is checked
     * with getColumnIndex first, so a cursor from a narrower projection works, and fields for
     * absent columns keep whatever value pChannel already held. Unlike cursorToList, it also
     * accepts c0090 when present.
     */
    public static void fillFromCursor(Cursor cursor, PresetChannel pChannel) {
        int columnIndex = cursor.getColumnIndex("_id");
        if (-1 != columnIndex) {
            pChannel.timestamp = cursor.getLong(columnIndex);
        }
        int columnIndex2 = cursor.getColumnIndex("t5010_c0010");
        if (-1 != columnIndex2) {
            pChannel.author = cursor.getString(columnIndex2);
        }
        int columnIndex3 = cursor.getColumnIndex("t5010_c0020");
        if (-1 != columnIndex3) {
            pChannel.siteUrl = cursor.getString(columnIndex3);
        }
        int columnIndex4 = cursor.getColumnIndex("t5010_c0030");
        if (-1 != columnIndex4) {
            pChannel.description = cursor.getString(columnIndex4);
        }
        int columnIndex5 = cursor.getColumnIndex("t5010_c0040");
        if (-1 != columnIndex5) {
            cursor.getString(columnIndex5);
        }
        int columnIndex6 = cursor.getColumnIndex("t5010_c0050");
        if (-1 != columnIndex6) {
            cursor.getString(columnIndex6);
        }
        int columnIndex7 = cursor.getColumnIndex("t5010_c0060");
        if (-1 != columnIndex7) {
            pChannel.itemCount = cursor.getInt(columnIndex7);
        }
        int columnIndex8 = cursor.getColumnIndex("t5010_c0070");
        if (-1 != columnIndex8) {
            pChannel.title = cursor.getString(columnIndex8);
        }
        int columnIndex9 = cursor.getColumnIndex("t5010_c0080");
        if (-1 != columnIndex9) {
            pChannel.displayName = cursor.getString(columnIndex9);
        }
        int columnIndex10 = cursor.getColumnIndex("t5010_c0090");
        if (-1 != columnIndex10) {
            cursor.getString(columnIndex10);
        }
        int columnIndex11 = cursor.getColumnIndex("t5010_c00A0");
        if (-1 != columnIndex11) {
            cursor.getInt(columnIndex11);
        }
        int columnIndex12 = cursor.getColumnIndex("t5010_c00B0");
        if (-1 != columnIndex12) {
            pChannel.category = cursor.getString(columnIndex12);
        }
        int columnIndex13 = cursor.getColumnIndex("t5010_c00C0");
        if (-1 != columnIndex13) {
            // When the query used aggregatedProjection, this value can be c0110's content for
            // sites in its list rather than the site name itself.
            pChannel.siteName = cursor.getString(columnIndex13);
        }
        int columnIndex14 = cursor.getColumnIndex("t5010_c00D0");
        if (-1 != columnIndex14) {
            pChannel.feedUrl = cursor.getString(columnIndex14);
        }
        int columnIndex15 = cursor.getColumnIndex("t5010_c00E0");
        if (-1 != columnIndex15) {
            pChannel.language = cursor.getString(columnIndex15);
        }
        int columnIndex16 = cursor.getColumnIndex("t5010_c00F0");
        if (-1 != columnIndex16) {
            cursor.getInt(columnIndex16);
        }
        int columnIndex17 = cursor.getColumnIndex("t5010_c0100");
        if (-1 != columnIndex17) {
            cursor.getString(columnIndex17);
        }
        int columnIndex18 = cursor.getColumnIndex("t5010_c0110");
        if (-1 != columnIndex18) {
            pChannel.breadcrumb = cursor.getString(columnIndex18);
        }
        int columnIndex19 = cursor.getColumnIndex("t5010_c0120");
        if (-1 != columnIndex19) {
            cursor.getInt(columnIndex19);
        }
        int columnIndex20 = cursor.getColumnIndex("t5010_c0130");
        if (-1 != columnIndex20) {
            pChannel.copyright = cursor.getString(columnIndex20);
        }
        int columnIndex21 = cursor.getColumnIndex("t5010_c0140");
        if (-1 != columnIndex21) {
            cursor.getInt(columnIndex21);
        }
        int columnIndex22 = cursor.getColumnIndex("t5010_c0150");
        if (-1 != columnIndex22) {
            pChannel.summary = cursor.getString(columnIndex22);
        }
        int columnIndex23 = cursor.getColumnIndex("t5010_c0160");
        if (-1 != columnIndex23) {
            pChannel.rank = cursor.getInt(columnIndex23);
        }
        int columnIndex24 = cursor.getColumnIndex("t5010_c0170");
        if (-1 != columnIndex24) {
            cursor.getInt(columnIndex24);
        }
        int columnIndex25 = cursor.getColumnIndex("t5010_c0180");
        if (-1 != columnIndex25) {
            pChannel.flags = cursor.getInt(columnIndex25);
        }
        int columnIndex26 = cursor.getColumnIndex("t5010_c0190");
        if (-1 != columnIndex26) {
            new Date(cursor.getLong(columnIndex26));
        }
    }

    /**
     * Sets c0180 to 1 when z is true and 0 otherwise, stamps c0190 with the current time in
     * milliseconds, and limits the update to the row whose _id equals l. Returns true only when
     * SqliteOperations.update returns exactly 1, so an unknown id gives false. A null l throws
     * NullPointerException when it is unboxed.
     */
    public static boolean updateStatusById(SQLiteDatabase db, Long l, boolean z) {
        SimpleDateFormat dateFormat = DateUtils2.fileTimestampFormat;
        Date date = new Date();
        T5010Query query = new T5010Query(2, 0);
        int flag = true == z ? 1 : 0;
        query.values.put("t5010_c0180", Integer.toString(flag));
        query.values.put("t5010_c0190",
                         Long.valueOf(QueryBuilder.toMillis(date)));
        long longValue = l;
        query.whereDirty = true;
        String str = query.tablePrefixes[0];
        // longClause takes the value first, then the prefix, column and operator, which is a
        // different order from likeClause and intClause.
        query.whereClauses.add(QueryBuilder.longClause(longValue, str, "_id", " = "));
        if (1 == SqliteOperations.update(db, query)) {
            return true;
        }
        return false;
    }
}
