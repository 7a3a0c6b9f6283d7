/*
 * Scrapes news list pages into one ChannelObj of ChannelItems, dropping entries older than a
 * Calendar cutoff supplied by the caller. Each parser fetches HTML through AppConstants.fetchPage
 * and parses it with Jsoup, using the page URL as base so that abs: attributes resolve. It then
 * pairs each title anchor with nearby date, link and image elements. The timestamp and date
 * parsers follow numbered page links until a page holds an entry older than the cutoff, while the
 * post parser reads one page and fetches every article to learn its date. All three share two
 * static SimpleDateFormat instances, lock on them while parsing, and hand out the pooled channel
 * only when it gained items, releasing it to the pool otherwise.
 */
package app.news;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import pool.ChannelItemPool;
import pool.LabelChannelPool;
import app.pool.CursorRow;
import app.util.AppConstants;
import web.resource.WebResourceHelper;

/**
 * Holds the shared date formats and the three parser implementations; there is no instance state,
 * so each parse call works only on its arguments, its locals and the two static formats.
 */
public final class SiteParsers {
    /**
     * Pattern yy-MM-dd HH:mm:ss, used by TimestampListParser; SimpleDateFormat keeps parse state
     * internally, so each use is wrapped in synchronized on this instance.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT;
    /**
     * Pattern yy-MM-dd, used by DateListParser and PostListParser under the same locking rule;
     * parsed values are midnight of the day in the default time zone.
     */
    public static final SimpleDateFormat SHORT_DATE_FORMAT;

    /**
     * 时间列表解析
     */
    public static final class TimestampListParser implements ParserRegistry.PageParser {
        /**
         * @param entry    OkHttpClient
         * @param url      String url
         * @param headers  HttpHeader
         * @param calendar Calendar 早于此时间的条目不收录
         * @return 填充了ChannelItem的ChannelObj解析结果
         */
        @Override
        public final Result parse(
                final OkHttpClient entry,
                final String url,
                final HashMap headers,
                final Calendar calendar) {

            // ret starts disabled with an empty list and is switched to enabled only once the
            // channel holds at least one item, so callers see enabled false both on fetch failure
            // and on pages with nothing new.
            final ArrayList list = new ArrayList();
            final Result ret = new Result(list, false);
            Result rs;
            org.jsoup.nodes.Document doc;
            org.jsoup.select.Elements liElements;
            Date time;

            String uri = url;
            String tc;

            // The pooled channel must end up either in the result or back in the pool, which the
            // itemCount check after the loop decides.
            ChannelObj channel = LabelChannelPool.acquire("7nnhb6YhaT7Nb4QBETHrxt4N");
            channel.mode = 1;

            org.jsoup.nodes.Element liElement;
            org.jsoup.nodes.Element aElement;

            // Number of the next page link to look for; the first fetched page counts as 1, so
            // after it the loop seeks an anchor whose text is exactly "2", then "3", and so on.
            int i = 2;
            // b has two roles in turn: while items are read it stays true only if no entry
            // predates the cutoff, and during the link search it becomes true only when a next
            // page URL was found.
            boolean b;
            do {
                // rs.enabled false means no page body; paging stops, but items from earlier pages
                // stay in the channel.
                rs = AppConstants.fetchPage(entry, uri, headers);
                if (false == rs.enabled) {
                    tc = String.format(
                            Locale.ENGLISH,
                            "no stream returned:%s",
                            uri);
                    AnalyticsLogger.logError("zESW3XQhzKKxb3MTwSRFTZRV", "Sync", "invalidStream", tc);
                    Log.w("u2.u$c", new StringBuilder("print:")
                            .append(tc)
                            .append(":zESW3XQhzKKxb3MTwSRFTZRV")
                            .toString());
                    break;
                }

                // The body arrives as a StringBuilder in the CursorRow source; uri as base URI
                // lets the abs:href and abs:src lookups below turn relative links into absolute
                // ones.
                StringBuilder html = (StringBuilder) ((CursorRow) rs.value).source;
                doc = Jsoup.parse(html.toString(), uri);
                liElements = doc.select("a.list_title");
                // A page with no a.list_title anchors ends paging and is logged as invalidHtml,
                // keeping earlier items.
                if (null == liElements || liElements.size() <= 0) {
                    tc = String.format(
                            Locale.ENGLISH,
                            "no data returned:%s",
                            uri);
                    AnalyticsLogger.logError("3eU7y8KMPYNSd7DmkBdvLcZC", "Sync", "invalidHtml", tc);
                    Log.w("u2.u$c", new StringBuilder("print:")
                            .append(tc)
                            .append(":3eU7y8KMPYNSd7DmkBdvLcZC")
                            .toString());
                    break;
                }

                // Reset for each page and set false below as soon as one entry predates the
                // cutoff.
                b = true;
                for (org.jsoup.nodes.Element titleElement : liElements) {
                    // 查找 class 为 list_date 的兄弟节点
                    liElement = titleElement.nextElementSibling();
                    // The test compares the whole class attribute, so a sibling with class
                    // "list_date new" would not match.
                    while (null != liElement) {
                        if (true == "list_date".equals(liElement.attr("class"))) {
                            break;
                        }
                        liElement = liElement.nextElementSibling();
                    }
                    // Without a date sibling the for loop is left and the rest of this page's
                    // titles are skipped, while b still decides whether the next page is fetched.
                    if (null == liElement) {
                        break;
                    }
                    // Splits the date cell markup on runs of <br>, so "A<br><br>B" gives ss[0]
                    // "A", the timestamp text, and ss[1] "B", the body URL.
                    String[] ss = liElement.html().split("(<br>)+");

                    try {
                        synchronized (DATE_TIME_FORMAT) {
                            // yy reads two-digit years into the window SimpleDateFormat sets
                            // around the moment the format was created, from 80 years before to 20
                            // years after.
                            time = DATE_TIME_FORMAT.parse(ss[0].trim());
                        }
                        // An entry older than the cutoff is dropped and flags b so that no further
                        // page is fetched; later titles on this same page are still checked and
                        // kept if new enough.
                        if (calendar.getTimeInMillis() > time.getTime()) {
                            b = false;
                            continue;
                        }
                    } catch (ParseException ex) {
                        String msg = AnalyticsLogger.describeException(ex);
                        tc = new StringBuilder("parse ")
                                .append(ss[0])
                                .append(" with ")
                                .append(DATE_TIME_FORMAT.toPattern())
                                .append(" failed:")
                                .append(uri)
                                .toString();
                        AnalyticsLogger.logError("hhbdwUrXSrXHSRFKnZwjxNce", "Sync", msg, tc);
                        Log.e("u2.u$c", new StringBuilder("error:")
                                .append(tc)
                                .append(":hhbdwUrXSrXHSRFKnZwjxNce")
                                .toString());
                        Log.e("u2.u$c", new StringBuilder("error:").append(AppConstants.stackTraceString(ex)).toString());
                        continue;
                    }

                    ChannelItem item = ChannelItemPool.acquire("SRvY2BSQhba7N5xa8BMAMN4A");
                    item.setLayoutAndMode(4);
                    item.date = time;
                    // Stored untrimmed here, unlike in DateListParser.
                    item.bodyUrl = ss[1];

                    item.setRawValue(titleElement.ownText());

                    // The image sits in the element just before the title's parent: its first
                    // child is the article anchor, whose resolved href becomes the primary URL,
                    // and that anchor's first child is the image, whose resolved src becomes
                    // imageUrl.
                    liElement = titleElement.parent().previousElementSibling();
                    aElement = liElement.child(0);
                    item.setPrimaryUrl(aElement.attr("abs:href"));
                    aElement = aElement.child(0);
                    item.imageUrl = aElement.attr("abs:src");
                    channel.addItem(item);
                }
                // Once any entry on this page predated the cutoff, paging ends after this page.
                if (false == b) {
                    break;
                }
                // 查找下一页的链接
                liElements = doc.select("a.fpagelist_css");
                // No pagination anchors means this was the last page.
                if (null == liElements || liElements.size() <= 0) {
                    break;
                }
                // From here b records whether a link labelled with page number i exists; starting
                // false makes the do-while end when none is found.
                b = false;
                tc = Integer.toString(i);
                for (org.jsoup.nodes.Element aE : liElements) {
                    if (false == tc.equals(aE.ownText())) {
                        continue;
                    }
                    // An anchor with the right number but an empty href is passed over in favour
                    // of a later one with the same text.
                    uri = aE.attr("abs:href");
                    if (null == uri || 0 >= uri.length()) {
                        continue;
                    }

                    // i advances only when a link is taken, so the next pass seeks the following
                    // number.
                    i++;
                    b = true;
                    break;
                }
            } while (true == b);

            // An empty channel returns to the pool and ret stays disabled; otherwise the channel
            // becomes the single element of the returned list.
            if (channel.itemCount == 0) {
                LabelChannelPool.release(channel, "TeVGgfeAYYXpvvTpdWmBcV3Y");
            } else {
                list.add(channel);
                ret.value = list;
                ret.enabled = true;
            }

            return ret;
        }
    }

    /**
     * 日期列表解析
     */
    public static final class DateListParser implements ParserRegistry.PageParser {

        /**
         * @param entry    OkHttpClient
         * @param url      String url
         * @param headers  HttpHeader
         * @param calendar Calendar 早于此时间的条目不收录
         * @return 填充了ChannelItem的ChannelObj解析结果
         */
        @Override
        public final Result parse(
                final OkHttpClient entry,
                final String url,
                final HashMap headers,
                final Calendar calendar) {

            // Same result contract as TimestampListParser: ret turns enabled only when the channel
            // gains items.
            final ArrayList list = new ArrayList();
            final Result ret = new Result(list, false);
            Result rs;
            org.jsoup.nodes.Document doc;
            org.jsoup.select.Elements liElements;
            Date time;

            String uri = url;
            String tc;

            // Pooled channel, released at the end if no item was added.
            ChannelObj channel = LabelChannelPool.acquire("w3djJDJnB6BCdqDB4DLg5nrn");
            channel.mode = 1;

            org.jsoup.nodes.Element liElement;
            org.jsoup.nodes.Element aElement;

            // Next page number to seek, starting at 2 as in TimestampListParser.
            int i = 2;
            boolean b;
            // Captured once before any fetch, so every same-day entry on every page receives this
            // one substitute timestamp.
            Date date = new Date(System.currentTimeMillis());
            do {
                // A failed fetch stops paging and keeps what earlier pages produced.
                rs = AppConstants.fetchPage(entry, uri, headers);
                if (false == rs.enabled) {
                    tc = String.format(
                            Locale.ENGLISH,
                            "no stream returned:%s",
                            uri);
                    AnalyticsLogger.logError("PFrmDrZ7xZdy3B4D5YUwzVPg", "Sync", "invalidStream", tc);
                    Log.w("u2.u$b", new StringBuilder("print:")
                            .append(tc)
                            .append(":PFrmDrZ7xZdy3B4D5YUwzVPg")
                            .toString());
                    break;
                }

                StringBuilder html = (StringBuilder) ((CursorRow) rs.value).source;
                doc = Jsoup.parse(html.toString(), uri);
                liElements = doc.select("a.list_title");
                // A page without a.list_title anchors ends paging and is logged as invalidHtml.
                if (null == liElements || liElements.size() <= 0) {
                    tc = String.format(
                            Locale.ENGLISH,
                            "no data returned:%s",
                            uri);
                    AnalyticsLogger.logError("sTU2ABMgedeeNFhLEhvhP4MM", "Sync", "invalidHtml", tc);
                    Log.w("u2.u$b", new StringBuilder("print:")
                            .append(tc)
                            .append(":sTU2ABMgedeeNFhLEhvhP4MM")
                            .toString());
                    break;
                }

                // Reset for each page; cleared when an entry predates the cutoff.
                b = true;
                for (org.jsoup.nodes.Element titleElement : liElements) {
                    // 查找 class 为 list_date 的兄弟节点
                    liElement = titleElement.nextElementSibling();
                    while (null != liElement) {
                        if (true == "list_date".equals(liElement.attr("class"))) {
                            break;
                        }
                        liElement = liElement.nextElementSibling();
                    }
                    // A title with no list_date sibling ends the scan of this page.
                    if (null == liElement) {
                        break;
                    }
                    // ss[0] is the date text and ss[1] the body URL, split on runs of <br>.
                    String[] ss = liElement.html().split("(<br>)+");

                    try {
                        synchronized (SHORT_DATE_FORMAT) {
                            // Only a day is parsed here, so time is midnight of that day.
                            time = SHORT_DATE_FORMAT.parse(ss[0].trim());
                        }
                        // Since time is midnight, an entry dated on the cutoff's own day passes
                        // only when the cutoff is at or before that midnight; otherwise it is
                        // skipped and paging stops after this page.
                        if (calendar.getTimeInMillis() > time.getTime()) {
                            b = false;
                            continue;
                        }
                    } catch (ParseException ex) {
                        // An unparsable date drops only this entry after logging, and b is left
                        // unchanged.
                        String msg = AnalyticsLogger.describeException(ex);
                        tc = new StringBuilder("parse ")
                                .append(ss[0])
                                .append(" with ")
                                .append(SHORT_DATE_FORMAT.toPattern())
                                .append(" failed:")
                                .append(uri)
                                .toString();
                        AnalyticsLogger.logError("CYttn6PsX5uRUaPPWegVhAxs", "Sync", msg, tc);
                        Log.e("u2.u$b", new StringBuilder("error:")
                                .append(tc)
                                .append(":CYttn6PsX5uRUaPPWegVhAxs")
                                .toString());
                        Log.e("u2.u$b", new StringBuilder("error:").append(AppConstants.stackTraceString(ex)).toString());
                        continue;
                    }

                    ChannelItem item = ChannelItemPool.acquire("bNcH8TdSBaVDgPQRGjNDsKge");
                    item.setLayoutAndMode(4);

                    // 与起始日期同一天的条目使用当前时间
                    if (true == DateUtils2.isSameDate(calendar.getTime(), time)) {
                        item.date = date;
                    } else {
                        // Entries on any other day keep the parsed midnight value.
                        item.date = time;
                    }

                    // Trimmed so whitespace around the <br> separators stays out of bodyUrl.
                    item.bodyUrl = ss[1].trim();

                    // Same layout as in TimestampListParser: the element before the title's parent
                    // holds the article anchor, which in turn wraps the image.
                    liElement = titleElement.parent().previousElementSibling();
                    aElement = liElement.child(0);
                    item.setPrimaryUrl(aElement.attr("abs:href"));
                    aElement = aElement.child(0);
                    item.imageUrl = aElement.attr("abs:src");

                    item.setRawValue(titleElement.ownText());

                    channel.addItem(item);
                }
                // Any entry older than the cutoff stops paging after this page.
                if (false == b) {
                    break;
                }
                // 查找下一页的链接
                liElements = doc.select("a.fpagelist_css");
                // No pagination anchors means this was the last page.
                if (null == liElements || liElements.size() <= 0) {
                    break;
                }
                // b now turns true only when a link with text equal to i and a non-empty href is
                // found.
                b = false;
                tc = Integer.toString(i);
                for (org.jsoup.nodes.Element aE : liElements) {
                    if (false == tc.equals(aE.ownText())) {
                        continue;
                    }
                    uri = aE.attr("abs:href");
                    if (null == uri || 0 >= uri.length()) {
                        continue;
                    }

                    // Advancing i makes the next pass seek the following page number.
                    i++;
                    b = true;
                    break;
                }
            } while (true == b);

            // An empty channel is released and ret stays disabled; otherwise it is returned as the
            // list's only element.
            if (channel.itemCount == 0) {
                LabelChannelPool.release(channel, "Vw5ARRUHcQTnsFLvHe8BRRpe");
            } else {
                list.add(channel);
                ret.value = list;
                ret.enabled = true;
            }

            return ret;
        }
    }

    /**
     * 文章列表解析
     */
    public static final class PostListParser implements ParserRegistry.PageParser {
        public static final String TAG = DateListParser.class.getName();

        /**
         * @param entry    OkHttpClient
         * @param url      String url
         * @param headers  HttpHeader
         * @param calendar Calendar 早于此时间的条目不收录
         * @return 填充了ChannelItem的ChannelObj解析结果
         */
        @Override
        public final Result parse(
                final OkHttpClient entry,
                final String url,
                final HashMap headers,
                final Calendar calendar) {
            // ret turns enabled only when at least one article yields an item.
            final ArrayList list = new ArrayList();
            final Result ret = new Result(list, false);
            Result rs;
            org.jsoup.nodes.Document doc;
            org.jsoup.select.Elements liElements;

            String tc;

            // Pooled channel, released at the end if no item was added.
            ChannelObj channel = LabelChannelPool.acquire("8GZYLJdyhg4wBCKLedELhTn3");
            channel.mode = 1;

            org.jsoup.nodes.Element aElement;
            String uri;

            // Only the one list page at url is fetched; the do-while(false) below is a block that
            // break leaves early, not a loop, so this parser never follows further pages.
            rs = AppConstants.fetchPage(entry, url, headers);
            do {
                if (false == rs.enabled) {
                    tc = String.format(
                            Locale.ENGLISH,
                            "no stream returned:%s",
                            url);
                    AnalyticsLogger.logError("PFrmDrZ7xZdy3B4D5YUwzVPg", "Sync", "invalidStream", tc);
                    Log.w(TAG, new StringBuilder("print:")
                            .append(tc)
                            .append(":PFrmDrZ7xZdy3B4D5YUwzVPg")
                            .toString());
                    break;
                }

                StringBuilder html = (StringBuilder) ((CursorRow) rs.value).source;
                doc = Jsoup.parse(html.toString(), url);
                // Titles here are a.post_title anchors whose href is the article page; dates are
                // read from each article, not from this list.
                liElements = doc.select("a.post_title");
                if (null == liElements || liElements.size() <= 0) {
                    tc = String.format(
                            Locale.ENGLISH,
                            "no data returned:%s",
                            url);
                    AnalyticsLogger.logError("sTU2ABMgedeeNFhLEhvhP4MM", "Sync", "invalidHtml", tc);
                    Log.w(TAG, new StringBuilder("print:")
                            .append(tc)
                            .append(":sTU2ABMgedeeNFhLEhvhP4MM")
                            .toString());
                    break;
                }

                Map header;
                Result res;
                Object[] obj;
                InputStream iStream;
                Date time;
                // One extra request is made per title to read that article's date.
                for (org.jsoup.nodes.Element titleElement : liElements) {
                    uri = titleElement.attr("abs:href");
                    // Titles without a usable href are skipped before any request is made.
                    if (null == uri || 0 >= uri.length()) {
                        continue;
                    }

                    // time stays null unless the article is fetched with status 200 and its date
                    // text parses; a null time drops the title.
                    time = null;
                    // The do-while(true) always ends at the break after the switch, so it runs
                    // once and acts as a block that any failure can leave.
                    do {
                        try {
                            // Each request gets a fresh map of the same class as headers, created
                            // reflectively, so adding Method leaves the caller's map unchanged; a
                            // class without an accessible no-argument constructor makes this throw
                            // and the title is skipped.
                            header = (Map) headers.getClass().newInstance();
                            header.putAll(headers);
                            header.put("Method", "GET");
                        } catch (Exception ex) {
                            String msg = AnalyticsLogger.describeException(ex);
                            tc = msg + ':' + uri;
                            AnalyticsLogger.logError("F22sc3zFyUDUxmMdqjsRLT6B", "WebResource", msg, tc);
                            Log.e("u2.u", new StringBuilder("error:")
                                    .append(tc)
                                    .append(":F22sc3zFyUDUxmMdqjsRLT6B")
                                    .toString());
                            Log.e("u2.u", new StringBuilder("error:").append(AppConstants.stackTraceString(ex)).toString());

                            break;
                        }

                        // res.enabled false means nothing was fetched, and the title is dropped.
                        res = WebResourceHelper.fetchResource(entry, null, uri, header);
                        if (false == res.enabled) {
                            break;
                        }

                        // errorCode decides the shape of res.value: with 2 the resources are
                        // released unread, and with 5 it is an array holding the Response at 0,
                        // the status code at 1 and the body stream at 3.
                        switch (res.errorCode) {
                            case 2:
                                WebResourceHelper.releaseResources((Object[]) res.value);
                                break;
                            case 5:
                                obj = (Object[]) res.value;
                                // do-while(false) lets the status and parse checks exit early
                                // while still reaching releaseResources on obj below, on each path
                                // through this case.
                                do {
                                    // Any status other than 200 is logged and leaves time null.
                                    if (200 != ((Integer) obj[1])) {
                                        tc = new StringBuilder("HTTP response (")
                                                .append(((Integer) obj[1]))
                                                .append('/').append(((Response) obj[0]).message())
                                                .append(") returned:").append(uri).toString();
                                        AnalyticsLogger.logError("GQzde6gRbgU4JMUUmGxb4PdG", "WebResource",
                                                "invalidHttpResponse:", tc);
                                        Log.w("u2.u", "print:" + tc + ":GQzde6gRbgU4JMUUmGxb4PdG");
                                        break;
                                    }
                                    iStream = (InputStream) obj[3];
                                    try {
                                        // The body is parsed as UTF-8 with uri as base, and only
                                        // the first element with class date is read.
                                        liElements = Jsoup
                                                .parse(iStream, "UTF-8", uri)
                                                .select(".date");
                                        if (null == liElements || 0 == liElements.size()) {
                                            break;
                                        }
                                        synchronized (SHORT_DATE_FORMAT) {
                                            try {
                                                // The replacement keeps the last yyyy-MM-dd-shaped
                                                // run that follows at least one character; text that
                                                // starts with the date, or has none, is left as is
                                                // and parsed from its start. A four-digit year is
                                                // taken literally, since yy applies its century
                                                // window only to exactly two digits.
                                                time = SHORT_DATE_FORMAT.parse(liElements.get(0)
                                                        .ownText()
                                                        .replaceAll(".+([0-9]{4}\\-[0-9]{2}\\-[0-9]{2}).*", "$1"));
                                            } catch (ParseException ex) {
                                                // A failed parse leaves time null, so the title is
                                                // skipped after logging.
                                                String msg = AnalyticsLogger.describeException(ex);
                                                tc = new StringBuilder("parse ")
                                                        .append(liElements.get(0)
                                                                .ownText()
                                                                .replaceAll(".+([0-9]{4}\\-[0-9]{2}\\-[0-9]{2}).*", "$1"))
                                                        .append(" with ")
                                                        .append(DATE_TIME_FORMAT.toPattern())
                                                        .append(" failed:")
                                                        .append(uri)
                                                        .toString();
                                                AnalyticsLogger.logError("WGWsaWGSxy3CjYDxz6fDPR5T", "Sync", msg, tc);
                                                Log.e("u2.u", new StringBuilder("error:")
                                                        .append(tc)
                                                        .append(":WGWsaWGSxy3CjYDxz6fDPR5T")
                                                        .toString());
                                                Log.e("u2.u", new StringBuilder("error:").append(AppConstants.stackTraceString(ex)).toString());
                                            }
                                        }
                                    } catch (IOException ex) {
                                        // A read failure on the body stream is logged, and the
                                        // title is skipped with time still null.
                                        String msg = AnalyticsLogger.describeException(ex);
                                        tc = msg + ':' + uri;
                                        AnalyticsLogger.logError("MpNmPEb7Gu9Gx5gR626Emnfk", "Sync", msg, tc);
                                        Log.e("u2.u", new StringBuilder("error:")
                                                .append(tc)
                                                .append(":MpNmPEb7Gu9Gx5gR626Emnfk")
                                                .toString());
                                        Log.e("u2.u", new StringBuilder("error:").append(AppConstants.stackTraceString(ex)).toString());
                                    }
                                } while (false);

                                // Runs after both success and the early exits above, so the
                                // fetched resources are released once per status-5 result.
                                WebResourceHelper.releaseResources(obj);

                                break;
                            default:
                                // Any other code throws out of parse, abandoning the remaining
                                // titles and the items gathered so far.
                                tc = new StringBuilder("unknown result code (")
                                        .append(res.errorCode)
                                        .append(')').toString();
                                AnalyticsLogger.logError("XpPBmhFS7aW4CJt292XJZBYa", "UnsupportedOperation",
                                        "getSmartConnection", tc);
                                throw new UnsupportedOperationException(tc + " at XpPBmhFS7aW4CJt292XJZBYa");
                        }

                        break;
                    } while (true);

                    // Undated titles and titles older than the cutoff are skipped; unlike the
                    // paging parsers, nothing here ends the scan early.
                    if (null == time || calendar.getTimeInMillis() > time.getTime()) {
                        continue;
                    }
                    ChannelItem item = ChannelItemPool.acquire("KtaeeAewge58BjMhaZNZUrtN");
                    item.setLayoutAndMode(4);
                    item.date = time;
                    item.setPrimaryUrl(uri);
                    item.setRawValue(titleElement.ownText());
                    // 向前查找图片链接，遇到 table 为止
                    aElement = titleElement.previousElementSibling();
                    // The current element is tested first; if it is not an anchor, the loop steps
                    // back one sibling, stops if that sibling is a table, and otherwise tests it
                    // as an anchor.
                    do {
                        if (false == "a".equals(aElement.nodeName())) {
                            aElement = aElement.previousElementSibling();
                            if (false == "table".equals(aElement.nodeName())) {
                                continue;
                            }
                            break;
                        }
                        // The first anchor found supplies the image through its first child's
                        // resolved src; an empty src ends the search without an image.
                        uri = aElement.child(0).attr("abs:src");
                        if (null == uri || 0 >= uri.length()) {
                            break;
                        }
                        item.imageUrl = uri;
                        // The pattern matches jpg, jpeg (any run of e) and png in any letter case;
                        // a negative index means no known extension, leaving imageUrl set but
                        // sourceUrl unchanged.
                        int i = AppConstants.indexOfRegex(uri, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]");
                        if (0 > i) {
                            break;
                        }
                        // Query text after the extension is cut off: for "pic.JPG?w=1", with i at
                        // the dot, this yields "jpg" and sourceUrl "image/jpg", while "pic.jpeg"
                        // gives "image/jpeg".
                        int k = uri.indexOf("?", i);
                        uri = (k < 0 ? uri.substring(i + 1)
                                : uri.substring(i + 1, k)).toLowerCase(Locale.ENGLISH);
                        item.sourceUrl = new StringBuilder("image/").append(uri).toString();
                        break;
                    } while (true);

                    channel.addItem(item);
                }
            } while (false);

            // An empty channel is released and ret stays disabled; otherwise it becomes the list's
            // only element.
            if (channel.itemCount == 0) {
                LabelChannelPool.release(channel, "XnBfe8pGaNEBq4vkdAVVr4AQ");
            } else {
                list.add(channel);
                ret.value = list;
                ret.enabled = true;
            }

            return ret;
        }
    }

    static {
        // Both formats use Locale.ENGLISH and the default time zone; they are built once at class
        // load and shared by every parse call, which is why each parse locks on them.
        DATE_TIME_FORMAT = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SHORT_DATE_FORMAT = new SimpleDateFormat("yy-MM-dd", Locale.ENGLISH);
    }
}
