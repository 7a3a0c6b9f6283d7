/*
 * Mutable public key-value pair, with a helper that searches raw lists of such pairs by key.
 */
package app.channel3;

import java.util.ArrayList;

public class KeyValue<K, V> {

    public K key;
    public V value;

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Stops at the first match, skips null entries, and returns false for an empty list.
     */
    public static boolean containsKey(ArrayList list, String key) {
        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            KeyValue keyValue = (KeyValue) list.get(i);
            if ((null != keyValue) && (true == keyValue.key.equals(key))) {
                result = true;
                break;
            }
        }
        return result;
    }
}
