package androidx.datastore.preferences.protobuf;

import java.util.ArrayList;
import java.util.Map;

/**
 * Outlined projection helper that the code calls by this short name (no datastore API).
 */
public final class n_2 {

    private n_2() {}

    // One column per entry: the key (an SQL expression), named after its value when they differ.
    public static String[] q(Map<String, String> projection) {
        ArrayList<String> columns = new ArrayList<String>(projection.size());
        for (Map.Entry<String, String> entry : projection.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            columns.add(key.equals(value) ? key : key + " AS " + value);
        }
        return columns.toArray(new String[0]);
    }
}
