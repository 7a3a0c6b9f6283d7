/*
 * Key-value pair whose string value serves as both its text and its natural ordering.
 */
package app.channel3;

import java.io.Serializable;

public final class SortableString<K> extends KeyValue<K, String> implements Comparable {

    public SortableString(Serializable key, String value) {
        super((K) key, value);
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Uses case-sensitive String order; other must be a SortableString.
     */
    @Override
    public int compareTo(Object other) {
        KeyValue<K, String> otherKeyValue = (SortableString<K>) other;
        return value.compareTo(otherKeyValue.value);
    }
}
