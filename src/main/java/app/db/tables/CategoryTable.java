/*
 * Turns the current row of a t5020 cursor into an ItemInfo and keeps a static projection map of
 * that table's column names. The static block fills the projection once at class load, and
 * fromCursor looks each column up by name.
 */
package app.db.tables;

import android.database.Cursor;

import java.util.Date;
import java.util.HashMap;

import app.channel3.ItemInfo;

public final class CategoryTable {
    /**
     * Each key maps to itself, covering _id and ten t5020 columns; for example "t5020_c0060" maps
     * to "t5020_c0060".
     */
    public static final HashMap projection = new HashMap();

    static {
        projection.put("_id", "_id");
        projection.put("t5020_c0010", "t5020_c0010");
        projection.put("t5020_c0020", "t5020_c0020");
        projection.put("t5020_c0030", "t5020_c0030");
        projection.put("t5020_c0040", "t5020_c0040");
        projection.put("t5020_c0050", "t5020_c0050");
        projection.put("t5020_c0060", "t5020_c0060");
        projection.put("t5020_c0070", "t5020_c0070");
        projection.put("t5020_c0080", "t5020_c0080");
        projection.put("t5020_c0090", "t5020_c0090");
        projection.put("t5020_c00A0", "t5020_c00A0");
        HashMap hashMap = new HashMap();
        hashMap.put("_id", "t5020._id");
        hashMap.put("t5020_c0010", "t5020.t5020_c0010");
        hashMap.put("t5020_c0030", "t5020.t5020_c0030");
        hashMap.put("t5020_c0040", "t5020.t5020_c0040");
        hashMap.put("t5020_c0050", "t5020.t5020_c0050");
        hashMap.put("t5020_c0060", "t5020.t5020_c0060");
        hashMap.put("t5020_c0070", "t5020.t5020_c0070");
        hashMap.put("t5020_c0090", "t5020.t5020_c0090");
        hashMap.put("t5020_c00A0", "t5020.t5020_c00A0");
    }

    /**
     * The caller must position the cursor on a row first, and the cursor must include every column
     * read here, since getColumnIndex returns -1 for a missing name. Four values reach the result:
     * count from c0030 as an int, then title, link and guid from c0060, c0070 and c0090.
     */
    public static ItemInfo fromCursor(Cursor cursor) {
        ItemInfo itemInfo = new ItemInfo();
        cursor.getLong(cursor.getColumnIndex("_id"));
        cursor.getString(cursor.getColumnIndex("t5020_c0010"));
        itemInfo.count = cursor.getInt(cursor.getColumnIndex("t5020_c0030"));
        cursor.getString(cursor.getColumnIndex("t5020_c0040"));
        cursor.getString(cursor.getColumnIndex("t5020_c0050"));
        itemInfo.itemTitle = cursor.getString(cursor.getColumnIndex("t5020_c0060"));
        itemInfo.itemLink = cursor.getString(cursor.getColumnIndex("t5020_c0070"));
        itemInfo.itemGuid = cursor.getString(cursor.getColumnIndex("t5020_c0090"));
        new Date(cursor.getLong(cursor.getColumnIndex("t5020_c00A0")));
        return itemInfo;
    }
}
