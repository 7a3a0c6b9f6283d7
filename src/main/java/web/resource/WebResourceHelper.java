/*
 * Fetches web resources over one shared OkHttp client and shapes what the on-disk HTTP cache
 * keeps. fetchResource builds a request from an options map and runs it. For a 2xx reply,
 * decodeResponseBody fills a five-slot array: the response, the status, headers, a decoded body
 * stream and the redirect source URL. Callers later close that array with releaseResources or
 * drain it through cacheResponseBody. The client built by getClient and buildHttpClient shares the
 * static diskCache, a WebView-backed cookie jar and CacheResponseInterceptor, which rewrites
 * Content-Type, Date, Expires and Cache-Control so that cacheable responses stay stored for at
 * least a week. The lookup tables and the two date formatters are built once in the static
 * initializer, and the formatters are locked around each use because SimpleDateFormat is not
 * thread-safe.
 */
package web.resource;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import androidx.activity.i_2;

import com.daldebex.mobile.android.beeReader.BeeReader;
import com.daldebex.mobile.android.beeReader.AppHelper;

import app.analytics.AnalyticsLogger;
import okio.ByteString;
import okhttp3.internal.connection.RealCall;
import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.channel3.Result;
import app.util.AppConstants;
import app.io.IoUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import app.prefs.PreferenceStore;
import com.google.android.gms.security.ProviderInstaller;
import app.tls.CompositeTrustManager;
import tls.TlsPolicy;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.brotli.dec.BrotliInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.IllegalCharsetNameException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * merge operations related to the management of webcache
 */
public final class WebResourceHelper
{
    // member variables
    //
    public static final String acceptLanguage;
    /**
     * Full class name; the nested classes append their simple names to it, so their log lines can
     * be told apart.
     */
    public static final String logTag;
    /**
     * Registrable domains compared with the last two labels of a request host in
     * CacheResponseInterceptor; a match only silences the warning logged when a response's content
     * type cannot be resolved.
     */
    public static final ArrayList adHosts;
    /**
     * Maps a lower-case file extension to a three-element array: [0] is written as the
     * Content-Type header value, [1] is the bare type passed to isStreamingMimeType, [2] is a
     * charset, empty in every entry built here. Callers copy an entry before changing it, so the
     * shared table stays intact.
     */
    public static final TreeMap mimeTypes;
    /**
     * gmtDateFormat reads and writes dates ending in a literal GMT and gets the GMT zone at the
     * end of the static block; rfc822DateFormat reads a numeric zone offset such as +0900, so it
     * needs no zone of its own.
     */
    public static final SimpleDateFormat rfc822DateFormat, gmtDateFormat;
    /**
     * Shared by every client from buildHttpClient and by both eviction methods; it is null when
     * the cache folder could not be created, and the eviction methods then return at once.
     */
    public static Cache diskCache;
    /**
     * Built lazily by getClient; stays null until the first successful build.
     */
    public static OkHttpClient httpClient;

    /**
     * Runs once, on the first use of the class; because it creates the disk cache, that first use
     * also touches storage and preferences.
     */
    static
    {
        // The header is built from the default locale: a device set to fr-FR gives
        // "fr-FR,en-US;q=0.5,en;q=0.3", while en-US gives "en-US,en;q=0.3" so the same tag is not
        // listed twice.
        final Locale locale = Locale.getDefault();
        String lang = locale.getLanguage() + "-" + locale.getCountry();
        String l;
        if (true != lang.equals("en-US"))
            l = lang + ",en-US;q=0.5";
        else
            l = lang;
        acceptLanguage = l + ",en;q=0.3";

        logTag = WebResourceHelper.class.getName();

        adHosts = new ArrayList();
        mimeTypes = new TreeMap();

        rfc822DateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        gmtDateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);

        // Uses the application instance's cache directory; when the http folder cannot be made,
        // createDiskCache returns null and clients are then built without a usable cache.
        diskCache = WebResourceHelper.createDiskCache(BeeReader.instance.getCacheDir());
        httpClient = null;

        i_2.s(adHosts, "1rx.io", "2mdn.net", "33across.co", "a-mo.net");
        i_2.s(adHosts, "ad.gt", "ad-m.asia", "adadvisor.net", "adbutler.com");
        i_2.s(adHosts, "adcolt.com", "addthis.com", "adform.net", "adglare.com");
        i_2.s(adHosts, "adition.com", "admedo.com", "adotmob.com", "adroll.com");
        i_2.s(adHosts, "ads.yahoo.com", "adsafeprotected.com", "adservice.google.com", "adsfactor.net");
        i_2.s(adHosts, "adsrvr.org", "ads-twitter.com", "adsymptotic.com", "adtech.com");
        i_2.s(adHosts, "adtechjp.com", "adtechus.com", "adtelligent.com", "advertising.com");
        i_2.s(adHosts, "adzerk.com", "agkn.com", "amazon-adsystem.com", "amgdgt.com");
        i_2.s(adHosts, "analytics.yahoo.com", "aniview.com", "aralego.com", "atlassolutions.com");
        i_2.s(adHosts, "audience73.com", "ayads.co", "bidr.io", "bidtheatre.com");
        i_2.s(adHosts, "bing.com", "blismedia.com", "bluekai.com", "brightspotcdn.com");
        i_2.s(adHosts, "brealtime.com", "broadstreetads.com", "casalemedia.com", "clickagy.com");
        i_2.s(adHosts, "connatix.com", "connexity.net", "content-ad.net", "contentinsights.com");
        i_2.s(adHosts, "criteo.com", "dchsoft.com", "deepintent.com", "demdex.net");
        i_2.s(adHosts, "dmxleo.com", "dotomi.com", "doubleclick.net", "doublemax.net");
        i_2.s(adHosts, "doubleverify.com", "epom.com", "eyeota.com", "eyeviewads.com");
        i_2.s(adHosts, "gannett-cdn.com", "googleservices.com", "googlesyndication.com", "googletagservices.com");
        i_2.s(adHosts, "impact-ad.jp", "jwpltx.com", "krxd.net", "ladsp.com");
        i_2.s(adHosts, "ladsp.jp", "liadm.com", "lijit.com", "logly.co.jp");
        i_2.s(adHosts, "loopme.me", "mfadsrvr.com", "moatads.com", "otm-r.com");
        i_2.s(adHosts, "outbrain.com", "pippio.com", "pubmatic.com", "quantserve.com");
        i_2.s(adHosts, "rubiconproject.com", "scorecardresearch.com", "serving-sys.com", "sharethrough.com");
        i_2.s(adHosts, "simpli.fi", "sitescout.com", "smaato.net", "smadex.com");
        i_2.s(adHosts, "stickyadstv.com", "streamrail.com", "taboola.com", "tapad.com");
        i_2.s(adHosts, "technoratimedia.com", "tenmax.io", "truoptik.com", "trvdp.com");
        i_2.s(adHosts, "turn.com", "viglink.com", "w55c.net", "ybp.yahoo.com");
        adHosts.add("yieldmo.com");
        adHosts.add("zedo.com");

        // The empty key is the fallback sniffContentType returns when no signature matches, giving
        // three empty strings.
        mimeTypes.put("", new String[] { "", "", "" });
        // Server-side script extensions are mapped to a concrete type here so that responses whose
        // URL ends in them can still be given a Content-Type and cached.
        mimeTypes.put("ashx", new String[] { "application/xml", "application/xml", "" });
        mimeTypes.put("asp", new String[] { "text/html", "text/html", "" });
        mimeTypes.put("aspx", new String[] { "application/xml", "application/xml", "" });
        mimeTypes.put("bmp", new String[] { "image/bmp", "image/bmp", "" });
        mimeTypes.put("cgi", new String[] { "text/html", "text/html", "" });
        mimeTypes.put("css", new String[] { "text/css", "text/css", "" });
        mimeTypes.put("cur", new String[]{  "image/x-icon", "image/x-icon", "" });
        mimeTypes.put("gif", new String[] { "image/gif", "image/gif", "" });
        mimeTypes.put("htm", new String[] { "text/html", "text/html", "" });
        mimeTypes.put("html", new String[] { "text/html", "text/html", "" });
        mimeTypes.put("ico", new String[] { "image/x-icon", "image/x-icon", "" });
        mimeTypes.put("jfif", new String[] { "image/pjpeg", "image/pjpeg", "" });
        mimeTypes.put("jpeg", new String[] { "image/jpg", "image/jpg", "" });
        mimeTypes.put("jpg", new String[] { "image/jpg", "image/jpg", "" });
        mimeTypes.put("js", new String[] { "application/javascript", "application/javascript", "" });
        mimeTypes.put("json", new String[] { "application/json", "application/json", "" });
        mimeTypes.put("m3u", new String[] { "audio/x-mpegurl", "audio/x-mpegurl", "" });
        mimeTypes.put("m3u8", new String[] { "audio/x-mpegurl", "audio/x-mpegurl", "" });
        mimeTypes.put("m4a", new String[] { "audio/m4a", "audio/m4a", "" });
        mimeTypes.put("m4b", new String[] { "audio/m4b", "audio/m4b", "" });
        mimeTypes.put("m4v", new String[] { "video/x-m4v", "video/x-m4v", "" });
        mimeTypes.put("mp3", new String[] { "audio/mp3", "audio/mp3", "" });
        mimeTypes.put("mp4", new String[] { "video/mp4", "video/mp4", "" });
        mimeTypes.put("php", new String[] { "application/php", "application/php", "" });
        mimeTypes.put("png", new String[] { "image/png", "image/png", "" });
        mimeTypes.put("rss", new String[] { "application/rss+xml", "application/rss+xml", "" });
        mimeTypes.put("rss2", new String[] { "application/rss+xml", "application/rss+xml", "" });
        mimeTypes.put("svg", new String[] { "image/svg+xml", "image/svg+xml", "" });
        mimeTypes.put("text", new String[] { "text/plain", "text/plain", "" });
        mimeTypes.put("ttf", new String[] { "font/ttf", "font/ttf", "" });
        mimeTypes.put("txt", new String[] { "text/plain", "text/plain", "" });
        mimeTypes.put("vtt", new String[] { "text/vtt", "text/vtt", "" });
        mimeTypes.put("webp", new String[] { "image/webp", "image/webp", "" });
        mimeTypes.put("woff", new String[] { "application/font-woff", "application/font-woff", "" });
        mimeTypes.put("woff2", new String[] { "application/font-woff2", "application/font-woff2", "" });
        mimeTypes.put("xml", new String[] { "application/xml", "application/xml", "" });

        // Set last in the block; no static method can run before class initialization ends, so the
        // formatter never writes a local-time value under the GMT label.
        WebResourceHelper.gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }



    // public operations
    //
    public static synchronized OkHttpClient getClient(Context context)
    {
        // Synchronized on the class, so two threads calling at once build only one client; if
        // buildHttpClient throws, the field stays null and the next call tries again.
        if (null == WebResourceHelper.httpClient)
            WebResourceHelper.httpClient =  WebResourceHelper.buildHttpClient(context);

        return WebResourceHelper.httpClient;
    }

    /**
     * Reads the stream as text in the given charset, drops empty lines and joins the rest with a
     * carriage return: "a\n\nb\n" gives "a\rb". enabled becomes true only when the end of the
     * stream is reached; on any failure the builder is emptied and enabled stays false. The stream
     * is always closed, so callers must not read from it afterwards.
     */
    public static Result<StringBuilder> readStringFromStream(InputStream is, String charset)
    {
        final String logTag = WebResourceHelper.logTag;
        final StringBuilder sb = new StringBuilder();
        final Result<StringBuilder> result = new Result<>(sb, false);

        try
        {
            // An unknown charset name surfaces here as UnsupportedEncodingException or
            // IllegalCharsetNameException, both handled by the first catch.
            final BufferedReader br = new BufferedReader(new InputStreamReader(is, charset));
            String line = null;
            int index = 0;
            while (null != (line = br.readLine()))
            {
                if (line.length() <= 0)
                    continue ;

                // index counts only the lines kept, so the separator goes before every kept line
                // except the first, and a leading empty line adds no separator.
                if (index++ != 0)
                    sb.append("\r");
                sb.append(line);
            }
            result.enabled = true;
        }
        catch (final UnsupportedEncodingException | IllegalCharsetNameException ex)
        {
            final String errorParam = AnalyticsLogger.describeException(ex);
            final String info = "failed to convert inputstream into string using " + charset;

            AnalyticsLogger.logError("EzDD3a2HNrXXgspvsvuLBZRj", "WebResource", errorParam, info);
            Log.e(logTag, "error:" + info + ":EzDD3a2HNrXXgspvsvuLBZRj");
            Log.e(logTag, "error:" + AppConstants.stackTraceOf(ex));
            sb.setLength(0);
        }
        catch (final InterruptedIOException ex)
        {
            // Reading cleared the thread's interrupt status; setting it again lets the caller see
            // the interruption. This catch must come before the IOException one, since
            // InterruptedIOException is a subclass of it.
            Thread.currentThread().interrupt();

            AnalyticsLogger.logError("sADSe9VsA25f4xHd3VJKvTEc", "WebResource", AnalyticsLogger.describeException(ex), "interrupted by other threads");
            Log.e(logTag, "error:interrupted by other threads:sADSe9VsA25f4xHd3VJKvTEc");
            Log.e(logTag, "error:" + AppConstants.stackTraceOf(ex));
            sb.setLength(0);
        }
        catch (final IOException ex)
        {
            final String errorParam = AnalyticsLogger.describeException(ex);
            final String info = "failed to convert inputstream into string using " + charset;

            AnalyticsLogger.logError("v4gtXzYGghWSTRWqqB2Fsgub", "WebResource", errorParam, info);
            Log.e(logTag, "error:" + info + ":v4gtXzYGghWSTRWqqB2Fsgub");
            Log.e(logTag, "error:" + AppConstants.stackTraceOf(ex));
            sb.setLength(0);
        }
        finally
        {
            try
            {
                // A failure while closing is ignored because the result has already been decided.
                is.close();
            }
            catch (final IOException ex)
            {
                ;
            }
        }

        return result;
    }

    /**
     * Returns a disabled result with an all-null array when the link is empty, not http(s), too
     * short or unparsable. Otherwise it runs the request synchronously on the calling thread.
     * enabled then means the exchange finished, and errorCode tells the outcome: 5 for a 2xx reply
     * with all five slots filled, 2 for any other status with only slot 0 (the open response) and
     * slot 1 (the code) set. In both cases the caller owns what the array holds and must close it,
     * for example with releaseResources.
     */
    public static Result<Object[]> fetchResource(OkHttpClient client, String referer, String p_sResourceLink, Map<String, String> options)
    {
        final String logTag = WebResourceHelper.logTag;
        final Object[] response = new Object[] { null, null, null, null, null };
        final Result<Object[]> result = new Result<>(response, false);
        // alKeys copies the option keys; every header handled by a branch below is removed from
        // it, so the final loop only adds the options that are left. options must not be null.
        final Set<String> keySet = options.keySet();
        final ArrayList<String> alKeys = new ArrayList(keySet);
        String info = null;

        // With no referer there is nothing useful to report, so the empty link is dropped
        // silently; with one, a warning names the page that held it.
        if (true == TextUtils.isEmpty(p_sResourceLink))
        {
            if (true == TextUtils.isEmpty(referer))
                return  result;

            info = "empty link in " + referer;
            AnalyticsLogger.logWarn("P7RcwcUVRjr9DgPPUyD9UTJJ", "WebResource", "invalidLink", info);
            Log.w(logTag, "print:" + info + ":P7RcwcUVRjr9DgPPUyD9UTJJ");
            return result;
        }

        if (true == "http".regionMatches(true, 0, p_sResourceLink, 0, "http".length()))
        {
            final int length = p_sResourceLink.length();

            if (7 == length || 8 == length)
            {
                info = "print:p_sResourceLink:" + p_sResourceLink + (true != TextUtils.isEmpty(referer) ? " (" + referer + ")" : "");
                Log.w(logTag, info);
                return result;
            }
        }
        else if (true == "data:image/".regionMatches(true, 0, p_sResourceLink, 0, "data:image/".length()))
        {
            info = "unsupported protocol:" + p_sResourceLink.substring(0, 15);
            info += true != TextUtils.isEmpty(referer) ? " (" + referer + ")" : "";
            AnalyticsLogger.logDebug("9kBsQnwEDMUXW7YbcjrZeF8M", "WebResource", "unsupported protocol", info);
            return result;
        }
        else
        {
            info = "unsupported protocol:" + p_sResourceLink;
            info += true != TextUtils.isEmpty(referer) ? " (" + referer + ")" : "";
            AnalyticsLogger.logWarn("CAx3QChsAbDdT73e2yQSC79a", "WebResource", "unsupported protocol", info);
            Log.w(logTag, "print:" + info + ":CAx3QChsAbDdT73e2yQSC79a");
            return result;
        }

        final String sResourceLink = AppConstants.normalizeUrl(p_sResourceLink);
        final Request.Builder rb = new Request.Builder();

        try
        {
            // A malformed link or one OkHttp refuses as a request URL lands in the catch below,
            // and the result stays disabled.
            rb.url(new URL(sResourceLink));
        }
        catch (IllegalArgumentException | MalformedURLException ex)
        {
            final String errorParam = AnalyticsLogger.describeException(ex);
            final StringBuilder sb = new StringBuilder();

            // For a bad host, both the normalized and the raw link are logged, the raw one in
            // parentheses, to show what normalization changed; other errors log the referer
            // instead.
            if (true == errorParam.startsWith("Invalid URL host"))
            {
                sb.append(errorParam);
                sb.append(":");
                sb.append(sResourceLink);
                sb.append("(");
                sb.append(p_sResourceLink);
                sb.append(")");
            }
            else
            {
                sb.append(errorParam);
                sb.append(":");
                sb.append(sResourceLink);
                sb.append(true != TextUtils.isEmpty(referer) ? " (" + referer + ")" : "");
            }

            info = sb.toString();
            AnalyticsLogger.logError("mRc475dmvTNfRJWb3aLmzaGU", "WebResource", "getSmartConnection", info);
            Log.e(logTag, "error:" + info + ":mRc475dmvTNfRJWb3aLmzaGU");
            Log.e(logTag, "error:" + AppConstants.stackTraceOf(ex));
            return result;
        }

        String requestKey = "Accept";
        String value = null;

        value = options.get(requestKey);
        if (null == value)
            rb.header(requestKey, "*/*");
        else
        {
            if (value.trim().length() == 0)
                rb.header(requestKey, "*/*");
            else
                rb.header(requestKey, value);
            alKeys.remove(requestKey);
        }

        // Because Accept-Encoding is always set explicitly, OkHttp does not decompress the body
        // itself, and decodeResponseBody has to handle gzip, deflate and br.
        requestKey = "Accept-Encoding";
        value = options.get(requestKey);
        if (null == value)
            rb.header(requestKey, "gzip,deflate,br");
        else
        {
            if (value.trim().length() == 0)
                rb.header(requestKey, "gzip,deflate,br");
            else
                rb.header(requestKey, value);
            alKeys.remove(requestKey);
        }

        // The default is the locale-based list built in the static block.
        requestKey = "Accept-Language";
        value = options.get(requestKey);
        if (null == value)
            rb.header(requestKey, WebResourceHelper.acceptLanguage);
        else
        {
            if (value.trim().length() == 0)
                rb.header(requestKey, WebResourceHelper.acceptLanguage);
            else
                rb.header(requestKey, value);
            alKeys.remove(requestKey);
        }

        // Cache-Control has no default: a blank option is consumed but no header is sent.
        requestKey = "Cache-Control";
        if (null != (value = options.get(requestKey)))
        {
            if (value.trim().length() != 0)
                rb.header(requestKey, value);

            alKeys.remove(requestKey);
        }

        // A missing or blank Connection option falls back to keep-alive.
        requestKey = "Connection";
        value = options.get(requestKey);
        if (null == value)
            rb.header(requestKey, "keep-alive");
        else
        {
            if (value.trim().length() == 0)
                rb.header(requestKey, "keep-alive");
            else
                rb.header(requestKey, value);
            alKeys.remove(requestKey);
        }

        // "POST" is a pseudo-key holding a form body, not a header, and its presence switches the
        // method to POST. "q=a%20b&page=2" adds the fields q and page with their values passed on
        // already encoded, and a part without "=", such as "flag", gets an empty value.
        requestKey = "POST";
        if (null != (value = options.get(requestKey)))
        {
            final String[] lines = value.split("&");
            final FormBody.Builder fbb = new FormBody.Builder();

            for (final String line : lines)
            {
                final String[] params = line.split("=");
                final String key = params[0];
                final String val = 1 == params.length ? "" : params[1];

                fbb.addEncoded(key, val);
            }

            rb.method("POST", fbb.build());
            alKeys.remove(requestKey);
        }

        // The WebView default user agent is used only when the options give none and an app
        // context is held; a User-Agent option stays in alKeys and is sent by the loop below.
        if (options.get("User-Agent") == null && AppHelper.AppContextHolder.appContext != null) {
            final String userAgent = WebSettings.getDefaultUserAgent(AppHelper.AppContextHolder.appContext);
            if (!TextUtils.isEmpty(userAgent)) {
                rb.header("User-Agent", userAgent);
            }
        }

        // Each remaining option is sent as a header; header replaces any earlier value with the
        // same name rather than adding a second one.
        for (final String alKey : alKeys)
        {
            rb.header(alKey, options.get(alKey));
        }

        final Request request = rb.build();
        Response resp = null;
        try
        {
            // send the request and get the response
            //
            resp = new RealCall(client, request, false).execute();


            // A status outside 200..299 is not an exception here; it is reported through errorCode
            // 2 and slot 1.
            final int statusCode = resp.code();

            // decodeResponseBody fills slots 0 to 4; if it throws, the IOException catch below
            // closes the response.
            if (200 <= statusCode && statusCode <= 299)
            {
                WebResourceHelper.decodeResponseBody(resp, response);
                result.errorCode = 5;
            }
            else
            {
                response[0] = resp;
                response[1] = statusCode;
                result.errorCode = 2;

                final HttpUrl httpUrl = resp.request().url();
                // Each case only writes a log line; callers decide what to do from errorCode and
                // slot 1.
                switch (statusCode)
                {
                case 410: Log.w(logTag, "print:HTTP_GONE:" + httpUrl); break;
                case 206:
                    info = String.format(Locale.ENGLISH, "returned %d:%s", statusCode, httpUrl);
                    AnalyticsLogger.logWarn("8dY5DTus2SfjwFLNfzFQ5wXK", "WebResource", "statusCode", info);
                    Log.w(logTag, "print:" + info + ":8dY5DTus2SfjwFLNfzFQ5wXK");
                    break;
                case 304:
                    info = String.format(Locale.ENGLISH, "returned %d:%s", statusCode, httpUrl);
                    AnalyticsLogger.logWarn("3fPTPGgQzx2LvxfaRYxL5nmQ", "WebResource", "statusCode", info);
                    Log.w(logTag, "print:" + info + ":3fPTPGgQzx2LvxfaRYxL5nmQ");
                    break;
                case 500: Log.w(logTag, "print:HTTP_INTERNAL_ERROR:" + httpUrl); break;
                case 400: Log.w(logTag, "print:HTTP_BAD_REQUEST:" + httpUrl); break;
                case 401: Log.w(logTag, "print:HTTP_UNAUTHORIZED:" + httpUrl); break;
                case 403: Log.w(logTag, "print:HTTP_FORBIDDEN:" + httpUrl); break;
                case 404: Log.w(logTag, "print:HTTP_NOT_FOUND:" + httpUrl); break;
                case 429: Log.w(logTag, "print:HTTP_TOO_MANY_REQUESTS:" + httpUrl); break;
                case 502: Log.w(logTag, "print:HTTP_BAD_GATEWAY:" + httpUrl); break;
                case 503: Log.w(logTag, "print:HTTP_UNAVAILABLE:" + httpUrl); break;
                case 504: Log.w(logTag, "print:HTTP_GATEWAY_TIMEOUT:" + httpUrl); break;
                case 406: Log.w(logTag, "print:HTTP_NOT_ACCEPTABLE:" + httpUrl); break;
                case 405: Log.w(logTag, "print:HTTP_METHOD_ALLOWED:" + httpUrl); break;
                case 520: Log.w(logTag, "print:CLOUDFLARE_WEB_SERVER_UNKNOWN_ERROR:" + httpUrl); break;
                case 521: Log.w(logTag, "print:CLOUDFLARE_WEB_SERVER_IS_DOWN:" + httpUrl); break;

                default: info = "unhandled status code (" + statusCode + "):" + httpUrl;
                    AnalyticsLogger.logWarn("5RgSUCNeSktLYQNWRrxK93ks", "WebResource", "statusCode", info);
                    Log.w(logTag, "print:" + info + ";5RgSUCNeSktLYQNWRrxK93ks");
                    break;
                }
            }

            // Set for every completed exchange, whatever the status, so callers must check
            // errorCode before reading slots 2 to 4.
            result.enabled = true;
        }
        catch (final IOException ex)
        {
            // Socket errors, timeouts and unknown hosts are treated as ordinary connectivity
            // failures and not logged; other I/O errors are logged with the link and the referer.
            if (false == (ex instanceof SocketException || ex instanceof SocketTimeoutException
                || ex instanceof UnknownHostException))
            {
                final String errorParam = AnalyticsLogger.describeException(ex);

                info = errorParam;
                info += ":" + p_sResourceLink;
                info += true != TextUtils.isEmpty(referer) ? " (" + referer + ")" : "";
                AnalyticsLogger.logError("rgXquejktytadNVNRpXdb75M", "WebResource", errorParam, info);
                Log.e(logTag, "error:" + info + ":rgXquejktytadNVNRpXdb75M");
                Log.e(logTag, "error:" + AppConstants.stackTraceOf(ex));
            }

            // resp is non-null only when the failure came after the call returned, for example
            // when decodeResponseBody cannot open a gzip or Brotli stream; the response and any
            // stream already put in slot 3 are closed, and enabled stays false.
            if (null != resp)
            {
                resp.close();
                WebResourceHelper.releaseResources(response);
            }
        }

        return result;
    }

    public static boolean isStreamingMimeType(String mimeType)
    {
        // A type counts as streaming when it matches audio/ or video/, or ends in one of the two
        // subtypes; CacheResponseInterceptor gives such responses no long-lived cache headers.
        return AppConstants.matchesAny(mimeType, "audio/", "video/")
            || AppConstants.endsWith(mimeType, "/x-shockwave-flash")
            || AppConstants.endsWith(mimeType, "/event-stream");
    }

    /**
     * Returns three strings: [0] the raw input, [1] the lower-cased type and [2] the charset.
     * "text/html; charset=\"UTF-8\"" gives [1] "text/html" and [2] "utf-8". An empty input uses
     * strictTypeInCaseNull as the type and defCharset as the charset, while [0] keeps the empty
     * input.
     */
    public static String[] parseContentType(final String mimeTypeCharset, String strictTypeInCaseNull, final String defCharset)
    {
        String[] s0 = new String[3];
        s0[0] = mimeTypeCharset;

        String[] sa = null;
        if (true == TextUtils.isEmpty(mimeTypeCharset))
            sa = new String[] { strictTypeInCaseNull };
        else
            sa = s0[0].split("; *");

        if (2 <= sa.length)
        {
            // Only the first two parts are examined: "text/html; q=1; charset=utf-8" finds no
            // charset in the second part and falls back to defCharset.
            s0[1] = sa[0].trim().toLowerCase(Locale.ENGLISH);

            // The name and value may be split by "=" or ":" with optional spaces, so "charset:
            // utf-8" also works; quotes around the value are removed.
            final String[] i = sa[1].split("[=:] *");
            if (2 == i.length && true == AppConstants.matchesAny(i[0], "charset"))
                s0[2] = i[1].trim().replaceAll("\"", "").toLowerCase(Locale.ENGLISH);
            else
                s0[2] = defCharset;
        }
        else if (1 == sa.length)
        {
            s0[1] = sa[0].trim().toLowerCase(Locale.ENGLISH);
            s0[2] = defCharset;
        }
        else
        {
            s0[1] = strictTypeInCaseNull;
            s0[2] = defCharset;
        }

        return s0;
    }

    // detects the mime type from the magic bytes at the start of the stream
    public static String[] sniffContentType(final InputStream is) throws IOException
    {
        // The stream must support mark and reset. Each check marks, reads as many bytes as its
        // signature, then resets, so the stream is back at its start whatever the result. The
        // checks run from the longest signature down: PNG 8 bytes, GIF 6, JPEG 3, BMP 2.
        final byte[] magic_PNG = new byte[] {
            (byte)0x89, (byte)'P', (byte)'N', (byte)'G', (byte)'\r', (byte)'\n', (byte)0x1a, (byte)'\n'
        };
        // Both GIF versions are six bytes long, so one read serves both comparisons.
        final byte[][] magic_GIF = new byte[][] {
            new byte[] { (byte)'G', (byte)'I', (byte)'F', (byte)'8', (byte)'9', (byte)'a' },
            new byte[] { (byte)'G', (byte)'I', (byte)'F', (byte)'8', (byte)'7', (byte)'a' }
        };
        final byte[] magic_JPEG = new byte[] { (byte)0xff, (byte)0xd8, (byte)0xff };
        final byte[] magic_BMP = new byte[] { (byte)'B', (byte)'M' }; // image/bmp

        boolean confirmed;
        String[] types;
        final byte[] buf8 = magic_PNG; // using PNG's buffer length
        byte[] b1 = new byte[buf8.length];

        // The read limit equals the number of bytes read, which keeps the mark valid for the reset
        // that follows.
        is.mark(buf8.length);
        {
            final int read = IoUtils.readFully(is, b1.length, b1);
            // A stream shorter than the signature cannot match, and the next, shorter signature is
            // tried.
            if (b1.length > read)
                confirmed = false;
            else
                confirmed = Arrays.equals(buf8, b1);
        }
        is.reset();
        if (true == confirmed)
        {
            types = (String[])mimeTypes.get("png");
            // Returning a copy lets the caller change the array without altering the shared
            // mimeTypes entry.
            types = Arrays.copyOf(types, 3); // using only the first three elements
        }
        else
        {
            final byte[][] buf6 = magic_GIF; // using GIF's buffer length
            confirmed = false;

            {
                final int length = buf6[0].length;

                b1 = new byte[length];
                is.mark(length);
                {
                    final int read = IoUtils.readFully(is, b1.length, b1);
                    if (b1.length > read)
                        confirmed = false;
                    else
                        confirmed = Arrays.equals(buf6[0], b1) || Arrays.equals(buf6[1], b1);
                }
                is.reset();
            }
            if (true == confirmed)
            {
                types = (String[])mimeTypes.get("gif");
                types = Arrays.copyOf(types, 3);
            }
            else
            {
                final byte[] buf3 = magic_JPEG; // using JPEG's buffer length
                b1 = new byte[buf3.length];

                is.mark(buf3.length);
                {
                    final int read = IoUtils.readFully(is, b1.length, b1);
                    if (b1.length > read)
                        confirmed = false;
                    else
                        confirmed = Arrays.equals(buf3, b1);
                }
                is.reset();
                if (true == confirmed)
                {
                    types = (String[])mimeTypes.get("jpg");
                    types = Arrays.copyOf(types, 3);
                }
                else
                {
                    final byte[] buf2 = magic_BMP; // using BMP's buffer length
                    b1 = new byte[buf2.length];

                    is.mark(buf2.length);
                    {
                        final int read = IoUtils.readFully(is, b1.length, b1);
                        if (b1.length > read)
                            confirmed = false;
                        else
                            confirmed = Arrays.equals(buf2, b1);
                    }
                    is.reset();
                    if (true == confirmed)
                    {
                        types = (String[])mimeTypes.get("bmp");
                        types = Arrays.copyOf(types, 3);
                    }
                    else
                    {
                        // No signature matched, so the caller gets three empty strings rather than
                        // null.
                        types = (String[])mimeTypes.get("");
                        types = Arrays.copyOf(types, 3);
                    }
                }
            }
        }

        return types;
    }

    /**
     * Removes only the first cached URL containing the substring and then stops, so a substring
     * such as "/feed" matching several entries drops just one of them. Removal through the
     * iterator deletes that entry from the cache. A missing cache is a no-op, and I/O errors are
     * logged, not thrown.
     */
    public static void evictCacheEntries(String p_urlSubstring)
    {
        try
        {
            final Cache cache = WebResourceHelper.diskCache;
            if (null == cache)
                return ;

            for (final Iterator<String> i = cache.urls(); true == i.hasNext();)
            {
                final String url = i.next();
                if (true == url.contains(p_urlSubstring))
                {
                    i.remove();
                    break ;
                }
            }
        }
        catch (final IOException ex)
        {
            final String errorParam = AnalyticsLogger.describeException(ex);
            final String info = errorParam + ":" + p_urlSubstring;

            AnalyticsLogger.logError("aGjy7ym9Sc9yR6GWBxUwa8hE", "WebResource", errorParam, info);
            Log.e(WebResourceHelper.logTag, "error:" + info + ":aGjy7ym9Sc9yR6GWBxUwa8hE");
            Log.e(WebResourceHelper.logTag, "error:" + AppConstants.stackTraceOf(ex));
        }
    }

    // stores and loads http cookies through the WebView's CookieManager
    public static final class WebViewCookieJar implements CookieJar
    {
        /**
         * Nested under the outer class's tag so log lines show which part wrote them.
         */
        public static final String logTag = WebResourceHelper.logTag + "." + WebViewCookieJar.class.getSimpleName();
        /**
         * One shared jar, created under the class lock in buildHttpClient; every client built
         * there uses it, so all share the WebView's cookies.
         */
        public static WebViewCookieJar instance = null;
        /**
         * The WebView's process-wide cookie store; cookies set here are visible to WebViews and
         * the other way round.
         */
        public CookieManager cookieManager = null;

        public WebViewCookieJar()
        {
            // Acceptance is switched on so that the setCookie calls in saveFromResponse are kept.
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
        }

        /**
         * Rebuilds each cookie as a Set-Cookie style string for CookieManager. A cookie that is not
         * persistent writes no Expires attribute. A new formatter is made per cookie, so the shared GMT
         * formatter needs no lock here.
         */
        @Override
        public final void saveFromResponse(HttpUrl url, List<Cookie> cookies)
        {
            // Each cookie is stored under the URL of the response that set it; the Domain and Path
            // attributes written below decide where CookieManager later returns it.
            final String requestUrl = url.url().toString();

            for (final Cookie cookie : cookies)
            {
                final StringBuilder sb = new StringBuilder();
                {
                    sb.append(cookie.name());
                    sb.append("=");
                    sb.append(cookie.value());

                    final String domain = cookie.domain();
                    if (domain.length() > 0)
                        sb.append("; Domain=").append(domain);

                    final String path = cookie.path();
                    if (path.length() > 0)
                        sb.append("; Path=").append(path);

                    final long expires = cookie.expiresAt();
                    if (true == cookie.persistent())
                    {
                        final SimpleDateFormat sdf = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);

                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        sb.append("; Expires=").append(sdf.format(new Date(expires)));
                    }
                    if (true == cookie.secure())
                        sb.append("; Secure");
                    if (true == cookie.httpOnly())
                        sb.append("; HttpOnly");
                }

                // One setCookie call per cookie, each a single name=value pair with its
                // attributes.
                cookieManager.setCookie(requestUrl, sb.toString());
            }
        }

        /**
         * The jar is meant to exist once, so copies are refused with CloneNotSupportedException.
         */
        @Override
        public final Object clone() throws CloneNotSupportedException
        {
            throw new CloneNotSupportedException();
        }

        @Override
        public final List<Cookie> loadForRequest(HttpUrl url)
        {
            // With no stored cookies for the URL, an empty immutable list is returned and nothing
            // is parsed.
            List<Cookie> returnedCookies = Collections.emptyList();
            final String cookieString = cookieManager.getCookie(url.url().toString());
            if (true == TextUtils.isEmpty(cookieString))
                return returnedCookies;

        // 1. replace encoded spaces with '+' and escape non-ASCII characters as unicode escapes
        StringBuilder unicodes = new StringBuilder();
        {
            // Encoded spaces become '+' before parsing. Each character above 0x7f becomes a
            // six-character escape: the char 0xE9 is written as a backslash, 'u' and "00e9".
            // Shorter hex is zero-padded to four digits, and a char never needs more than four.
            String unicodeString = cookieString.replaceAll("%20", "+");
            for (int n = 0, length = unicodeString.length(); n < length; n++)
            {
                final char ch = unicodeString.charAt(n);
                if (ch > 0x7f)
                {
                    unicodes.append("\\u");
                    StringBuilder sb = new StringBuilder(Integer.toHexString(ch));
                    for (int i = sb.length(); i < 4; i++)
                    {
                        sb.insert(0, '0');
                    }

                    // sb always holds exactly four hex digits after the padding loop, so all four
                    // are copied.
                    for (int j = 0; j < 4; j++)
                    {
                        unicodes.append(sb.charAt(j));
                    }
                }
                else
                {
                    unicodes.append(ch);
                }
            }
        }

        // 2. substitute the Cookie string with a new one
        final String newCookieString = unicodes.toString();

        // 3. parsing Cookie data
        final String[] tokens = newCookieString.split("; ");
        // Sized to the token count, which is the most cookies the loop can add.
        final ArrayList<Cookie> cookies = new ArrayList(tokens.length);
        for (final String token : tokens)
        {
            // Empty tokens, such as one left after a trailing separator, are skipped.
            if (true == TextUtils.isEmpty(token))
                continue ;

            // Each token is parsed against the request URL, which supplies the default domain and
            // path; parse returns null for a token it rejects, which is logged and skipped while
            // the other cookies are still returned.
            final Cookie cookie = Cookie.Companion.parse(url, token);
            if (null == cookie)
            {
                final String info = "invalid cookie (" + token + "):" + url.url();
                AnalyticsLogger.logWarn("jXmmRDAKZHA2UXQq8r7kNDzL", "WebResource", "cookie", info);
                Log.w(WebViewCookieJar.logTag, "print:" + info + ":jXmmRDAKZHA2UXQq8r7kNDzL");
                continue ;
            }
            cookies.add(cookie);
        }
        returnedCookies = cookies;

        return returnedCookies;
    }
    }

    /*
     * network interceptor that rewrites the response headers (content type, date, expiry and
     * cache control) so that the responses are kept in the disk cache
     */
    public static final class CacheResponseInterceptor implements Interceptor
    {
        /**
         * Nested under the outer class's tag so interceptor log lines can be told apart.
         */
        public static final String logTag = WebResourceHelper.logTag + "." + CacheResponseInterceptor.class.getSimpleName();

        /**
         * Writes an Expires of now plus three days unless the response already has a GMT-format
         * date at least three days ahead. "0", "-1", a missing value, an unparsable value or a
         * date one day ahead are all replaced, while a date ten days ahead is kept. Other headers
         * are not touched.
         */
        public static void setDefaultExpires(final Headers headers, Response.Builder builder)
        {
            final long now = System.currentTimeMillis();

            String expires = headers.get("Expires");
            boolean b = false;

            if (true != TextUtils.isEmpty(expires) && true == "0".equals(expires))
                b = true;
            else if (true != TextUtils.isEmpty(expires) && true == "-1".equals(expires))
                b = true;
            else if (null == expires || expires.length() <= 0)
                b = true;
            else
            {
                try
                {
                    Date expiresDate = null;
                    synchronized (WebResourceHelper.gmtDateFormat)
                    {
                        expiresDate = WebResourceHelper.gmtDateFormat.parse(expires);
                    }
                    if (null == expiresDate)
                        b = true;
                    else
                    {
                        final long expiresMs = expiresDate.getTime();
                        // Three days in milliseconds is 259,200,000, which fits in an int.
                        if (now + (1000 * 60 * 60 * 24 * 3/* days */) <= expiresMs)
                            b = false;
                        else
                            b = true;
                    }
                }
                catch (ParseException ex)
                {
                    b = true;
                }
            }

            if (true == b)
            {
                final Date now_plus_3_days = new Date(now + (1000 * 60 * 60 * 24 * 3/* days */));
                // The shared formatter is locked while it formats, as for every other use in this
                // class.
                synchronized (WebResourceHelper.gmtDateFormat)
                {
                    builder.header("Expires", WebResourceHelper.gmtDateFormat.format(now_plus_3_days));
                }
            }
        }

        @Override
        public final Response intercept(Interceptor.Chain chain) throws IOException
        {
            final Response networkResponse = chain.proceed(chain.request());
            final int statusCode = networkResponse.code();

            // A 304 Not Modified reply is passed through without any rewriting.
            if (HttpURLConnection.HTTP_NOT_MODIFIED == statusCode) // 304
                return networkResponse;

            // The builder starts as a copy of the network response; each header call below
            // replaces the value with that name.
            final Response.Builder builder = new Response.Builder(networkResponse);
            final Headers headers = networkResponse.headers();
            String[] types = null;

            // The loop runs once; each break leaves as soon as the content type is settled, or
            // cannot be settled.
            do
            {
                // Only these success and redirect statuses get a content type; for any other,
                // types stays null and the no-store branch applies.
                if (HttpURLConnection.HTTP_OK == statusCode // 200
                    || HttpURLConnection.HTTP_NOT_AUTHORITATIVE == statusCode // 203
                    || HttpURLConnection.HTTP_NO_CONTENT == statusCode // 204
                    || HttpURLConnection.HTTP_PARTIAL == statusCode // 206
                    || HttpURLConnection.HTTP_MOVED_PERM == statusCode // 301
                    || HttpURLConnection.HTTP_MOVED_TEMP == statusCode // 302
                    || HttpURLConnection.HTTP_SEE_OTHER == statusCode // 303
                    || 307 == statusCode // HttpURLConnection.HTTP_TEMP_REDIRECT
                    || 308 == statusCode) // HttpURLConnection.HTTP_PERM_REDIRECT
                {
                    String contentTypeCharset = headers.get("Content-Type");

                    if (null != contentTypeCharset && contentTypeCharset.length() > 0)
                    {
                        try
                        {
                            // normalize the reported content type: lower-case and URL-decoded
                            contentTypeCharset = contentTypeCharset.toLowerCase(Locale.ENGLISH);
                            // Percent-encoded types such as "text%2Fhtml" become "text/html"; if
                            // decoding fails, the lower-cased value is kept.
                            contentTypeCharset = URLDecoder.decode(contentTypeCharset, "UTF-8");
                        }
                        catch (final UnsupportedEncodingException ex)
                        {
                            final String errorParam = AnalyticsLogger.describeException(ex);
                            String info = errorParam;

                            info += ":" + networkResponse.request().url();
                            AnalyticsLogger.logError("WndsmX2FNUNDN9Q4chXs2pPa", "WebResource", errorParam, info);
                            Log.e(CacheResponseInterceptor.logTag, "error:" + info + ":WndsmX2FNUNDN9Q4chXs2pPa");
                            Log.e(CacheResponseInterceptor.logTag, "error:" + AppConstants.stackTraceOf(ex));
                        }

                        // A value with '/' is taken as a real type and the loop leaves here, so
                        // the server's own Content-Type header is kept and types[0] holds that
                        // lower-cased value.
                        if (true == contentTypeCharset.contains("/"))
                        {
                            types = parseContentType(contentTypeCharset, "", "");
                            break ;
                        }

                        // a reported type without '/' is looked up as an extension
                        final String[] ct = contentTypeCharset.split("; *");

                        // A value without '/' is tried as an extension: "html; utf-8" finds the
                        // html entry, and the charset part makes the type "text/html;utf-8".
                        types = (String[])mimeTypes.get(ct[0]);
                        // With no charset part the table entry itself is held here, but it is only
                        // read and is copied at the end of the block.
                        if (null != types && 1 < ct.length)
                        {
                            types = Arrays.copyOf(types, 3); // using only the first three elements
                            types[2] = ct[1]; // overrides reported charset
                            types[0] = String.format(Locale.ENGLISH, "%s;%s", types[1], types[2]);
                        }
                    }
                    else
                    {
                        // No Content-Type: a Location header or an empty body decides the type
                        // before the URL extension is tried.
                        final int code = networkResponse.code();
                        final String originalLength = headers.get("Content-Length");

                        // A non-empty Location gives text/html and writes it at once; a warning
                        // follows only for the non-redirect statuses (200, 203, 204, 206) that
                        // carry one.
                        if (true != TextUtils.isEmpty(headers.get("Location")))
                        {
                            types = Arrays.copyOf((String[])mimeTypes.get("html"), 3);
                            builder.header("Content-Type", types[0]);

                            if (301 != code
                                && 302 != code
                                && 303 != code
                                && 307 != code // HttpURLConnection.HTTP_TEMP_REDIRECT
                                && 308 != code) // HttpURLConnection.HTTP_PERM_REDIRECT
                            {
                                contentTypeCharset = "redirect:contentType (" + contentTypeCharset + ")/" + code;
                                final String info = contentTypeCharset + " resolved to " + types[0] + ":" + networkResponse.request().url();
                                AnalyticsLogger.logWarn("GfvHug8FBY24Kb98BNPrp6RX", "HttpContentType", contentTypeCharset, info);
                                Log.w(CacheResponseInterceptor.logTag, "print:" + info + ":GfvHug8FBY24Kb98BNPrp6RX");
                            }
                            break ;
                        }

                        final ResponseBody body = networkResponse.body();
                        // The body counts as empty when Content-Length is "0" or the body reports
                        // length 0; an unknown length is -1, so bodies of unknown length go on to
                        // the extension lookup.
                        if (true == "0".equals(originalLength)
                            || 0L == (null == body ? 0L : body.contentLength()))
                        {
                            types = Arrays.copyOf((String[])mimeTypes.get("html"), 3);
                            builder.header("Content-Type", types[0]);

                            contentTypeCharset = "zero-length:contentType (" + contentTypeCharset + ")/" + code;
                            final String info = contentTypeCharset + " resolved to " + types[0] + ":" + networkResponse.request().url();
                            AnalyticsLogger.logWarn("wUp2be3suUApkLpHYFVeddtD", "HttpContentType", contentTypeCharset, info);
                            Log.w(CacheResponseInterceptor.logTag, "print:" + info + ":wUp2be3suUApkLpHYFVeddtD");
                            break ;
                        }
                    }

                    // Last resort: the extension of the request URL, looked up in mimeTypes.
                    if (null == types)
                    {
                        final String url = networkResponse.request().url().toString();
                        String sExtension = AppConstants.getFileExtension(url);

                        if (true != TextUtils.isEmpty(sExtension))
                            types = (String[])WebResourceHelper.mimeTypes.get(sExtension);

                        if (null == types)
                        {
                            boolean b = false;

                            try
                            {
                                final URL p_url = new URL(url);
                                // The greedy regex keeps the last two labels of the host:
                                // "a.b.example.com" becomes "example.com", while a two-label host
                                // has no third part to match and stays as it is.
                                final String p_host = p_url.getHost().replaceAll("(.+\\.)(.+\\.)(.+)", "$2$3");

                                b = WebResourceHelper.adHosts.contains(p_host);
                            }
                            catch (final MalformedURLException ex)
                            {
                                ;
                            }

                            // An unresolved type from a host in adHosts is left without a warning;
                            // either way types stays null and the response is not cached.
                            if (false == b)
                            {
                                contentTypeCharset = "contentType (" + contentTypeCharset + ")/" + networkResponse.code();
                                final String info = contentTypeCharset + " resolved to null:" + url;
                                AnalyticsLogger.logWarn("bM6AbDDzarg93D8HszvqFctA", "HttpContentType", contentTypeCharset, info);
                                Log.w(CacheResponseInterceptor.logTag, "print:" + info + ":bM6AbDDzarg93D8HszvqFctA");
                            }
                            break ;
                        }
                    }

                    // The table value replaces whatever type the server sent; the copy then keeps
                    // the shared entry safe from later changes.
                    builder.header("Content-Type", types[0]); // override safe mime-types
                    types = Arrays.copyOf(types, 3); // using only the first three elements
                }
            }
            while (false);

            // Only a resolved, non-streaming type gets the long-lived cache headers below.
            if (null != types && true != WebResourceHelper.isStreamingMimeType(types[1]))
            {
                long now = System.currentTimeMillis();
                final String date = headers.get("Date");
                boolean attach_Date = false;

                if (null == date || date.length() <= 0)
                    attach_Date = true;
                else
                {
                    try
                    {
                        Date serverDate = null;
                        synchronized (WebResourceHelper.gmtDateFormat)
                        {
                            serverDate = WebResourceHelper.gmtDateFormat.parse(date);
                        }
                        if (null == serverDate)
                            attach_Date = true;
                        else
                        {
                            final long serverTimestamp = serverDate.getTime();
                            // A Date more than three minutes old, or a missing or unparsable one,
                            // is replaced with the current time: a Date ten minutes old is
                            // rewritten, while one a minute old is kept. With Age removed below,
                            // the cached copy's age counts from its arrival.
                            if (now - (1000 * 60 * 3/* minutes */) <= serverTimestamp)
                                attach_Date = false;
                            else
                                attach_Date = true;
                        }
                    }
                    catch (ParseException ex)
                    {
                        attach_Date = true;
                    }
                }

                if (true == attach_Date)
                {
                    final Date nowDate = new Date(now);

                    synchronized (WebResourceHelper.gmtDateFormat)
                    {
                        builder.header("Date", WebResourceHelper.gmtDateFormat.format(nowDate));
                    }
                }

                // Expires is settled before Cache-Control is rebuilt, and both end up in the same
                // builder.
                setDefaultExpires(headers, builder);

                final StringBuilder sb = new StringBuilder();

                boolean appendComma = false;
                boolean hasMaxAge = false;
                boolean hasScope = false; // public or private

                // Cache-Control is rebuilt token by token: curly quotes are removed, the value is
                // lower-cased and split on commas.
                String cacheControl = headers.get("Cache-Control");
                if (null != cacheControl && cacheControl.length() > 0)
                {
                    cacheControl = cacheControl.replaceAll("\u201d", "");
                    cacheControl = cacheControl.replaceAll("\u201c", "");
                    cacheControl = cacheControl.toLowerCase(Locale.ENGLISH);
                    final String[] tokens = cacheControl.split(",[ ]*");
                    for (final String token : tokens)
                    {
                        if (true == token.startsWith("max-age"))
                        {
                            if (true == appendComma)
                                sb.append(", ");
                            else
                                appendComma = true;

                            // max-age may use "=", ":" or an encoded "=" (%3d) as its separator.
                            // "max-age=60" is raised to 604800 (one week), "max-age=1209600" is
                            // kept, and a value that cannot be parsed counts as 0 and so also
                            // becomes 604800.
                            final String[] pairs = token.split("(=|:|%3[dD]) *");
                            int maxAge = 0;

                            if (2 == pairs.length)
                            {
                                try
                                {
                                    maxAge = Integer.parseInt(pairs[1]);
                                }
                                catch (NumberFormatException ex)
                                {
                                    maxAge = 0; // 0-second = no cache
                                }
                            }
                            else
                                maxAge = 0;

                            // at least a week
                            if ((60 * 60 * 24 * 7/* a week*/) > maxAge)
                                sb.append("max-age=604800");
                            else
                            {
                                sb.append("max-age=");
                                sb.append(maxAge);
                            }

                            hasMaxAge = true;
                            continue;
                        }

                        // directives that prevent caching are dropped
                        if (true == "must-revalidate".equals(token)
                            || true == "no-cache".equals(token)
                            || true == "no-store".equals(token)
                            || true == token.startsWith("post-check")
                            || true == token.startsWith("pre-check"))
                            continue;

                        if (true == appendComma)
                            sb.append(", ");
                        else
                            appendComma = true;

                        // A scope directive is recorded so that "public" is not added a second
                        // time below.
                        if (true == "private".equals(token))
                        {
                            sb.append("private");
                            hasScope = true;
                        }
                        else if (true == "public".equals(token))
                        {
                            sb.append("public");
                            hasScope = true;
                        }
                        else
                            sb.append(token);
                    }
                }

                // Runs once and fills in what is missing. An empty result becomes "public,
                // max-age=604800". "no-cache, max-age=60" ends as "max-age=604800, public".
                // "private" alone ends as "private, max-age=604800".
                do
                {
                    if (0 == sb.length())
                        sb.append("public");
                    else
                    {
                        if (false == hasScope)
                        {
                            sb.append(", ");
                            sb.append("public");
                        }

                        if (true == hasMaxAge)
                            break ;
                    }

                    sb.append(", ");
                    sb.append("max-age").append("=").append(60 * 60 * 24 * 7/* a week*/);
                }
                while (false);

                cacheControl = new String(sb);
                builder.header("Cache-Control", cacheControl);

                if (true != TextUtils.isEmpty(headers.get("Age")))
                    builder.removeHeader("Age");
                if (true != TextUtils.isEmpty(headers.get("Pragma")))
                    builder.removeHeader("Pragma");
                if (true != TextUtils.isEmpty(headers.get("Vary")))
                    builder.removeHeader("Vary");
            }
            else
                builder.header("Cache-Control", "public, no-store, no-cache");

            return builder.build();
        }
    }

    /**
     * Closes the body stream in slot 3 first, then the response in slot 0; either may be null, so
     * arrays that were only partly filled, as for non-2xx replies, are handled. Errors while
     * closing the stream are ignored.
     */
    public static void releaseResources(Object[] response)
    {
        final InputStream is = (InputStream)response[3];

        if (null != is)
        {
            try
            {
                is.close();
            }
            catch (final IOException ex)
            {
                ;
            }
        }
        final Response resp = (Response)response[0];
        if (null != resp)
        {
            resp.close();
        }
    }

    /**
     * The builder gets the shared disk cache, the single cookie jar, redirect following, 10-second
     * timeouts, the cache-rewriting network interceptor, a TLS setup with CompositeTrustManager
     * and TlsPolicy as hostname verifier. A TLS setup failure throws RuntimeException, so no
     * client is returned.
     */
    public static OkHttpClient buildHttpClient(Context context)
    {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.cache(WebResourceHelper.diskCache);

        WebViewCookieJar cookieJar;
        // The lock makes concurrent builds share one jar instead of each creating its own.
        synchronized (WebViewCookieJar.class)
        {
            if (null == WebViewCookieJar.instance)
                WebViewCookieJar.instance = new WebViewCookieJar();
            cookieJar = WebViewCookieJar.instance;
        }
        builder.cookieJar(cookieJar);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        // Added as a network interceptor, not an application one, so its header changes reach the
        // cache and do not apply to responses served from it.
        builder.addNetworkInterceptor(new CacheResponseInterceptor());
        {
            try
            {
                // Asks ProviderInstaller to update the security provider; when that is not
                // possible, the error is logged and the client is built with the provider already
                // on the device.
                ProviderInstaller.installIfNeeded(context);
            }
            catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ex)
            {
                final String errorParam = AnalyticsLogger.describeException(ex);

                AnalyticsLogger.logError("L2nedr6LxTYJVHZKqRtnmw7u", "SystemResource", "customTrustManager", errorParam);
                Log.e(logTag, "error:" + errorParam + ":L2nedr6LxTYJVHZKqRtnmw7u");
                Log.e(logTag, "error:" + AppConstants.stackTraceOf(ex));
            }

            try
            {
                // The context uses CompositeTrustManager as its only trust manager, and the same
                // instance is handed to OkHttp with the socket factory so both agree.
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                final CompositeTrustManager compositeTrustManager = new CompositeTrustManager();
                sslContext.init(null, new TrustManager[] { compositeTrustManager }, null);
                builder.sslSocketFactory(sslContext.getSocketFactory(), compositeTrustManager);
            }
            catch (final GeneralSecurityException ex)
            {
                final String errorParam = AnalyticsLogger.describeException(ex);
                final String info = errorParam + " at ZypNTPV8KKukM9VLrxfUx7Tc";

                AnalyticsLogger.logError("ZypNTPV8KKukM9VLrxfUx7Tc", "WebResource", "customTrustManager", errorParam);
                Log.e(logTag, "error:" + errorParam + ":ZypNTPV8KKukM9VLrxfUx7Tc");
                Log.e(logTag, "error:" + AppConstants.stackTraceOf(ex));
                throw new RuntimeException(info);
            }
        }
        {
            // Host names are checked by TlsPolicy instead of the default verifier.
            final TlsPolicy tlsPolicy = new TlsPolicy();

            builder.hostnameVerifier(tlsPolicy);
        }

        // Same as calling build on the builder.
        return new OkHttpClient(builder);
    }

    /**
     * Drains the body only when the response has a network response. Bodies over 1 MiB (1,048,576
     * bytes) are logged. On a read error the first cache entry for the URL is evicted. The stream
     * and the response are always closed.
     */
    public static void cacheResponseBody(Response response, InputStream is)
    {
        try
        {
            if (response.networkResponse() != null)
            {
                // The bytes are discarded; reading to the end is what lets OkHttp's cache finish
                // the entry it writes while the body is consumed.
                final byte[] b = new byte[128];
                int read = 0;
                int totalBytes = 0;

                while (-1 != (read = is.read(b)))
                {
                    totalBytes += read;
                }

                if ((1024 * 1024/* byte(s) */) < totalBytes)
                {
                    final String info = String.format(Locale.ENGLISH, "saved %,d bytes for %s", totalBytes, response.request().url());
                    AnalyticsLogger.logDebug("XVXKFVAA67NwsahkYzAUNNnD", "WebResource", "big file cached", info);
                }
            }
        }
        catch (IOException ex)
        {
            final String errorParam = AnalyticsLogger.describeException(ex);
            final String info = errorParam + ":" + response.request().url();

            AnalyticsLogger.logError("KaxEHZdqxY9BejEpDAK7fuPs", "WebResource", errorParam, info);
            Log.e(logTag, "error:" + info + ":KaxEHZdqxY9BejEpDAK7fuPs");
            Log.e(logTag, "error:" + AppConstants.stackTraceOf(ex));
            // A failed read may leave a partial entry, so the request URL is evicted from the
            // cache.
            evictCacheEntries(response.request().url().toString());
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (final IOException ex)
            {
                ;
            }
            // Closed last, after the stream, in every case.
            response.close();
        }
    }

    /**
     * Fills r_response with [0] the response, [1] its status code, [2] headers, [3] a stream of
     * decoded body bytes and [4] the redirect source URL. Headers in slot 2 say Content-Encoding
     * identity whenever slot 3 was made from the body rather than passed through unchanged.
     * Opening a gzip or Brotli stream reads its header, so an invalid body throws IOException
     * here.
     */
    public static void decodeResponseBody(Response response, Object[] r_response) throws IOException
    {
        final String logTag = WebResourceHelper.logTag;
        final Object[] response_r = r_response;

        response_r[0] = response;
        response_r[1] = response.code();
        final String contentEncoding = response.header("Content-Encoding");
        final Request request = response.request();
        final ResponseBody body = response.body();
        final Headers headers = response.headers();
        String param = null;
        String info = null;

        // With no Content-Encoding, the body may still be gzip data, so it is checked before being
        // passed on.
        if (null == contentEncoding || 0 >= contentEncoding.length())
        {
            InputStream is = null;

            if (null == body)
                is = new ByteArrayInputStream(new byte[0]);
            else
            {
                is = body.byteStream();
                // Wrapped for mark support so the gzip check can look at the first bytes and put
                // them back.
                if (true != is.markSupported())
                    is = new BufferedInputStream(is);
            }

            if (true != IoUtils.isGzipStream(is))
            {
                response_r[2] = withIdentityEncoding(headers);
                response_r[3] = is;
            }
            else
            {
                response_r[2] = withIdentityEncoding(headers);
                response_r[3] = new GZIPInputStream(is);
            
                param = "contentEncoding()/" + response_r[1];
                info = param + " resolved to GZIP:" + request.url();
                AnalyticsLogger.logWarn("KyKaRBuq7HDgwwxrh9C5cSkm", "HttpContentEncoding", param, info);
                Log.w(logTag, "print:" + info + ":KyKaRBuq7HDgwwxrh9C5cSkm");
            }
        }
        else
        {
            // The value is matched case-insensitively and as a single token; a combined value such
            // as "gzip, br" goes to the last branch.
            final String ce = contentEncoding.toLowerCase(Locale.ENGLISH);
            if (true == "br".equals(ce))
            {
                response_r[2] = withIdentityEncoding(headers);
                if (null == body)
                    response_r[3] = new ByteArrayInputStream(new byte[] {});
                else
                    response_r[3] = new BrotliInputStream(body.byteStream());
            }
            else if (true == "gzip".equals(ce))
            {
                response_r[2] = withIdentityEncoding(headers);
                if (null == body)
                    response_r[3] = new ByteArrayInputStream(new byte[] {});
                else
                    response_r[3] = new GZIPInputStream(body.byteStream());
            }
            else if (true == "deflate".equals(ce))
            {
                InputStream is = null;

                // Headers are rewritten to identity here, as for gzip and br, because the stream
                // returned is inflated.
                response_r[2] = withIdentityEncoding(headers);
                if (null == body)
                    is = new ByteArrayInputStream(new byte[0]);
                else
                {
                    is = body.byteStream();
                    if (true != is.markSupported())
                        is = new BufferedInputStream(is);
                }

                // a zlib header selects the wrapped inflater, otherwise raw deflate is assumed
                boolean enableWrap = false;
                {
                    final byte[] header = new byte[2];
                    is.mark(header.length);
                    {
                        final int read = IoUtils.readFully(is, header.length, header);
                        // A zlib-wrapped stream starts with 0x78 followed by 0x01, 0x9c or 0xda:
                        // "78 9c" selects the wrapped Inflater, while any other start, or fewer
                        // than two bytes, is inflated as raw deflate (nowrap true).
                        if (1 < read && 120/* 0x78 */ == (byte)header[0])
                        {
                            if ((byte)1/* 0x01 */ == (byte)header[1]
                                || (byte)156/* 0x9c */ == (byte)header[1]
                                || (byte)218/* 0xda */ == (byte)header[1])
                                enableWrap = true;
                            else
                                enableWrap = false;
                        }
                        else
                            enableWrap = false;
                    }
                    is.reset();
                }

                final Inflater inflater = true == enableWrap ? new Inflater(false) : new Inflater(true);
                response_r[3] = new InflaterInputStream(is, inflater);
            }
            else if (true == "identity".equals(ce))
            {
                // identity needs no decoding, so the original headers and the plain body stream
                // are used as they are.
                response_r[2] = headers;
                if (null == body)
                    response_r[3] = new ByteArrayInputStream(new byte[] {});
                else
                    response_r[3] = body.byteStream();
            }
            else
            {
                // An unknown encoding is checked for gzip data; if there is none, the body is
                // passed on unchanged with a warning.
                InputStream is = null;

                if (null == body)
                    is = new ByteArrayInputStream(new byte[] {});
                else
                {
                    is = body.byteStream();
                    if (true != is.markSupported())
                        is = new BufferedInputStream(is);
                }

                if (true != IoUtils.isGzipStream(is))
                {
                    response_r[2] = withIdentityEncoding(headers);
                    response_r[3] = is;

                    param = "contentEncoding (" + ce + ")/" + response_r[1];
                    info = param + " resolved to IDENTITY:" + request.url();
                    AnalyticsLogger.logWarn("XNmpqgTWr9FB9UGRwkpSzMRK", "WebResource", param, info);
                    Log.w(logTag, "print:" + info + ":XNmpqgTWr9FB9UGRwkpSzMRK");
                }
                else
                {
                    response_r[2] = withIdentityEncoding(headers);
                    response_r[3] = new GZIPInputStream(is);

                    param = "contentEncoding (" + ce + ")/" + response_r[1];
                    info = param + " resolved to GZIP:" + request.url();
                    AnalyticsLogger.logWarn("hcXZu2YLd8zRS6dT7Rw72hFH", "HttpContentEncoding", param, info);
                    Log.w(logTag, "print:" + info + ":hcXZu2YLd8zRS6dT7Rw72hFH");
                }
            }
        }

        // url of the response reached by the latest redirect, empty without redirects
        String sourceUrl = null;
        {
            // Walks back through prior responses until one was a redirect. For A redirected with
            // 301 to B, the final response's prior is that 301 response, so slot 4 gets B's URL. A
            // prior that was not a redirect, such as an authentication retry, is skipped, and with
            // no redirect at all the result is "".
            for (Response current = response; ; current = current.priorResponse())
            {
                if (null == current.priorResponse())
                {
                    sourceUrl = "";
                    break ;
                }

                if (true == current.priorResponse().isRedirect())
                {
                    sourceUrl = current.request().url().toString();
                    break ;
                }
            }
        }

        // Slot 4 is always set, empty when no redirect was found.
        response_r[4] = sourceUrl;
    }

    /**
     * Builds a map from normalized header names to their values joined with ", ". A header name
     * that occurs several times maps to one joined entry, and an empty name becomes a null key.
     */
    public static HashMap headersToMap(Headers headers)
    {
        final HashMap hashMap = new HashMap();
        final StringBuilder sb = new StringBuilder();

        // Headers are visited from last to first.
        for (int i = headers.size(); i-- > 0;)
        {
            // capitalize the header name, e.g. "content-type" -> "Content-Type"
            final String name = headers.name(i);
            String key = null;
            if (true != TextUtils.isEmpty(name))
            {
                final StringBuilder capitalized = new StringBuilder();
                boolean upper = true;

                for (int n = 0, length = name.length(); n < length; n++)
                {
                    char ch = name.charAt(n);
                    if (true == upper)
                    {
                        // Only the first character and each character after '-' are raised to
                        // upper case, and other letters are lowered: "x-CUSTOM-id" becomes
                        // "X-Custom-Id". Non-letters are copied as they are.
                        if ('a' <= ch && 'z' >= ch)
                            ch = Character.toUpperCase(ch);
                        capitalized.append(ch);
                        upper = false;
                    }
                    else
                    {
                        if ('A' <= ch && 'Z' >= ch)
                            ch = Character.toLowerCase(ch);
                        else if ('-' == ch)
                            upper = true;
                        capitalized.append(ch);
                    }
                }
                key = capitalized.toString();
            }

            // values looks the name up without regard to case, so every repeat of a name gives the
            // same joined string and a later put just writes it again.
            final List<String> values = headers.values(headers.name(i));

            sb.setLength(0);
            for (int j = 0, size = values.size(), index = 0; j < size; j++)
            {
                final String v = values.get(j);

                if (index++ == 0)
                    ;
                else
                    sb.append(", ");
                sb.append(v);
            }
            hashMap.put(key, sb.toString());
        }

        return hashMap;
    }

    /**
     * Returns a new Headers with every Content-Encoding replaced by a single "identity"; the
     * Headers passed in are left unchanged.
     */
    public static Headers withIdentityEncoding(Headers headers)
    {
        final Headers.Builder builder = headers.newBuilder();

        builder.removeAll("Content-Encoding");
        builder.add("Content-Encoding", "identity");
        return builder.build();
    }

    // deletes the cache files that are no longer referenced by the cache index
    public static void evictStaleCacheEntries()
    {
        // OkHttp's cache stores each entry in files named key.0 and key.1, where the key is the
        // hex MD5 of the URL. Every key with a .0 file is collected, the keys of URLs still in the
        // cache index are removed, and the files of each key left over are deleted.
        if (null == WebResourceHelper.diskCache)
            return ;

        final File dir = WebResourceHelper.diskCache.directory();

        if (false == dir.exists() || false == dir.isDirectory())
            return ;

        final String logTag = WebResourceHelper.logTag;
        final TreeSet<String> set = new TreeSet();
        final Set<String> names = set;

        // The returned list is not used; the filter fills names as it visits each file name.
        dir.list(new FilenameFilter()
            {
                @Override
                public final boolean accept(File dir, String name)
                {
                    if (true != name.matches(".+\\.0$"))
                        return false;
                    else
                    {
                        names.add(name.replaceAll("\\.0$", ""));
                        return true;
                    }
                }
            });

        try
        {
            // Walks the URLs the cache index still knows about.
            for (Iterator<String> i = WebResourceHelper.diskCache.urls(); i.hasNext();)
            {
                final String url  = i.next();

                /**
                 * removes used files from entire-cache files
                 */
                HttpUrl httpUrl = null;
                try
                {
                    httpUrl = HttpUrl.get(url);
                }
                catch (final IllegalArgumentException ex)
                {
                    continue ;
                }
                // The MD5 hex of the URL string has to match OkHttp's own key scheme, or live
                // entries would be deleted.
                ByteString byteString = ByteString.Companion.encodeUtf8(httpUrl.toString());
                String entry = byteString.md5().hex();

                names.remove(entry);
            }
        }
        catch (final IOException ex)
        {
            final String errorParam = AnalyticsLogger.describeException(ex);
            final String info = "failed to load cache entries";

            AnalyticsLogger.logError("Mn4mf2rMzDbCkj9dX34nAsgR", "WebResource", errorParam, info);
            Log.e(logTag, "error:" + info + ":Mn4mf2rMzDbCkj9dX34nAsgR");
            Log.e(logTag, "error:" + AppConstants.stackTraceOf(ex));
            // If the index cannot be read, nothing is deleted, so live entries are never removed
            // on a partial list.
            return ;
        }

        int localCount = 0;
        // localCount counts keys; each may remove up to two files.
        for (final String name : set)
        {
            localCount++;
            IoUtils.deleteFile(new File(dir, name + ".0"));
            IoUtils.deleteFile(new File(dir, name + ".1"));
        }

        if (0 < localCount)
        {
            final String info = localCount + " files were deleted";
            AnalyticsLogger.logDebug("dvQHYJv8qvPDmzfk4TNzv3XS", "SystemResource", "delete", info);
        }
    }

    /**
     * Tries the GMT pattern first, then the numeric-offset one, each under its own formatter's
     * lock. Returns null, after logging, when neither pattern fits the input.
     */
    public static Date parseHttpDate(final String httpDate)
    {
        final String logTag = WebResourceHelper.logTag;
        Date httpDateObj = null;

        try
        {
            synchronized (WebResourceHelper.gmtDateFormat)
            {
                httpDateObj = WebResourceHelper.gmtDateFormat.parse(httpDate);
            }
        }
        catch (final ParseException ex)
        {
            try
            {
                synchronized (WebResourceHelper.rfc822DateFormat)
                {
                    httpDateObj = WebResourceHelper.rfc822DateFormat.parse(httpDate);
                }
            }
            catch (final ParseException ex2)
            {
                final String errorParam = AnalyticsLogger.describeException(ex2);
                final String info = "parse " + httpDate + " with " + WebResourceHelper.gmtDateFormat.toPattern() + "/" + WebResourceHelper.rfc822DateFormat.toPattern() + " failed";

                AnalyticsLogger.logError("dqGHAcfrVyLPqPhJj3vUAdA7", "WebResource", errorParam, info);
                Log.e(logTag, "error:" + info + ":dqGHAcfrVyLPqPhJj3vUAdA7");
                Log.e(logTag, "error:" + AppConstants.stackTraceOf(ex2));
            }
        }

        return httpDateObj;
    }

    public static Cache createDiskCache(File targetDir)
    {
        // Without a target directory, the application context's cache directory is used; the cache
        // itself lives in its "http" subfolder.
        final String path = (targetDir == null ? AppHelper.AppContextHolder.appContext.getCacheDir() : targetDir).getPath();
        final File offlineHttpFolder = new File(path, "http");
        final boolean offlineHttpFolder_success = IoUtils.makeFolder(offlineHttpFolder);
        if (false == offlineHttpFolder_success)
        {
            final String logTag = WebResourceHelper.logTag;

            Log.w(logTag, "print:offlineHttpFolder:" + offlineHttpFolder + ";failed to create folder");

            final String info = "failed to create offline http folder (" + offlineHttpFolder + ")";
            AnalyticsLogger.logWarn("yRB8aZhNmLFwh5NXFSKs79fQ", "SystemResource", "storage", info);
            Log.w(logTag, "print:" + info + ":yRB8aZhNmLFwh5NXFSKs79fQ");
            return null;
        }

        // The chosen cache root and the http folder path are written to preferences before the
        // cache is opened.
        PreferenceStore.CacheSettings.setCacheDir(path);

        // remember the folder for http caching
        PreferenceStore.setString(offlineHttpFolder.getPath(), PreferenceStore.getKeyList(ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext), PrefDefaults.PrefTable.offlineHttpFolder));

        // -1 means no size has been chosen yet; the size is worked out once from the storage and
        // saved, so later starts reuse it.
        long cacheSize = PreferenceStore.CacheSettings.getCacheSize();
        if (-1 == cacheSize)
        {
            final StatFs sfs = new StatFs(offlineHttpFolder.getPath());
            // Total bytes of the storage holding the folder, divided twice by 1024 to give MiB.
            final long systemTotalBytes = (sfs.getTotalBytes() / 1024) / 1024; // byte(s)->M

            final long C32M = 1024L * 1024 * 32;
            final long C128M = 1024L * 1024 * 128;
            final long C256M = 1024L * 1024 * 256;
            final long C512M = 1024L * 1024 * 512;
            final long C1024M = 1024L * 1024 * 1024;

            String info = String.format(Locale.ENGLISH, "SDCARD with size of %,dM", systemTotalBytes);
            AnalyticsLogger.logDebug("F6nXy5JYdnLSQYrBPW5gZpQj", "Sdcard0Storage", "SDCARD", info);

            // the cache size grows with the size of the storage
            if (2048 >= systemTotalBytes)
                cacheSize = C32M;
            else if (4096 >= systemTotalBytes)
                cacheSize = C128M;
            else if (6144 >= systemTotalBytes)
                cacheSize = C256M;
            else if (8192 >= systemTotalBytes)
                cacheSize = C512M;
            else
                cacheSize = C1024M;

            PreferenceStore.CacheSettings.setCacheSize(cacheSize); // persistent storage
            info = String.format(Locale.ENGLISH, "SDCARD is reserved %,dM for cache", cacheSize / (1024 * 1024));
            AnalyticsLogger.logDebug("G6Y75Kg3HLJvkP5y2hs9Mceb", "Sdcard0Storage", "OfflineHttpSize", info);
        }

        // The cache is opened on the http folder with the chosen size in bytes.
        return new Cache(offlineHttpFolder, cacheSize);
    }
}
