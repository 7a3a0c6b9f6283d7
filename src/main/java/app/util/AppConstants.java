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
    // HTML names and http-equiv values ignore case: "Content-Type" matches "content-type".
    public static int indexOfAttribute(String text, String part) { return indexOf(null == text ? null : text.toLowerCase(Locale.ENGLISH), part); }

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

    // ---- HTTP fetch group (feeds) ----

    /**
     * GET of one page. The value is a CursorRow whose source is the decoded body (a
     * StringBuilder) and whose KEY_10 is the charset the body was read with; it stays unset when
     * the charset was guessed from the bytes. enabled only for a 2xx response. headers go to
     * WebResourceHelper.fetchResource as they are.
     */
    public static app.channel3.Result<app.pool.CursorRow> fetch(okhttp3.OkHttpClient client, String url, HashMap headers) {
        final app.channel3.Result<app.pool.CursorRow> result = new app.channel3.Result<>(null, false);
        final app.channel3.Result<Object[]> connection = web.resource.WebResourceHelper.fetchResource(client, null, url, headers);
        final Object[] response = connection.value;
        try {
            if (true != connection.enabled || 5 != connection.errorCode) {
                return result;
            }
            final java.io.InputStream[] body = new java.io.InputStream[] { (java.io.InputStream) response[3] };
            final String charset = detectCharset((okhttp3.Headers) response[2], body);
            final StringBuilder text = isEmptyText(charset)
                    ? new StringBuilder(app.io.IoUtils.decodeText(body[0], null))
                    : app.io.IoUtils.readText(body[0], charset);
            final app.pool.CursorRow<StringBuilder> row = new app.pool.CursorRow<>(text);
            if (false == isEmptyText(charset)) {
                row.put(app.pool.CursorRow.KEY_10, charset);
            }
            result.value = row;
            result.enabled = true;
        } catch (java.io.IOException e) {
            final String description = app.analytics.AnalyticsLogger.describeException(e);
            final String message = "failed to read " + url;
            app.analytics.AnalyticsLogger.logError("feedsFetchReadFailure", "WebResource", description, message);
            Log.e("app.util.AppConstants", "error:" + message);
            Log.e("app.util.AppConstants", "error:" + stackTraceOf(e));
        } finally {
            if (null != response) {
                web.resource.WebResourceHelper.releaseResources(response);
            }
        }
        return result;
    }

    public static app.channel3.Result<app.pool.CursorRow> fetchStream(okhttp3.OkHttpClient client, String url, HashMap headers) { return fetch(client, url, headers); }
    public static app.channel3.Result<app.pool.CursorRow> fetchPage(okhttp3.OkHttpClient client, String url, HashMap headers) { return fetch(client, url, headers); }
    public static app.channel3.Result<app.pool.CursorRow> loadUrl(okhttp3.OkHttpClient client, String url, HashMap headers) { return fetch(client, url, headers); }

    private static boolean isEmptyText(String text) {
        return null == text || 0 == text.length();
    }

    /**
     * Charset of a decoded body: a byte order mark (skipped), else the Content-Type header, else
     * an XML declaration, else an HTML content-type meta tag; null when none names one. body[0]
     * is replaced by a stream that supports mark/reset.
     */
    private static String detectCharset(okhttp3.Headers headers, java.io.InputStream[] body) throws java.io.IOException {
        if (false == body[0].markSupported()) {
            body[0] = new java.io.BufferedInputStream(body[0]);
        }
        final String[] types = web.resource.WebResourceHelper.parseContentType(null == headers ? null : headers.get("Content-Type"), "", null);
        String charset = app.io.IoUtils.detectBomEncoding(body[0]);
        if (isEmptyText(charset)) {
            charset = types[2];
        }
        if (isEmptyText(charset)) {
            charset = app.io.IoUtils.detectXmlEncoding(body[0]);
        }
        if (isEmptyText(charset) && matchesAny(types[1], "html")) {
            charset = app.io.IoUtils.detectHtmlCharset(body[0]);
        }
        return charset;
    }

    /**
     * The channels of a feed URL. A URL whose host and fragment ("#parse" when it has none) form a
     * key of ParserRegistry.parsersByKey goes to that site parser, with the URL minus its fragment
     * and the start of today as the oldest date to keep. Any other URL is fetched and parsed as
     * RSS, RDF, Atom or OPML; a channel without a feed URL gets the URL the feed was read from.
     */
    public static app.channel3.Result<java.util.List<app.channel3.ChannelObj>> fetchChannels(okhttp3.OkHttpClient client, String feedUrl, HashMap headers) {
        final app.channel3.Result<java.util.List<app.channel3.ChannelObj>> result =
                new app.channel3.Result<java.util.List<app.channel3.ChannelObj>>(new java.util.ArrayList<app.channel3.ChannelObj>(0), false);
        String key = null;
        String url = feedUrl;
        try {
            final URL u = new URL(feedUrl);
            key = u.getHost() + "#" + (isEmptyText(u.getRef()) ? "parse" : u.getRef());
            if (null != u.getRef()) {
                url = feedUrl.substring(0, feedUrl.indexOf('#'));
            }
        } catch (MalformedURLException e) {
            result.message = e.getMessage();
            return result;
        }

        final Class<?> parserClass = app.news.ParserRegistry.parsersByKey.get(key);
        if (null != parserClass) {
            final app.news.ParserRegistry.PageParser parser;
            try {
                parser = (app.news.ParserRegistry.PageParser) parserClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                final String description = app.analytics.AnalyticsLogger.describeException(e);
                app.analytics.AnalyticsLogger.logError("feedsParserInstance", "Sync", description, parserClass.getName());
                Log.e("app.util.AppConstants", "error:" + description + " by " + parserClass.getName());
                return result;
            }
            final java.util.Calendar today = java.util.Calendar.getInstance();
            today.set(java.util.Calendar.HOUR_OF_DAY, 0);
            today.set(java.util.Calendar.MINUTE, 0);
            today.set(java.util.Calendar.SECOND, 0);
            today.set(java.util.Calendar.MILLISECOND, 0);
            return parser.parse(client, url, headers, today);
        }

        final app.channel3.Result<Object[]> connection = web.resource.WebResourceHelper.fetchResource(client, null, url, headers);
        final Object[] response = connection.value;
        try {
            if (true != connection.enabled || 5 != connection.errorCode) {
                return result;
            }
            final java.io.InputStream[] body = new java.io.InputStream[] { (java.io.InputStream) response[3] };
            final String charset = detectCharset((okhttp3.Headers) response[2], body);
            final String text = isEmptyText(charset)
                    ? app.io.IoUtils.decodeText(body[0], "UTF-8")
                    : app.io.IoUtils.readText(body[0], charset).toString();
            // the URL reached by the latest redirect, "" without redirects
            final String sourceUrl = isEmptyText((String) response[4]) ? url : (String) response[4];
            final app.channel3.Result<java.util.List<app.channel3.ChannelObj>> parsed =
                    app.analytics.FeedParser.parseFeed(sourceUrl, new org.xml.sax.InputSource(new java.io.StringReader(text)));
            if (null != parsed.value) {
                for (app.channel3.ChannelObj channel : parsed.value) {
                    if (isEmptyText(channel.subtitle)) {
                        channel.subtitle = sourceUrl;
                    }
                }
            }
            return parsed;
        } catch (java.io.IOException e) {
            final String description = app.analytics.AnalyticsLogger.describeException(e);
            final String message = "failed to read " + url;
            app.analytics.AnalyticsLogger.logError("feedsFetchChannelsRead", "WebResource", description, message);
            Log.e("app.util.AppConstants", "error:" + message);
            Log.e("app.util.AppConstants", "error:" + stackTraceOf(e));
            result.message = description;
            return result;
        } finally {
            if (null != response) {
                web.resource.WebResourceHelper.releaseResources(response);
            }
        }
    }

    // The link resolved against the feed's URL; the link itself without a base or when malformed.
    public static String resolveUrl(URL baseUrl, String url) {
        if (null == baseUrl) {
            return url;
        }
        try {
            return new URL(baseUrl, url).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    // "" keeps the old value: the new one is empty or the same; otherwise the new value.
    public static String resolveVariation(String oldValue, String newValue) {
        if (isEmptyText(newValue) || newValue.equals(oldValue)) {
            return "";
        }
        return newValue;
    }

    /**
     * Date of the item already stored under this link, or null when there is none. The client and
     * headers are not used: the date comes from the database.
     */
    public static java.util.Date findStoredDate(okhttp3.OkHttpClient client, String link, HashMap headers) {
        if (isEmptyText(link)) {
            return null;
        }
        final android.database.sqlite.SQLiteDatabase db = app.db.DatabaseHelper.getInstance().getReadableDatabase();
        try (android.database.Cursor cursor = db.rawQuery("SELECT t0030_c0080 FROM t0030 WHERE t0030_c0070 = ? LIMIT 1", new String[] { link })) {
            if (cursor.moveToFirst() && false == cursor.isNull(0)) {
                return new java.util.Date(cursor.getLong(0));
            }
        }
        return null;
    }

    /**
     * Publish date that an article page declares (meta article:published_time or
     * itemprop=datePublished, else the first time[datetime]), or null.
     */
    public static java.util.Date loadPublishDate(okhttp3.OkHttpClient client, String url, HashMap headers) {
        final app.channel3.Result<app.pool.CursorRow> page = fetch(client, url, headers);
        if (true != page.enabled) {
            return null;
        }
        final org.jsoup.nodes.Document document = org.jsoup.Jsoup.parse(String.valueOf(page.value.source), url);
        String value = document.select("meta[property=article:published_time], meta[itemprop=datePublished]").attr("content");
        if (isEmptyText(value)) {
            value = document.select("time[datetime]").attr("datetime");
        }
        if (isEmptyText(value)) {
            return null;
        }
        for (String pattern : new String[] { "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
            try {
                return new java.text.SimpleDateFormat(pattern, Locale.ENGLISH).parse(value.trim());
            } catch (java.text.ParseException e) {
                // tries the next pattern
            }
        }
        return null;
    }
}
