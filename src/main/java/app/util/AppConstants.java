package app.util;

import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import org.jsoup.parser.Parser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared constants and small text helpers. Loading this class initializes the shared maps that
 * the log statements read first.
 */
public final class AppConstants {

    private AppConstants() {}

    // Shared maps read before log statements, so this class is loaded first.
    public static final HashMap SHARED_MAP = new HashMap();
    public static final HashMap sharedMap = SHARED_MAP;
    public static final HashMap LOG_CONFIG = new HashMap();
    public static final HashMap logConfig = LOG_CONFIG;
    public static final HashMap LOG_TAGS = new HashMap();
    public static final HashMap REGISTRY = new HashMap();
    public static final HashMap registry = REGISTRY;
    public static final HashMap TAG_MAP = new HashMap();
    public static final HashMap defaultMap = new HashMap();
    public static final HashMap messageMap = new HashMap();
    public static final HashMap LOG_SETTINGS = new HashMap();
    public static final HashMap logSettings = LOG_SETTINGS;
    public static final HashMap LOG_LEVELS = new HashMap();
    public static final HashMap logLevels = LOG_LEVELS;
    public static final HashMap STATUS_NAMES = new HashMap();
    public static final HashMap NAME_MAP = new HashMap();
    public static final HashMap LOG_MAP = new HashMap();
    public static final HashMap cache = new HashMap();
    public static final HashMap logExtras = new HashMap();
    public static final HashMap printTags = new HashMap();

    // Set by the caller that checks a mime type for pdf.
    public static Pattern pdfPattern;

    // Stack trace text of a throwable, for the second line of an error log.
    public static String stackTraceOf(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static String getStackTraceString(Throwable throwable) { return stackTraceOf(throwable); }
    public static String stackTraceString(Throwable throwable) { return stackTraceOf(throwable); }
    public static String getStackTrace(Throwable throwable) { return stackTraceOf(throwable); }
    public static String formatThrowable(Throwable throwable) { return stackTraceOf(throwable); }
    public static String toStackString(Throwable throwable) { return stackTraceOf(throwable); }
    public static String exceptionDetails(Throwable throwable) { return stackTraceOf(throwable); }
    public static String describeThrowable(Throwable throwable) { return stackTraceOf(throwable); }
    public static String throwableToString(Throwable throwable) { return stackTraceOf(throwable); }
    public static String stackTraceToString(Throwable throwable) { return stackTraceOf(throwable); }
    public static String formatStackTrace(Throwable throwable) { return stackTraceOf(throwable); }
    public static String describeError(Throwable throwable) { return stackTraceOf(throwable); }

    public static String describe(Throwable throwable) { return stackTraceOf(throwable); }

    // Null-safe text of an object for log messages.
    public static String describe(Object value) { return String.valueOf(value); }
    public static String describeChannel(Object channel) { return String.valueOf(channel); }
    public static String describeItem(Object item) { return String.valueOf(item); }
    public static String describeList(Object list) { return String.valueOf(list); }
    public static String toLogString(Object value) { return String.valueOf(value); }
    public static String describePath(File file) { return null == file ? "null" : file.getAbsolutePath(); }

    // True when the text contains any of the parts.
    public static boolean matchesAny(String text, String... parts) {
        if (null == text) return false;
        for (String part : parts) {
            if (text.contains(part)) return true;
        }
        return false;
    }

    public static boolean containsAny(String text, String... parts) { return matchesAny(text, parts); }

    // True when a path segment of the URL text is one of the names.
    public static boolean containsPathSegment(String url, String... names) {
        if (null == url) return false;
        for (String segment : url.split("[/?#]")) {
            for (String name : names) {
                if (name.equals(segment)) return true;
            }
        }
        return false;
    }

    public static boolean startsWith(String text, String prefix) {
        return null != text && text.startsWith(prefix);
    }

    public static boolean startsWithAny(String text, String... prefixes) {
        for (String prefix : prefixes) {
            if (startsWith(text, prefix)) return true;
        }
        return false;
    }

    public static boolean endsWith(String text, String suffix) {
        return null != text && text.endsWith(suffix);
    }

    // Start of the first match of the regular expression, or -1.
    public static int indexOfPattern(String text, String regex) {
        if (null == text) return -1;
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.start() : -1;
    }

    public static int indexOfRegex(String text, String regex) { return indexOfPattern(text, regex); }
    public static int matchIndex(String text, String regex) { return indexOfPattern(text, regex); }
    public static int findPattern(String text, String regex) { return indexOfPattern(text, regex); }

    public static int indexOf(String text, String part) {
        return null == text ? -1 : text.indexOf(part);
    }

    public static int findIndex(String text, String part) { return indexOf(text, part); }
    public static int indexOfAttribute(String text, String part) { return indexOf(text, part); }

    // The URL resolved against the base URL; the URL itself when either is malformed.
    public static String resolveUrl(String url, String baseUrl) {
        try {
            return new URL(new URL(baseUrl), url).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    public static String normalizeUrl(String url) {
        return null == url ? null : url.trim().replace(" ", "%20");
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String unescapeHtml(String html) {
        return Parser.unescapeEntities(html, false);
    }

    public static String decodeHtml(String html) { return unescapeHtml(html); }

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    public static boolean isBlankUrl(String url) {
        return "about:blank".equals(url);
    }

    public static String getDomain(String url) {
        try {
            String host = new URI(url).getHost();
            return null == host ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }

    // Lower-case file extension of a URL or path, without the dot; "" when there is none.
    public static String extensionOf(String url) {
        if (null == url) return "";
        String path = url.replaceAll("[?#].*$", "");
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot <= slash ? "" : path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    public static String getFileExtension(String url) { return extensionOf(url); }

    public static String getMimeType(String url) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(url));
    }

    public static boolean isImageType(String mimeType) { return startsWith(mimeType, "image/"); }
    public static boolean isVideoType(String mimeType) { return startsWith(mimeType, "video/"); }

    public static boolean isImageUrl(String url) { return isImageType(getMimeType(url)); }
    public static boolean isAudioUrl(String url) { return startsWith(getMimeType(url), "audio/"); }
    public static boolean isVideoUrl(String url) { return isVideoType(getMimeType(url)); }
    public static boolean isAudioPath(String path) { return isAudioUrl(path); }
    public static boolean isVideoPath(String path) { return isVideoUrl(path); }
}
