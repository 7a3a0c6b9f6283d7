/*
 * Holds one row's values in a map keyed by small Integer constants, together with the object the
 * row was read from. Each reset clears the map and stores an identifier under KEY_1, built from a
 * timestamp and this object's hash code.
 */
package app.pool;

import android.database.Cursor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public final class CursorRow<T> implements Serializable {
    public static final Integer KEY_1 = 1;
    public static final Integer KEY_2 = 2;
    public static final Integer KEY_3 = 3;
    public static final Integer KEY_4 = 4;
    public static final Integer KEY_5 = 5;
    public static final Integer KEY_6 = 6;
    public static final Integer KEY_9 = 9;
    public static final Integer KEY_10 = 10;
    public static final Integer KEY_13 = 13;
    public static final Integer KEY_24 = 24;
    public static final Integer FLAG_65536 = 0x10000;
    public final HashMap<Integer, Object> values = new HashMap<>();
    public T source = null;

    public CursorRow(long timestamp, Cursor source) {
        resetWithTimestamp(timestamp);
        // The cursor is stored through an unchecked cast, so T must be a type that a Cursor can be
        // assigned to.
        this.source = (T) source;
    }

    public final int getInt(Integer key) {
        Integer value = (Integer) values.get(key);
        // An absent key gives 0; a value under the key that is not an Integer throws
        // ClassCastException.
        return value == null ? 0 : value.intValue();
    }

    public final Object getObject(Integer key) {
        return values.get(key);
    }

    public final String getString(Integer key) {
        return (String) values.get(key);
    }

    public final void resetWithTimestamp(long timestamp) {
        // For example, timestamp 1000 and hash code 42 give "1000-42". Clearing the map then
        // removes every other value.
        String result = String.format(Locale.ENGLISH, "%s-%s", new Object[]{timestamp, hashCode()});
        HashMap<Integer, Object> hashMap = this.values;
        hashMap.clear();
        hashMap.put(KEY_1, result);

    }

    public final void put(Integer key, Object value) {
        values.put(key, value);
    }

    public CursorRow(T source) {
        resetWithTimestamp(System.currentTimeMillis());
        this.source = source;
    }
}
