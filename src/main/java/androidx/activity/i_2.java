package androidx.activity;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Collection;

import app.analytics.AnalyticsLogger;
import app.util.AppConstants;
import app.util.StringUtils;

/**
 * Outlined string and logging helpers that the code calls by these short names (no AndroidX API).
 */
public final class i_2 {

    private i_2() {}

    // (a - b) * t + d
    public static float c(float a, float b, float t, float d) {
        return (a - b) * t + d;
    }

    public static String f(String a, Object b, String c) {
        return a + b + c;
    }

    public static String g(String a, Object b) {
        return a + b;
    }

    public static String h(String a, Object b, String c) {
        return a + b + c;
    }

    // Reports the error, then returns the text for the log line.
    public static String i(String id, String category, String topic, String message, String prefix, String text, String suffix) {
        AnalyticsLogger.logError(id, category, topic, message);
        return prefix + text + suffix;
    }

    public static String j(StringBuilder builder, Object value, String suffix) {
        return StringUtils.concat(builder, value, suffix);
    }

    // "parse <text> with <pattern><detail><url>"
    public static String k(SimpleDateFormat format, StringBuilder builder, String detail, String url) {
        return builder.append(format.toPattern()).append(detail).append(url).toString();
    }

    public static StringBuilder m(String a, Object b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder n(String a, Object b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    // Logs the builder's text followed by the stack trace.
    public static void p(Throwable throwable, StringBuilder builder, String tag) {
        Log.e(tag, builder.append(AppConstants.stackTraceOf(throwable)).toString());
    }

    public static void s(Collection<String> collection, String a, String b, String c, String d) {
        collection.add(a);
        collection.add(b);
        collection.add(c);
        collection.add(d);
    }

    public static String t(String a, String b, String c) {
        return a + b + c;
    }

    // Reports the warning, then returns the text for the log line.
    public static String u(String id, String category, String topic, String message, String prefix, String text, String suffix) {
        AnalyticsLogger.logWarn(id, category, topic, message);
        return prefix + text + suffix;
    }
}
