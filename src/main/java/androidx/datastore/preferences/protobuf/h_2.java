package androidx.datastore.preferences.protobuf;

import android.util.Log;

import app.analytics.AnalyticsLogger;

/**
 * Outlined string and logging helpers that the code calls by these short names (no datastore API).
 */
public final class h_2 {

    private h_2() {}

    public static String e(String a, String b) {
        return a + b;
    }

    // Reports the error with the builder's text and returns that text.
    public static String f(StringBuilder builder, Object value, String id, String category, String topic) {
        String message = builder.append(value).toString();
        AnalyticsLogger.logError(id, category, topic, message);
        return message;
    }

    public static StringBuilder h(String a, Object b) {
        return new StringBuilder(a).append(b);
    }

    // Logs the message; the caller appends the stack trace to the returned builder and logs again.
    public static StringBuilder i(String tag, String message, String prefix) {
        Log.e(tag, message);
        return new StringBuilder(prefix);
    }

    // Reports the warning and starts the log line.
    public static StringBuilder j(String id, String category, String topic, String message, String prefix, String text) {
        AnalyticsLogger.logWarn(id, category, topic, message);
        return new StringBuilder(prefix).append(text);
    }
}
