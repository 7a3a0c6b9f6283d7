/*
 * Walks a growing list of pending links for one item over an HTTP client bound to a Wi-Fi network,
 * fetches each link, and mines top-level responses for more resources to fetch. doInBackground
 * drives the loop and registers each link in urlsByHash through markSeen. It sends the first entry
 * through parseHostSpecificLinks, which can swap in links from a per-host UrlRewriter chosen from
 * the static tables, and it passes each fetched response to handleCachedResponse. That handler
 * follows Refresh headers and redirects and caches or releases bodies; for responses at depth 0 it
 * feeds HTML, CSS and JSON to extractHtmlLinks, extractCssUrls and extractJsonLinks, which queue
 * new entries one level deeper through addLink into the same list doInBackground is indexing. The
 * first entry also triggers markProcessed, which reports the item to the listener and updates its
 * database row at most once.
 */
package app.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.analytics.AnalyticsLogger;
import app.channel3.BaseItem;
import app.channel3.KeyValue;
import app.channel3.Result;
import app.database.TransactionManager;
import app.db.tables.ItemDao;
import app.network.CaptivePortalDetector;
import app.pool.CursorRow;
import app.urlrewrite.AbcNewsRewriter;
import app.urlrewrite.AppleDailyRewriter;
import app.urlrewrite.BildRewriter;
import app.urlrewrite.BlogspotRewriter;
import app.urlrewrite.CbcPhoneRewriter;
import app.urlrewrite.CbcRewriter;
import app.urlrewrite.ChannelNewsAsiaRewriter;
import app.urlrewrite.DeccanHeraldRewriter;
import app.urlrewrite.DerWestenRewriter;
import app.urlrewrite.EssenUndTrinkenRewriter;
import app.urlrewrite.FazRewriter;
import app.urlrewrite.FtRewriter;
import app.urlrewrite.GpwbNewsRewriter;
import app.urlrewrite.HuanqiuRewriter;
import app.urlrewrite.IndiaTodayRewriter;
import app.urlrewrite.LtnNewsRewriter;
import app.urlrewrite.MingPaoRewriter;
import app.urlrewrite.Mobile01Rewriter;
import app.urlrewrite.NowNewsRewriter;
import app.urlrewrite.OkezoneRewriter;
import app.urlrewrite.OnCcRewriter;
import app.urlrewrite.OrientalDailyRewriter;
import app.urlrewrite.PixnetPhoneRewriter;
import app.urlrewrite.PixnetRewriter;
import app.urlrewrite.QqNewsRewriter;
import app.urlrewrite.ReadWriteRewriter;
import app.urlrewrite.ScmpMobileRewriter;
import app.urlrewrite.ScmpRewriter;
import app.urlrewrite.SinChewRewriter;
import app.urlrewrite.SlashdotRewriter;
import app.urlrewrite.SmhRewriter;
import app.urlrewrite.SoundCloudRewriter;
import app.urlrewrite.SpiegelRewriter;
import app.urlrewrite.Sport1Rewriter;
import app.urlrewrite.SportBildRewriter;
import app.urlrewrite.TagesspiegelRewriter;
import app.urlrewrite.TheHinduRewriter;
import app.urlrewrite.TheStarPhoneRewriter;
import app.urlrewrite.TheStarRewriter;
import app.urlrewrite.TodayOnlineRewriter;
import app.urlrewrite.UrlRewriter;
import app.urlrewrite.VancouverSunRewriter;
import app.urlrewrite.VogueTaiwanRewriter;
import app.urlrewrite.YamNewsRewriter;
import app.io.IdBuffer;
import app.util.AppConstants;
import web.resource.WebResourceHelper;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import com.daldebex.mobile.android.beeReader.AppHelper;

/**
 * Fetches the links of an item and the resources they refer to
 * (stylesheets, scripts, images, JSON links) so that they get cached.
 */
public final class CacheWebResourcesTask extends AsyncTask {

    /**
     * Each entry is a String[2] of {regex, replacement} that parseHostSpecificLinks applies to a
     * URL host, in list order. The entry with the empty pattern must stay first, because it
     * records the unmodified host that every later rule's result is compared against.
     */
    public static final ArrayList hostRewriteRules
            = new ArrayList<>();
    /**
     * Maps an exact host key to the UrlRewriter class that parseHostSpecificLinks instantiates by
     * reflection on each lookup. A missing key or a null value means no rewriter, and the link is
     * then queued unchanged.
     */
    public static final HashMap hostParserClasses = new HashMap<>();
    
    /**
     * Prefix for every log line written by this task, built by the constructor from the item id.
     */
    public final String itemTag;
    public final Long itemId;
    public final String sourceName;
    public final String category;
    /**
     * Jsoup selector strings. handleCachedResponse uses index 0 for the page of the first pending
     * entry and index 1 for any other depth-0 page, so the array needs two elements whenever such
     * a second page occurs; an empty selector skips link extraction for that page.
     */
    public final String[] contentSelectors;
    /**
     * Holds the first og:image or twitter:image url accepted by extractHtmlLinks. Once it is set,
     * later image meta tags on any page handled by this task are ignored.
     */
    public String ogImageUrl = null;
    /**
     * Must be assigned before the first entry is handled, because markProcessed dereferences it
     * without a null check.
     */
    public IdBuffer listener;
    /**
     * Guards markProcessed, so its listener call and its database update run at most once per task
     * instance.
     */
    public boolean processed = false;

    // urls already handled, keyed by their hash code
    public SortedMap<Integer, Object> urlsByHash;
    private static final SortedSet<String> cacheDomains
            = new TreeSet<>();

    // host patterns rewritten to the host keys of the rewriter table
    static {
        // The blank pattern tells parseHostSpecificLinks to look up the host as it is and to
        // remember it in authority_. Later rules that leave the host unchanged then compare equal
        // to it and are skipped instead of repeating the same lookup.
        hostRewriteRules.add(new String[] {
            "", "" });

        // www.blogspot.com/
        // alphabet.blogspot.com/
        hostRewriteRules.add(new String[] {
            "(.+)(\\.blogspot\\.)(.+)",
            "www$2com" });
        
        // www.sinchew.com.my
        // tw.sinchew.com.my
        hostRewriteRules.add(new String[] {
            "(.+)(\\.sinchew\\.)(.+)",
            "www$2com.my" });

        // This first block applies on every device. The block below runs only when
        // AppHelper.isTablet() returns false, and because HashMap.put replaces values, it
        // overrides the keys that both blocks share and adds hosts that are listed only there.
        hostParserClasses.put("abcnews.go.com", AbcNewsRewriter.class);
        hostParserClasses.put("api.soundcloud.com", SoundCloudRewriter.class);
        hostParserClasses.put("channel.pixnet.net", PixnetRewriter.class);
        hostParserClasses.put("china.huanqiu.com", HuanqiuRewriter.class);
        hostParserClasses.put("finance.huanqiu.com", HuanqiuRewriter.class);
        hostParserClasses.put("health.huanqiu.com", HuanqiuRewriter.class);
        hostParserClasses.put("indiatoday.intoday.in", IndiaTodayRewriter.class);
        hostParserClasses.put("mil.huanqiu.com", HuanqiuRewriter.class);
        hostParserClasses.put("news.gpwb.gov.tw", GpwbNewsRewriter.class);
        hostParserClasses.put("news.qq.com", QqNewsRewriter.class);
        hostParserClasses.put("opinion.huanqiu.com", HuanqiuRewriter.class);
        hostParserClasses.put("readwrite.com", ReadWriteRewriter.class);
        hostParserClasses.put("slashdot.org", SlashdotRewriter.class);
        hostParserClasses.put("soundcloud.com", SoundCloudRewriter.class);
        hostParserClasses.put("sports.huanqiu.com", HuanqiuRewriter.class);
        hostParserClasses.put("sportbild.bild.de", SportBildRewriter.class);
        hostParserClasses.put("tech.huanqiu.com", HuanqiuRewriter.class);
        hostParserClasses.put("world.huanqiu.com", HuanqiuRewriter.class);
        hostParserClasses.put("www.bild.de", BildRewriter.class);
        hostParserClasses.put("www.blogspot.com", BlogspotRewriter.class);
        hostParserClasses.put("www.cbc.ca", CbcRewriter.class);
        hostParserClasses.put("www.ft.com", FtRewriter.class);
        hostParserClasses.put("www.scmp.com", ScmpRewriter.class);
        hostParserClasses.put("www.sinchew.com.my", SinChewRewriter.class);
        hostParserClasses.put("www.spiegel.de", SpiegelRewriter.class);
        hostParserClasses.put("www.thestar.com", TheStarRewriter.class);
        hostParserClasses.put("www.todayonline.com", TodayOnlineRewriter.class);

        // The tables are built once when the class loads, so the device check is made only then. A
        // key put to null here makes the lookup in parseHostSpecificLinks find no class, so on
        // these devices links for that host are queued unchanged.
        if (!AppHelper.isTablet()) {
            hostParserClasses.put("abcnews.go.com", null);
            hostParserClasses.put("channel.pixnet.net", PixnetPhoneRewriter.class);
            hostParserClasses.put("ent.appledaily.com.tw",
                    AppleDailyRewriter.class);
            hostParserClasses.put("hk.on.cc", OnCcRewriter.class);
            hostParserClasses.put("m.slashdot.org", SlashdotRewriter.class);
            hostParserClasses.put("m.scmp.com", ScmpMobileRewriter.class);
            hostParserClasses.put("n.yam.com", YamNewsRewriter.class);
            hostParserClasses.put("news.ltn.com.tw", LtnNewsRewriter.class);
            hostParserClasses.put("news.mingpao.com", MingPaoRewriter.class);
            hostParserClasses.put("news.okezone.com", OkezoneRewriter.class);
            hostParserClasses.put("news.smh.com.au", SmhRewriter.class);
            hostParserClasses.put("orientaldaily.on.cc", OrientalDailyRewriter.class);
            hostParserClasses.put("waz.m.derwesten.de", DerWestenRewriter.class);
            hostParserClasses.put("www.appledaily.com.tw",
                    AppleDailyRewriter.class);
            hostParserClasses.put("www.cbc.ca", CbcPhoneRewriter.class);
            hostParserClasses.put("www.channelnewsasia.com", ChannelNewsAsiaRewriter.class);
            hostParserClasses.put("www.deccanherald.com", DeccanHeraldRewriter.class);
            hostParserClasses.put("www.essen-und-trinken.de", EssenUndTrinkenRewriter.class);
            hostParserClasses.put("www.faz.net", FazRewriter.class);
            hostParserClasses.put("www.mobile01.com", Mobile01Rewriter.class);
            hostParserClasses.put("www.nownews.com", NowNewsRewriter.class);
            hostParserClasses.put("www.smh.com.au", SmhRewriter.class);
            hostParserClasses.put("www.spiegel.de", SpiegelRewriter.class);
            hostParserClasses.put("www.sport1.de", Sport1Rewriter.class);
            hostParserClasses.put("www.tagesspiegel.de", TagesspiegelRewriter.class);
            hostParserClasses.put("www.thehindu.com", TheHinduRewriter.class);
            hostParserClasses.put("www.thestar.com", TheStarPhoneRewriter.class);
            hostParserClasses.put("www.vancouversun.com", VancouverSunRewriter.class);
            hostParserClasses.put("www.vogue.com.tw", VogueTaiwanRewriter.class);
        }
    }

    /**
     * Registers the url under its hash; returns true if it was already
     * registered.
     */
    public static boolean markSeen(SortedMap urlsByHash, String linkUrl, int hash) {
        // A map value takes one of two forms: a single String for the first url stored under a
        // hash, or a String[] once a different url shares that hash. Example: url a stored under
        // hash h becomes "a"; a different url b with the same h turns the value into {"a","b"}; a
        // third url c grows it to {"a","b","c"}.
        boolean isRegistered = true;
        Object obj = urlsByHash.get(hash);
        if (null == obj) {
            isRegistered = false;
            urlsByHash.put(hash, linkUrl);
        } else {
            // An equal String means the url is already registered, so the map is left as it is and
            // true is returned.
            if (obj instanceof String) {
                if (true != ((String) obj).equals(linkUrl)) {
                    isRegistered = false;
                    urlsByHash.put(hash, new String[] {
                        (String) obj, linkUrl });
                }
            } else if (obj instanceof String[]) {
                String[] list = (String[]) obj;
                int i;
                // Linear scan of the collision list; when the loop runs to the end (i equals the
                // length), the url is absent and is appended to a copy that is one element longer.
                for (i = 0; i < list.length; i++) {
                    if (list[i].equals(linkUrl)) {
                        break;
                    }
                    continue;
                }
                if (i == list.length) {
                    isRegistered = false;
                    String[] newStringArray = Arrays.copyOf(list, list.length
                            + 1);
                    newStringArray[newStringArray.length - 1] = linkUrl;
                    urlsByHash.put(hash, newStringArray);
                }
            } else {
                // Any other value type means the map was filled by something other than this
                // method. The error is logged and then thrown, and it propagates out of the
                // calling method.
                String msg = "unknown object type ("
                        + obj.getClass().getName() + ")";
                AnalyticsLogger.logError("sgZPHGCg6C57r7j37wFmHULm",
                        "UnsupportedOperation", "cacheWebResourcesAsyncTask",
                        msg);
                throw new UnsupportedOperationException(msg + " at "
                        + "sgZPHGCg6C57r7j37wFmHULm");
            }
        }
        return isRegistered;
    }
    /**
     * Appends linkUrl with its depth as a KeyValue unless an entry with an equal key is already in
     * the list. The check is a linear scan, so a url that is queued twice keeps its first depth.
     * Callers pass the list that doInBackground iterates by index, so an appended entry is fetched
     * later in that same loop.
     */
    public static void addLink(int linkDepth, String linkUrl, List list) {
        boolean isLinked = false;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            KeyValue keyValue
                    = (KeyValue) iterator.next();
            // Every element must be a KeyValue whose key is a String, or this cast throws.
            if (true == ((String) keyValue.key).equals(linkUrl)) {
                isLinked = true;
                break;
            }
            continue;
        }
        if (false == isLinked) {
            list.add(new KeyValue(linkUrl,
                    linkDepth));
        }
    }
    /**
     * Collects the url(...) and @import targets of the css declarations.
     */
    public static void extractCssUrls(StringBuilder styleData, String baseUrl,
            int linkDepth, List list) {
        // Reads the text one character at a time and gathers each declaration in word until a ';'
        // outside parentheses, then scans it for url(...) and @import. Example: 'background: url(
        // "a.png" );' gathers 'background: url( "a.png" )', and the inner loop yields a.png, which
        // is resolved against baseUrl and queued at linkDepth.
        int length = styleData.length();
        StringBuilder word = new StringBuilder();
        boolean shouldIgnore = false;
        boolean open = false;
        char prev = ' ';
        int ix = 0;
        while (ix < length) {
            char next = styleData.charAt(ix);
            // A brace starts or ends a block, so anything gathered without a closing ';' before it
            // is cleared and never scanned.
            if ('{' == next || '}' == next) {
                word.setLength(0);
            } else if (' ' == next && 0 == word.length()) {
                // skip
            } else if ('/' == prev && '*' == next) {
                // While a comment is open, the shouldIgnore branch below drops every character,
                // including the '*' before the closing '/'. That '/' is then consumed by the next
                // branch, so no part of the comment reaches word.
                shouldIgnore = true;
                // remove the '/' already appended
                if (0 < word.length()) {
                    word.deleteCharAt(word.length() - 1);
                }
            } else if ('*' == prev && '/' == next) {
                shouldIgnore = false;
            } else if (true == shouldIgnore) {
                // skip
            } else if ('\t' == next) {
                // Tabs and line breaks collapse into one space, and only after some text has been
                // gathered. For example, 'color:\n\tred' becomes 'color: red'.
                if ('\n' != prev && '\r' != prev && '\t' != prev
                        && 0 < word.length()) {
                    word.append(' ');
                }
            } else if ('\n' == next || '\r' == next) {
                if ('\n' != prev && '\r' != prev && 0 < word.length()) {
                    word.append(' ');
                }
            } else if ('(' == next) {
                // open tracks parentheses so that a ';' inside them, as in a data: url carrying
                // ';base64', stays part of the word instead of ending the declaration.
                open = true;
                word.append(next);
            } else if (')' == next) {
                open = false;
                word.append(next);
            } else if (true == open || ';' != next) {
                // default
                word.append(next);
            } else if (0 < word.length()) {
                // Reached on a ';' outside parentheses with text gathered. Each pass of the loop
                // below finds the next "url" at or after left, so several url() values in one
                // declaration are all collected.
                StringBuilder href = new StringBuilder();
                int endIx = word.length();
                int left = 0;
                for (;;) {
                    int pos = word.indexOf("url", left);
                    if (0 <= pos) {
                        boolean cont = false;
                        int i = pos + "url".length();
                        // spaces may stand between "url" and '('
                        while (i < endIx) {
                            char ch = word.charAt(i);
                            if ('(' == ch) {
                                cont = true;
                                break;
                            } else if (' ' == ch) {
                                i++;
                            } else {
                                break;
                            }
                        }
                        if (true == cont) {
                            // Collects characters up to ')' or the end of the word, dropping
                            // quotes and spaces, so url( 'x.png' ) and url(x.png) give the same
                            // href.
                            while (++i < endIx) {
                                char ch = word.charAt(i);
                                if (')' == ch)
                                    break;
                                if ('"' == ch || '\'' == ch
                                        || ' ' == ch) {
                                    // skip
                                } else {
                                    href.append(ch);
                                }
                            }
                            if (0 >= href.length()) {
                                // an empty url() ends the scan
                                break;
                            }
                            String url = href.toString();
                            href.setLength(0);
                            // data: urls are inline and have nothing to fetch, so they are
                            // skipped. Anything that does not start with http, compared
                            // case-insensitively, is resolved against baseUrl before it is queued.
                            if (false == AppConstants.startsWith(
                                    url, "data:")) {
                                if (false == "http".regionMatches(true, 0,
                                        url, 0, "http".length())) {
                                    url = AppConstants.resolveUrl(url, baseUrl);
                                }

                                addLink(linkDepth, url, list);
                            }
                        }
                        // left moves to the ')' or to the end of the word. When no '(' followed, i
                        // still points past "url" and any spaces, so the next search always starts
                        // further on.
                        left = i;
                    } else {
                        // @import is looked for only when this declaration held no "url" at all,
                        // so '@import url(x.css)' is handled by the url branch above. Example:
                        // '@import "x.css"' gives the substring after '@import ' as '"x.css"',
                        // which is trimmed and unquoted to x.css.
                        if (0 == left) {
                            pos = word.indexOf("@import", left);
                            if (0 <= pos) {
                                // skips the keyword and the character after it
                                String url = word.substring(
                                        pos + "@import".length() + 1).trim();
                                url = url.replaceAll("\"|'", "");

                                if (false == "http".regionMatches(true, 0, url,
                                        0, "http".length())) {
                                    url = AppConstants.resolveUrl(url, baseUrl);
                                }

                                addLink(linkDepth, url, list);
                            }
                        }
                        break;
                    }
                }
                // Cleared after every scanned declaration, so the next one starts from an empty
                // word.
                word.setLength(0);
            } else {
                // nothing collected before ';'
            }
            // update
            prev = next;
            ix++;
        }
    }

    /**
     * contentSelectors must be non-null, because its length is read for the copy; later changes to
     * the caller's array do not reach this task.
     */
    public CacheWebResourcesTask(Long itemId, String sourceName, String category,
            String[] contentSelectors) {
        // Zero-pads the id to at least four digits: itemId 7 gives "{0007}", while 12345 gives
        // "{12345}".
        this.itemTag = String.format(Locale.ENGLISH, "{%04d}", itemId);
        this.itemId = itemId;
        this.sourceName = sourceName;
        this.category = category;
        this.contentSelectors = Arrays.copyOf(contentSelectors,
                contentSelectors.length);
    }
    /**
     * The first call flips processed and does the work; any later call finds processed already
     * true and returns without touching the listener or the database.
     */
    public final void markProcessed() {
        String tag = new StringBuilder().append(itemTag).append("").toString();

        boolean toList = false;
        if (false == processed) {
            processed = true;
            toList = true;
        }
        if (true == toList) {
            // Boolean.FALSE.equals is false both when finished is TRUE and when it is null, so in
            // either case the id is not handed to the listener and only an error is logged.
            if (true == Boolean.FALSE.equals(listener.finished)) {
                listener.addProcessedItem(itemId);
            } else {
                Log.e("g3.b", tag + "itemId not saved in "
                        + "mProcessedItemIdList");
            }
            Long itemId_ = itemId;
            Integer status = 1;
            // The update runs in its own transaction, which is marked successful only when
            // updateNumberExtra reports exactly one row. endTransaction sits in finally, so the
            // transaction is ended even if the update throws.
            TransactionManager transaction
                    = new TransactionManager(2);
            transaction.beginTransaction("BXpNUfjjZMVLEu2EgRRfUPmd");
            try {
                ItemDao.ItemTable itemDao = ItemDao.table;
                if (1 == itemDao.updateNumberExtra(
                        transaction.writeDatabase, itemId_,
                        1, 529L, status)) {
                    transaction.setTransactionSuccessful();
                } else {
                    Log.w("q2.b",
                            "print:manager:transaction rollbacked");
                }
            } finally {
                transaction.endTransaction("BXpNUfjjZMVLEu2EgRRfUPmd");
            }
        }
    }


    /**
     * Handles a fetched response: follows its Refresh header or redirect
     * and, for the top page, collects the links of HTML, CSS or JSON bodies.
     */
    public final void handleCachedResponse(List<KeyValue<String,
            Integer>> pendingEntryList, int pendingEntryIx, String linkUrl,
            int linkDepth, Object[] result) {

        String tag = new StringBuilder().append(itemTag).append("").toString();

        // result is the array produced by fetchResource: index 0 is the Response, 2 the Headers, 3
        // the body stream and 4 the url after redirects. Each path below ends by passing the
        // result to either cacheResponseBody or releaseResources.
        Response response = (Response) result[0];
        // Content-*, Refresh, and so on
        HashMap headerMap = WebResourceHelper.headersToMap((Headers) result[2]);
        InputStream responseStream = (InputStream) result[3];
        // original linkUrl or redirected linkUrl
        String redirectedUrl = (String) result[4];

        // base url of the body
        String baseUrl = linkUrl;

        // handles "Refresh" header
        String refreshHeader = (String) headerMap.get("Refresh");
        // Example: 'Refresh: 0; url=/next' splits on ';' into ["0", " url=/next"] and then on '='
        // into [" url", "/next"]. The key trims to "url", and the value has no scheme, so it is
        // resolved against linkUrl. A header without ';' has one part, so the length-2 test leaves
        // redirectLink empty and the response is handled as if there were no Refresh header.
        if (false == TextUtils.isEmpty(refreshHeader)) {
            String[] refreshHeaders = refreshHeader.split(";");
            String[] refreshPair;
            if (2 == refreshHeaders.length
                    && false == TextUtils.isEmpty(refreshHeaders[1])) {
                refreshPair = refreshHeaders[1].split("=", 2);
            } else {
                refreshPair = refreshHeaders[0].split("=", 2);
            }

            String redirectLink = "";
            if (2 == refreshHeaders.length && 2 == refreshPair.length && "url".equals(
                    refreshPair[0].trim().toLowerCase(Locale.ENGLISH))) {
                if (true == "http".regionMatches(true, 0, refreshPair[1], 0,
                        "http".length())) {
                    redirectLink = refreshPair[1];
                } else if (true != refreshPair[1].matches(
                        "^([a-zA-Z]+)://.+")) {
                    redirectLink = AppConstants.resolveUrl(refreshPair[1],
                            linkUrl);
                }
            }

            // When the target is new, it is queued at the current depth, the body is cached in
            // finally whether or not the target parses as a URL, and the method returns without
            // reading the body for links. When the target was seen before, the result is only
            // released.
            if (false == TextUtils.isEmpty(redirectLink)) {
                String targetUrl = redirectLink;
                if (false == markSeen(urlsByHash, targetUrl,
                        targetUrl.hashCode())) {
                    try {
                        // validates the link
                        new URL(targetUrl);
                        addLink(linkDepth, targetUrl, pendingEntryList);
                    } catch (MalformedURLException e) {
                        String description = AnalyticsLogger.describeException(e);
                        String msg = description + ":" + targetUrl;

                        String sourceDesc = sourceName;

                        if (true == TextUtils.isEmpty(sourceDesc)) {
                            msg += "";
                        } else {
                            msg += " (" + sourceDesc + ")";
                        }

                        AnalyticsLogger.logError(
                                "ZMhPVC2XcQ7J7NcStTkcHkpW",
                                "WebResource",
                                description,
                                msg);
                        Log.e("g3.b", tag + "error:" + msg
                                + ":ZMhPVC2XcQ7J7NcStTkcHkpW");
                        Log.e("g3.b", tag + "error:"
                                + AppConstants.getStackTraceString(e));
                    } finally {
                        WebResourceHelper.cacheResponseBody(
                                response, responseStream);
                    }
                } else {
                    WebResourceHelper.releaseResources(result);
                }
                return;
            }
        }

        // doInBackground registered linkUrl before fetching it, so a redirectedUrl equal to linkUrl
        // is skipped here. Any other url already seen releases the response without caching or parsing
        // it. A new redirect target is queued at the same depth and becomes the base for resolving
        // links in the body, and the body is still handled below.
        if (false == TextUtils.isEmpty(redirectedUrl)
                && false == redirectedUrl.equals(linkUrl)) {
            String targetUrl = redirectedUrl;
            if (false == markSeen(urlsByHash, targetUrl,
                    targetUrl.hashCode())) {
                try {
                    // validates the link
                    new URL(targetUrl);
                    addLink(linkDepth, targetUrl, pendingEntryList);
                    baseUrl = targetUrl;
                } catch (MalformedURLException e) {
                    String description = AnalyticsLogger.describeException(e);
                    String msg = description + ":" + targetUrl;
                    String sourceDesc = sourceName;
                    if (true == TextUtils.isEmpty(sourceDesc)) {
                        msg += "";
                    } else {
                        msg += " (" + sourceDesc + ")";
                    }
                    AnalyticsLogger.logError(
                            "eLynmHLqRQ3CwhLGQHU6C9VP",
                            "WebResource",
                            description,
                            msg);
                    Log.e("g3.b", tag + "error:" + msg
                            + ":eLynmHLqRQ3CwhLGQHU6C9VP");
                    Log.e("g3.b", tag + "error:"
                            + AppConstants.getStackTraceString(e));
                    WebResourceHelper.releaseResources(result);
                    return;
                }
            } else {
                WebResourceHelper.releaseResources(result);
                return;
            }
        }

        // parseContentType returns an array that is read at index 1 for the mime type and at index
        // 2 for the charset; "unknown" and UTF-8 are the defaults passed in.
        String validContentType = "Content-Type";
        String mimeType = "unknown";
        String charsetName = "UTF-8";

        String[] contentTypes = WebResourceHelper.parseContentType(
                (String) headerMap.get(validContentType),
                mimeType,
                charsetName);

        // A mime type equal to the "unknown" default means the header gave nothing usable, so the
        // body is sniffed instead. The wrapped stream replaces the local responseStream, so the
        // later reads and the cache call see the sniffed position.
        if (true == mimeType.equals(contentTypes[1])) {
            // the stream must support mark for sniffing
            if (false == responseStream.markSupported()) {
                BufferedInputStream bufferedInputStream
                        = new BufferedInputStream(responseStream);
                responseStream = bufferedInputStream;
            }

            try {
                String[] contentTypes_ = WebResourceHelper.
                        sniffContentType(responseStream);
                // When sniffing gives no type, nothing is cached; the warning carries the header
                // value and the status code.
                if (true == TextUtils.isEmpty(contentTypes_[1])) {
                    String reasonPhrase = "contentType("
                            + (String) headerMap.get(validContentType)
                            + ")/" + Integer.toString(response.code());
                    String msg = "keep no cache for unknown " + reasonPhrase
                            + ":"
                            + baseUrl;

                    String sourceDesc = sourceName;
                    if (true == TextUtils.isEmpty(sourceDesc)) {
                        msg += "";
                    } else {
                        msg += " (" + sourceDesc + ")";
                    }

                    AnalyticsLogger.logWarn(
                            "gpWDngTsPfmUJwnLH6pwSM9x",
                            "HttpContentType",
                            reasonPhrase,
                            msg);
                    Log.w("g3.b", tag + "print:" + msg
                            + ":gpWDngTsPfmUJwnLH6pwSM9x");
                    WebResourceHelper.releaseResources(result);
                    return;
                } else {
                    // The sniffed mime type and charset replace the defaults for every branch
                    // below.
                    contentTypes[1] = contentTypes_[1];
                    contentTypes[2] = contentTypes_[2];
                }
            } catch (IOException e) {
                String description = AnalyticsLogger.describeException(e);
                String msg = description
                    + ":"
                    + baseUrl;
                String sourceDesc = sourceName;
                if (true == TextUtils.isEmpty(sourceDesc)) {
                    msg += "";
                } else {
                    msg += " (" + sourceDesc + ")";
                }
                AnalyticsLogger.logError(
                    "YSHJPgh3gLD2cSq8yXDQ4Y7x",
                    "WebResource",
                    description,
                    msg);

                Log.e("g3.b", tag + "error:" + msg
                        + ":YSHJPgh3gLD2cSq8yXDQ4Y7x");
                Log.e("g3.b", tag + "error:"
                        + AppConstants.getStackTraceString(e));
                WebResourceHelper.releaseResources(result);
                return;
            }
        }

        // Streaming types are released without being cached or read.
        if (true == WebResourceHelper.isStreamingMimeType(contentTypes[1])) {
            WebResourceHelper.releaseResources(result);
            return;
        }

        // only the top page is parsed for further links
        if (0 != linkDepth) {
            // The body is cached as it is. Deeper responses are never parsed, so links found on a
            // top page, which are queued at depth 1, never lead to a further level.
            WebResourceHelper.cacheResponseBody(response, responseStream);
            return;
        }

        if (true == AppConstants.containsAny(contentTypes[1],
                "/html",
                "/htm")) {
            try {
                // baseUrl, which is the redirect target when there is one, becomes the document
                // location that abs: attributes and inline css in extractHtmlLinks resolve
                // against.
                Document document = Jsoup.parse(
                        responseStream, contentTypes[2], baseUrl);
                // The first pending entry uses selector 0. Any other depth-0 entry, such as a
                // redirect target, a Refresh target or a rewriter alternative queued at the first
                // entry's depth, uses selector 1.
                if (0 == pendingEntryIx) {
                    String contentSelector = contentSelectors[0];
                    if (false == TextUtils.isEmpty(contentSelector)) {
                        extractHtmlLinks(document,
                                contentSelector, linkDepth + 1,
                                pendingEntryList);
                    }
                } else {
                    String contentSelector = contentSelectors[1];
                    if (false == TextUtils.isEmpty(contentSelector)) {
                        extractHtmlLinks(document,
                                contentSelector, linkDepth + 1,
                                pendingEntryList);
                    }
                }
            } catch (IllegalArgumentException e) {
                String description = AnalyticsLogger.describeException(e);
                String msg = description
                    + ":" + baseUrl;
                String sourceDesc = sourceName;
                if (true == TextUtils.isEmpty(sourceDesc)) {
                    msg += "";
                } else {
                    msg += " (" + sourceDesc + ")";
                }
                AnalyticsLogger.logError(
                    "hLr7YZnH4ApX9KZuJ4YFRNKK",
                    "WebResource",
                    description,
                    msg);
                Log.e("g3.b", tag + "error:" + msg
                        + ":hLr7YZnH4ApX9KZuJ4YFRNKK");
                Log.e("g3.b", tag + "error:"
                        + AppConstants.getStackTraceString(e));
            } catch (IOException e) {
                String description = AnalyticsLogger.describeException(e);
                String msg = description
                    + ":" + baseUrl;
                String sourceDesc = sourceName;
                if (true == TextUtils.isEmpty(sourceDesc)) {
                    msg += "";
                } else {
                    msg += " (" + sourceDesc + ")";
                }
                AnalyticsLogger.logError(
                    "6w84DHg4Rp87UBdAyBmK2vva",
                    "WebResource",
                    description,
                    msg);
                Log.e("g3.b", tag + "error:" + msg
                        + ":6w84DHg4Rp87UBdAyBmK2vva");
                Log.e("g3.b", tag + "error:"
                        + AppConstants.getStackTraceString(e));
            } finally {
                // Released in finally even when parsing throws; this branch does not call
                // cacheResponseBody.
                WebResourceHelper.releaseResources(result);
            }

            return;
        } else if (true == AppConstants.containsAny(contentTypes[1],
                "/css")) {
            // CSS is read only with a Content-Length header. Without one, the else below only
            // warns, and control reaches the releaseResources at the end of the method.
            String lengthString = (String) headerMap.get("Content-Length");

            if (true != TextUtils.isEmpty(lengthString)) {
                try {
                    int length = Integer.parseInt(lengthString);

                    // 5M
                    if (5242880 < length) {
                        String msg = "content-length is longer than "
                                + "5M (" + Integer.toString(length) + ") by "
                                + baseUrl;
                        String sourceDesc = sourceName;
                        if (true == TextUtils.isEmpty(sourceDesc)) {
                            msg += "";
                        } else {
                            msg += " (" + sourceDesc + ")";
                        }
                        AnalyticsLogger.logWarn(
                                "Z9pYuNfbg6NueQGzQBNTYHS9",
                                "WebResource",
                                "ContentLength",
                                msg);
                        Log.w("g3.b", tag + "print:" + msg
                                + ":Z9pYuNfbg6NueQGzQBNTYHS9");
                        WebResourceHelper.releaseResources(result);
                        return;
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric length, or one beyond int range, lands here and the body is
                    // released unread.
                    String description = AnalyticsLogger.describeException(e);
                    String msg = description
                        + ":" + baseUrl;
                    String sourceDesc = sourceName;
                    if (true == TextUtils.isEmpty(sourceDesc)) {
                        msg += "";
                    } else {
                        msg += " (" + sourceDesc + ")";
                    }
                    AnalyticsLogger.logError(
                        "vtyfrrdtw7v5UgN99hy5bcry",
                        "WebResource",
                        description,
                        msg);
                    Log.e("g3.b", tag + "error:" + msg
                            + ":vtyfrrdtw7v5UgN99hy5bcry");
                    Log.e("g3.b", tag + "error:"
                            + AppConstants.getStackTraceString(e));
                    WebResourceHelper.releaseResources(result);
                    return;
                }

                try {
                    // A Result whose enabled flag is false means reading failed and was reported
                    // by the helper; otherwise value is a StringBuilder. Links found in it are
                    // queued one level deeper.
                    Result safeResult
                            = WebResourceHelper.readStringFromStream(
                                    responseStream, contentTypes[2]);
                    if (false == safeResult.enabled) {
                        // already error reported
                    } else {
                        StringBuilder safeCss
                                = (StringBuilder) safeResult.value;
                        if (0 < safeCss.length()) {
                            extractCssUrls(safeCss, baseUrl,
                                    linkDepth + 1, pendingEntryList);
                        }
                    }
                } finally {
                    WebResourceHelper.releaseResources(result);
                }

                return;
            } else {
                String msg = "content-length not defined from "
                        + baseUrl;
                String sourceDesc = sourceName;
                if (true == TextUtils.isEmpty(sourceDesc)) {
                    msg += "";
                } else {
                    msg += " (" + sourceDesc + ")";
                }
                AnalyticsLogger.logWarn(
                    "a4T9fqRDw9Jhut6D87XAPusT",
                    "WebResource",
                    "ContentLength",
                    msg);
                Log.w("g3.b", tag + "print:" + msg
                        + ":a4T9fqRDw9Jhut6D87XAPusT");
            }
        } else if (true == AppConstants.containsAny(contentTypes[1],
                "json")) {
            // JSON follows the same Content-Length rules as CSS: missing means a warning and a
            // release at the end, above 5242880 or unparsable means an immediate release.
            String lengthString = (String) headerMap.get("Content-Length");

            if (true != TextUtils.isEmpty(lengthString)) {
                try {
                    int length = Integer.parseInt(lengthString);
                    // 5M
                    if (5242880 < length) {
                        String msg = "content-length is longer than "
                                + "5M (" + Integer.toString(length) + ") by "
                                + baseUrl;
                        String sourceDesc = sourceName;
                        if (true == TextUtils.isEmpty(sourceDesc)) {
                            msg += "";
                        } else {
                            msg += " (" + sourceDesc + ")";
                        }
                        AnalyticsLogger.logWarn(
                                "RxqYbmfkQHmdqaNZxw7N289x",
                                "WebResource",
                                "ContentLength",
                                msg);
                        Log.w("g3.b", tag + "print:" + msg
                                + ":RxqYbmfkQHmdqaNZxw7N289x");
                        WebResourceHelper.releaseResources(result);
                        return;
                    }
                } catch (NumberFormatException e) {
                    String description = AnalyticsLogger.describeException(e);
                    String msg = description
                        + ":" + baseUrl;
                    String sourceDesc = sourceName;
                    if (true == TextUtils.isEmpty(sourceDesc)) {
                        msg += "";
                    } else {
                        msg += " (" + sourceDesc + ")";
                    }
                    AnalyticsLogger.logError(
                        "vtyfrrdtw7v5UgN99hy5bcry",
                        "WebResource",
                        description,
                        msg);
                    Log.e("g3.b", tag + "error:" + msg
                            + ":vtyfrrdtw7v5UgN99hy5bcry");
                    Log.e("g3.b", tag + "error:"
                            + AppConstants.getStackTraceString(e));
                    WebResourceHelper.releaseResources(result);
                    return;
                }
                try {
                    Result safeResult
                            = WebResourceHelper.readStringFromStream(
                                    responseStream, contentTypes[2]);
                    if (false == safeResult.enabled) {
                        // failed to read stream and already reported
                    } else {
                        StringBuilder safeData = (StringBuilder) 
                                safeResult.value;
                        if (0 < safeData.length()) {
                            // json not starting with '{'
                            if ('{' != safeData.charAt(0)) {
                                // keeps the first object only
                                int leftPos = safeData.indexOf("{");
                                if (-1 != leftPos) {
                                    safeData.delete(0, leftPos);
                                }
                                int rightPos = safeData.indexOf("}");
                                if (-1 != rightPos) {
                                    safeData.delete(rightPos + 1,
                                            safeData.length());
                                }
                            }
                            JSONObject jsonObject
                                    = null;
                            try {
                                // JSONException is thrown when the remaining text is not a single
                                // object; it is logged, and the finally below still releases the
                                // result.
                                jsonObject = new JSONObject(
                                        safeData.toString());
                                extractJsonLinks(
                                        jsonObject, linkDepth + 1,
                                        pendingEntryList);
                            } catch (JSONException e) {
                                String description
                                        = AnalyticsLogger.describeException(e);
                                String msg = description
                                        + ":"
                                        + baseUrl;

                                String sourceDesc = sourceName;

                                if (true == TextUtils.isEmpty(
                                        sourceDesc)) {
                                    msg += "";
                                } else {
                                    msg += " (" + sourceDesc + ")";
                                }
                                AnalyticsLogger.logError(
                                        "DLv2CYMPeTFf5Ma6zZ3xSbDh",
                                        "WebResource",
                                        description,
                                        msg);

                                Log.e("g3.b", tag + "error:" + msg
                                        + ":DLv2CYMPeTFf5Ma6zZ3xSbDh");
                                Log.e("g3.b", tag + "error:"
                                        + AppConstants.getStackTraceString(e));

                            }
                        } else {
                            // json empty
                        }
                    }
                } finally {
                    WebResourceHelper.releaseResources(result);
                }

                return;
            } else {
                String msg = "content-length not defined by "
                        + baseUrl;
                String sourceDesc = sourceName;
                if (true == TextUtils.isEmpty(sourceDesc)) {
                    msg += "";
                } else {
                    msg += " (" + sourceDesc + ")";
                }
                AnalyticsLogger.logWarn(
                    "WzZ73bqjpPW5aGsFH3ZhaXWg",
                    "WebResource",
                    "ContentLength",
                    msg);
                Log.w("g3.b", tag + "print:" + msg
                        + ":WzZ73bqjpPW5aGsFH3ZhaXWg");
            }
        } else {
            // Other types, such as images or scripts, are cached without being read here.
            WebResourceHelper.cacheResponseBody(response, responseStream);
            return;
        }

        // Reached only from the CSS or JSON branches when the Content-Length header is missing.
        WebResourceHelper.releaseResources(result);
    }

    /**
     * Adds the alternative links given by the rewriter of the link's host,
     * or the link itself when no rewriter handles the host.
     */
    public final void parseHostSpecificLinks(URL baseUrl, String linkUrl,
            Integer linkDepth, List pendingEntryList) {
        boolean match = false;
        String tag = new StringBuilder().append(itemTag).append("").toString();
        // host taken from the rule without pattern
        String authority_ = "";

        int ix;
        for (ix = 0; ix < hostRewriteRules.size(); ix++) {
            String[] rewriteRule = (String[]) hostRewriteRules.get(ix);
            String authority;
            if (true == TextUtils.isEmpty(rewriteRule[0])) {
                authority = baseUrl.getHost();
                authority_ = authority;
            } else {
                // replaceAll returns the host unchanged when the pattern does not match, and that
                // equals authority_, so the rule is skipped.
                authority = baseUrl.getHost().replaceAll(rewriteRule[0],
                        rewriteRule[1]);
                if (true == authority_.equals(authority)) {
                    continue;
                }
            }
            // Exact-host lookup. The first rule that yields a class ends the loop through the
            // break below, so the rule order decides which rewriter wins.
            Class hostParserClass = (Class) hostParserClasses.get(
                    authority);
            if (null != hostParserClass) {
                UrlRewriter hostHandler;
                try {
                    // newInstance needs an accessible no-argument constructor. Any exception is
                    // logged and the loop goes on to the next rule, which can still match.
                    hostHandler = (UrlRewriter) hostParserClass.newInstance();
                } catch (Exception e) {
                    String description = AnalyticsLogger.describeException(e);
                    String msg = description
                        + " by "
                        + hostParserClass.getName();
                    AnalyticsLogger.logError(
                            "Cwt2m8z24tqwSUKZPFAR9TGL",
                            "WebResource",
                            description,
                            msg);
                    Log.e("g3.b", tag + "error:" + msg
                            + ":Cwt2m8z24tqwSUKZPFAR9TGL");
                    Log.e("g3.b", tag + "error:"
                            + AppConstants.getStackTraceString(e));
                    continue;
                }
                // Each non-empty alternative is queued at linkDepth, and empty ones are only
                // logged. When a rewriter handles the host, this method does not queue the
                // original linkUrl itself.
                String[] alternativeLinks = hostHandler.rewrite(baseUrl,
                        linkUrl);
                for (String linkUrl_ : alternativeLinks) {
                    if (true == TextUtils.isEmpty(linkUrl_)) {
                        String msg = "no alternative link:"
                                + linkUrl;
                        AnalyticsLogger.logWarn(
                                "Lk9ydB33UKZPXh5JWJLYTQYK",
                                "WebResource",
                                "ChannelItemObj",
                                msg);
                        Log.w("g3.b", tag + "print:" + msg
                                + ":Lk9ydB33UKZPXh5JWJLYTQYK");
                    } else {
                        addLink(linkDepth, linkUrl_, pendingEntryList);
                    }
                }
                match = true;
                break;

            }
        }

        // With no handler, the original link is queued. addLink ignores it when it is already
        // present, as it is for the first entry passed in by doInBackground.
        if (false == match) {
            addLink(linkDepth, linkUrl, pendingEntryList);
        }
    }

    /**
     * Processes each CursorRow in turn. Each row gets a client bound to the Wi-Fi network, its
     * pending list is walked by index while the list grows, and each new link is fetched and
     * handed on. Always returns null.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        // The params array itself must be a CursorRow[], as when execute is given such an array;
        // otherwise this cast throws ClassCastException.
        CursorRow[] rows = (CursorRow[]) params;
        String tag = itemTag + "";

        for (CursorRow result : rows) {
            // Each row carries a Context under KEY_3 and a ConnectivityManager under KEY_2, and
            // its source field holds the pending KeyValue list of url and depth.
            Context context = (Context) result.getObject(CursorRow.KEY_3);
            ConnectivityManager connectionManager
                    = (ConnectivityManager) result.getObject(CursorRow.KEY_2);

            OkHttpClient sharedClient
                    = WebResourceHelper.getClient(context);
            OkHttpClient.Builder
                    builder = new OkHttpClient.Builder(sharedClient);

            Network wifiNetwork = CaptivePortalDetector.findWifiNetwork(
                    context, connectionManager);
            // With no Wi-Fi network found, the loop over rows ends, so every remaining row is
            // skipped, not just this one.
            if (null == wifiNetwork) {
                String msg = tag + "print:interrupted by no wifi connection";
                Log.w("g3.b", msg);
                break;
            }

            // Sockets are created from the Wi-Fi network's factory, so the requests go over that
            // network. The connect, read and write timeouts are each 12 seconds.
            builder.socketFactory(wifiNetwork.getSocketFactory());

            builder.connectTimeout(12L,
                    TimeUnit.SECONDS);
            builder.readTimeout(12L,
                    TimeUnit.SECONDS);
            builder.writeTimeout(12L,
                    TimeUnit.SECONDS);
            OkHttpClient client
                    = new OkHttpClient(builder);

            List pendingEntryList = (List) result.source;

            // size() is read on every pass, so entries appended while the list is being handled
            // are fetched in this same loop.
            for (int pendingEntryIx = 0; pendingEntryIx < pendingEntryList.size();
                    pendingEntryIx++) {

                // Cancellation, or advanceState returning true, ends only this row's list; the
                // outer loop still moves on to the next row.
                if (true == isCancelled() || true == AppHelper.ConnectionState.
                        advanceState()) {
                    String msg = tag + "print:interrupted by timed out";
                    Log.w("g3.b", msg);
                    break;
                }

                // Wi-Fi is checked again before every entry, because the connection can drop
                // during a long list.
                if (false == CaptivePortalDetector.isWifiConnected(
                        context, connectionManager)) {
                    String msg = tag
                            + "print:interrupted by no wifi connection";
                    Log.w("g3.b", msg);
                    break;
                }

                KeyValue keyValue
                        = (KeyValue) pendingEntryList.get(pendingEntryIx);
                String linkUrl = (String) keyValue.key;
                Integer linkDepth = (Integer) keyValue.value;

                // The url is registered before it is fetched, so a url queued twice or reached
                // again through a redirect is fetched once. An already-seen first entry still
                // counts as processed.
                if (true == markSeen(urlsByHash, linkUrl,
                        linkUrl.hashCode())) {
                    if (0 == pendingEntryIx) {
                        markProcessed();
                    }
                } else {
                    try {
                        URL baseUrl_ = new URL(linkUrl);
                        // Only the first entry is expanded through the host rewriters; for every
                        // other entry the parse only validates the url.
                        if (0 == pendingEntryIx) {
                            parseHostSpecificLinks(baseUrl_, linkUrl, linkDepth,
                                    pendingEntryList);
                        }
                    } catch (MalformedURLException e) {
                        String description = AnalyticsLogger.describeException(e);
                        String msg = description + ":" + linkUrl;

                        String sourceDesc = sourceName;
                        if (true == TextUtils.isEmpty(sourceDesc)) {
                            msg += "";
                        } else {
                            msg += " (" + sourceDesc + ")";
                        }

                        AnalyticsLogger.logError(
                                "Nd6hxbcYNB6rgEFRhGR5yDWR",
                                "WebResource",
                                description,
                                msg);

                        Log.e("g3.b", tag + "error:" + msg
                                + ":Nd6hxbcYNB6rgEFRhGR5yDWR");
                        Log.e("g3.b", tag + "error:"
                                + AppConstants.getStackTraceString(e));
                        // A malformed first entry also counts as processed, so the item is not
                        // left pending because of a bad link.
                        if (0 == pendingEntryIx) {
                            markProcessed();
                        }
                        continue;
                    }

                    // The standard HTTP directive max-stale=0 accepts no response that is stale
                    // past its expiry.
                    int maxStale = 0;
                    HashMap configs = new HashMap<>(5);
                    configs.put("Cache-Control", "max-stale="
                            + Integer.toString(maxStale));
                    Result safeResult = WebResourceHelper.fetchResource(
                            client, sourceName, linkUrl, configs);
                    // A failed fetch is only logged; for the first entry, markProcessed is not
                    // called on this path.
                    if (false == safeResult.enabled) {
                        String msg = new StringBuilder().append(tag)
                                .append("print:pendingEntryList[")
                                .append(pendingEntryIx).append("]:")
                                .append(linkUrl)
                                .append(";failed to open link in ")
                                .append(sourceName).toString();
                        Log.w("g3.b", msg);
                    } else {
                        if (0 == pendingEntryIx) {
                            markProcessed();
                        }
                        // Code 5 hands the result array to handleCachedResponse, and code 2 only
                        // releases it. Any other code is logged and thrown, and the exception
                        // propagates out of doInBackground.
                        switch (safeResult.errorCode) {
                            case 5:
                                handleCachedResponse(pendingEntryList,
                                        pendingEntryIx, linkUrl, linkDepth,
                                        (Object[]) safeResult.value);
                                break;
                            case 2:
                                WebResourceHelper.releaseResources(
                                        (Object[]) safeResult.value);
                                break;
                            default:
                                String reason = "unknown result code ("
                                        + Integer.toString(safeResult.errorCode) + ")";
                                AnalyticsLogger.logError(
                                        "F8jSwxqquJmPshSrJzSch9VE",
                                        "UnsupportedOperation", "getSmartConnection",
                                        reason);
                                throw new UnsupportedOperationException(reason
                                        + " at " + "F8jSwxqquJmPshSrJzSch9VE");
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Collects the resource links of the selected elements: images, inputs,
     * stylesheets, scripts, inline css and the og/twitter image.
     */
    public final void extractHtmlLinks(Document document, String selector,
            int linkDepth, List<KeyValue<String, Integer>>
            pendingEntryList) {
        // The selector limits which elements are scanned. Each element either queues urls, feeds
        // inline css to extractCssUrls, records an image meta tag, or is skipped.
        AbstractCollection elements = document.select(selector);
        if (null == elements) {
            // skip
        } else if (0 < elements.size()) {
            Iterator iter = elements.iterator();
            while (iter.hasNext()) {
                Element elem = (Element) iter.next();
                String tagName = elem.tagName();
                String srcAttr;
                // img and input take the attribute route in the else at the bottom. Among the
                // other tags, link and script fall through to the addLink after this chain once
                // their checks pass; style, meta and every other tag end with continue.
                if (true != "img".equals(tagName)
                        && true != "input".equals(tagName)) {
                    if (true == "link".equals(tagName)) {
                        srcAttr = elem.attr("rel");
                        if (null != srcAttr) {
                            srcAttr = srcAttr.toLowerCase(Locale.ENGLISH);
                        }
                        String srcAttr2 = elem.attr("type");
                        if (null != srcAttr2) {
                            srcAttr2 = srcAttr2.toLowerCase(Locale.ENGLISH);
                        }
                        // A link element counts as a stylesheet either by rel="stylesheet" or by
                        // type="text/css"; both values are compared lowercased.
                        if ("stylesheet".equals(srcAttr)
                                || "text/css".equals(srcAttr2)) {
                        } else {
                            continue;
                        }
                        // abs:href resolves the href against the document location, and a link
                        // that does not start with http after resolving is skipped.
                        srcAttr = elem.attr("abs:href");
                        if (true == TextUtils.isEmpty(srcAttr)) {
                            continue;
                        } else if (false == "http".regionMatches(true, 0,
                                srcAttr, 0, "http".length())) {
                            continue;
                        } else {
                            // add
                        }
                        {
                            boolean includes = false;

                            URL url_ = null;
                            try {
                                url_ = new URL(srcAttr);
                            } catch (MalformedURLException e) {
                                // skip if fail
                            }

                            if (null != url_) {
                                // Reduces the host to its last two labels for the ad-host check:
                                // 'a.b.example.com' becomes 'example.com', while 'example.com' has
                                // only one dot, does not match, and is compared whole. A url that
                                // fails to parse is not filtered.
                                String authority = url_
                                        .getHost().replaceAll(
                                                "(.+\\.)(.+\\.)(.+)", "$2$3");
                                if (true == WebResourceHelper.adHosts.
                                        contains(
                                        authority)) {
                                    includes = true;
                                }
                            }
                            if (true == includes) {
                                continue;
                            }
                        }
                    } else if (true == "script".equals(tagName)) {
                        // Scripts need a resolvable absolute http src, and inline scripts without
                        // src are skipped.
                        srcAttr = elem.attr("abs:src");
                        if (true == TextUtils.isEmpty(srcAttr)
                                || false == "http".regionMatches(true, 0,
                                srcAttr, 0, "http".length())) {
                            continue;
                        }
                    } else if (true == "style".equals(tagName)) {
                        // A style element counts only when its type attribute contains "/css", so
                        // a style element without a type is skipped.
                        srcAttr = elem.attr("type");
                        if (true == TextUtils.isEmpty(srcAttr)
                                || false == AppConstants.containsAny(
                                srcAttr.toLowerCase(Locale.ENGLISH), "/css")) {
                            continue;
                        }

                        // The inline css is scanned at this same linkDepth, which the caller has
                        // already raised by one. Relative urls in it are resolved against
                        // the document's location.
                        srcAttr = elem.data();
                        StringBuilder safeDataString
                                = new StringBuilder(srcAttr);
                        extractCssUrls(safeDataString, 
                                document.location(), linkDepth,
                                pendingEntryList);
                        continue;
                    } else if (true == "meta".equals(tagName)) {
                        // The property attribute is read first and name is used only when property
                        // is empty; the key is compared lowercased.
                        String metaKey = elem.attr("property");
                        if (true == TextUtils.isEmpty(metaKey)) {
                            metaKey = elem.attr("name");
                            if (true == TextUtils.isEmpty(metaKey)) {
                                continue;
                            }
                        }
                        metaKey = metaKey.toLowerCase(Locale.ENGLISH);
                        if (true == "og:image".equals(metaKey)
                                || "twitter:image".equals(metaKey)) {
                            // Only the first accepted image is used, and only while ogImageUrl is
                            // still empty.
                            if (true == TextUtils.isEmpty(ogImageUrl)) {
                                srcAttr = elem.attr("abs:content");
                                if (true == TextUtils.isEmpty(srcAttr)
                                        || false == "http".regionMatches(true, 0,
                                        srcAttr, 0, "http".length())) {
                                    // skip
                                    continue;
                                } else if (true == sourceName.equals(srcAttr)) {
                                    continue;
                                }
                                addLink(linkDepth, srcAttr, pendingEntryList);
                                // Set before the database work, so even a failed insert stops
                                // later image meta tags from being used.
                                ogImageUrl = srcAttr; 

                                String sourceName_ = sourceName;
                                String category_ = category;
                                long itemId_ = itemId;

                                TransactionManager manager
                                        = new TransactionManager(3);

                                manager.beginTransaction("WppFsf75HtvMV4Xxz8yDxWPB");
                                try {
                                    // The related items are updated only when insertExtraName succeeds
                                    // for this item. Their own results are not checked, and the
                                    // single commit covers them all.
                                    boolean ret = (ItemDao.table.insertExtraName(
                                            manager.writeDatabase, itemId_, srcAttr));
                                    if (false == ret) {
                                        Log.w("q2.b",
                                                "print:manager:transaction rollbacked");
                                    } else {
                                        // Looks up the ids for sourceName and category, passing
                                        // the hash code of their joined url and excluding this
                                        // item; when enabled, value is a long[] of those ids.
                                        Result safeResult
                                                = ItemDao.queryIdsExcluding(
                                                        manager.readDatabase,
                                                        sourceName_,
                                                        category_,
                                                        BaseItem.joinUrl(
                                                                sourceName_,
                                                                category_)
                                                        .hashCode(),
                                                        itemId_);
                                        if (true == safeResult.enabled) {
                                            // the same image for the related items
                                            long[] ids = (long[]) safeResult.value;
                                            for (long relateItemId : ids) {
                                                ItemDao.table.
                                                        insertExtraName(
                                                                manager.writeDatabase,
                                                                relateItemId, srcAttr);
                                            }
                                        }
                                        manager.setTransactionSuccessful();
                                    }
                                } finally {
                                    manager.endTransaction(
                                            "WppFsf75HtvMV4Xxz8yDxWPB");
                                }
                            }
                        }
                        continue;
                        
                    } else {
                        continue;
                    }
                    addLink(linkDepth, srcAttr, pendingEntryList);
                } else {
                    // Every src and data- attribute is considered, so one element can queue
                    // several urls, such as both src and data-src. data- values are taken raw
                    // rather than resolved, so only the ones that are already absolute http urls
                    // pass the check below.
                    Iterator iter_ = elem.attributes().iterator();
                    while (iter_.hasNext()) {
                        Attribute attribute = (Attribute) iter_.next();
                        String key = attribute.getKey();
                        if (true == "src".equals(key)) {
                            srcAttr = elem.attr("abs:src");
                        } else if (true == key.startsWith("data-")) {
                            // lazy
                            srcAttr = attribute.getValue();
                        } else {
                            continue;
                        }
                        if (true == TextUtils.isEmpty(srcAttr)
                                || false == "http".regionMatches(true, 0,
                                srcAttr, 0, "http".length())) {
                            continue;
                        }
                        {
                            boolean includes = false;

                            URL url_ = null;
                            try {
                                url_ = new URL(srcAttr);
                            } catch (MalformedURLException e) {
                                // skip if fail
                            }

                            if (null != url_) {
                                String authority = url_
                                        .getHost().replaceAll(
                                                "(.+\\.)(.+\\.)(.+)", "$2$3");
                                if (true == WebResourceHelper.adHosts.
                                        contains(
                                        authority)) {
                                    includes = true;
                                }
                            }
                            if (true == includes) {
                                continue;
                            }
                        }
                        // Queued at the depth the caller passed, which handleCachedResponse has
                        // already raised by one.
                        addLink(linkDepth, srcAttr, pendingEntryList);
                    }
                }
            }
        } else {

        }
    }

    /**
     * Follows the http links found in the string values of the object and
     * of its nested objects.
     */
    public final void extractJsonLinks(JSONObject obj, int linkDepth,
            List<KeyValue<String, Integer>> pendingEntryList) {

        String tag = new StringBuilder().append(itemTag).append("").toString();

        // Only String and JSONObject values are handled; other value types, arrays included, are
        // passed over.
        @SuppressWarnings("unchecked")
        Iterator<String> keys = obj.keys();
        while (true == keys.hasNext()) {
            String key = keys.next();
            Object value;
            try {
                value = obj.get(key);
            } catch (JSONException ignoredException) {
                continue;
            }
            if (value instanceof String) {
                String text = (String) value;
                // Case-insensitive prefix test, so https values pass as well.
                if (true == "http".regionMatches(true, 0,
                        text, 0, "http".length())) {
                    URL url = null;
                    try {
                        url = new URL((String) value);
                    } catch (MalformedURLException e) {
                        String description = AnalyticsLogger.describeException(e);
                        String msg = description
                            + ":" + text;
                        String sourceDesc = sourceName;
                        if (true == TextUtils.isEmpty(sourceDesc)) {
                            msg += "";
                        } else {
                            msg += " (" + sourceDesc + ")";
                        }
                        AnalyticsLogger.logError(
                            "tZXczgazvn48PrL2Aud6AGd2",
                            "WebResource",
                            description,
                            msg);
                        Log.e("g3.b", tag + "error:" + msg
                                + ":tZXczgazvn48PrL2Aud6AGd2");
                        Log.e("g3.b", tag + "error:"
                                + AppConstants.getStackTraceString(e));
                    }
                    if (null != url) {
                        // Goes through the host rewriters, so a url on a handled host is replaced
                        // by its alternatives instead of being queued itself.
                        parseHostSpecificLinks(url, text, linkDepth,
                                pendingEntryList);
                    }
                }
            } else if (value instanceof JSONObject) {
                // Nested objects are scanned recursively at the same linkDepth.
                extractJsonLinks((JSONObject) value, linkDepth,
                        pendingEntryList);
            }
        }
    }
}
