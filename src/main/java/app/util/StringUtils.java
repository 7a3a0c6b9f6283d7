package app.util;

/**
 * Text building shared by the query classes and their callers.
 */
public final class StringUtils {

    private StringUtils() {}

    // Appends both values to the builder and returns the whole text.
    public static String concat(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
