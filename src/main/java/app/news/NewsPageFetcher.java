/*
 * Collects dated news entries into one pooled channel, either by paging through a JSON endpoint
 * (fetchPage) or by scraping a single HTML listing page. fetchPage posts a page number, plus a
 * category when one is given, then walks the returned "data" array and keeps entries whose publish
 * time is not older than toCal. It requests the next page only while no older entry has appeared.
 * The nested PageParser classes either set request details and delegate to fetchPage, or parse
 * HTML blocks with jsoup using the same date rule. Every path hands items to the channel, returns
 * unused pooled objects, and reports success only when at least one item was collected.
 */
package app.news;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import app.analytics.AnalyticsLogger;
import app.channel2.ChannelItemService;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.pool.CursorRow;
import pool.ChannelItemPool;
import pool.LabelChannelPool;
import okhttp3.OkHttpClient;
import app.util.AppConstants;

public final class NewsPageFetcher {

    /**
     * Shared by every parser in this file; SimpleDateFormat keeps mutable parse state, so each
     * parse() call below holds this instance's monitor. The two-digit "yy" year and the space
     * before the time must match the incoming text.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Pages through a JSON listing until an entry older than toCal is seen or a request or parse
     * fails. props is written into, so the caller's map keeps the added entries afterwards. On
     * return the Result holds a one-element list with the filled channel and enabled=true, or an
     * empty list and enabled=false when nothing qualified.
     */
    public static Result fetchPage(OkHttpClient ctx, String url, HashMap props, Calendar toCal, String cat) {
        ArrayList channelSl = new ArrayList();
        // Starts as a failure result; it is only switched to success after the loop, and only if
        // the channel received items.
        Result ret0 = new Result<>(channelSl, false);
        // mode is set to 1 on every channel acquired in this file before items are added.
        ChannelObj channel = LabelChannelPool.acquire("xBB6JAf5hwZAPMACbx8zjeYF");
        channel.mode = 1;
        // At most one pooled item is held at a time: it is acquired lazily, filled, and either
        // handed to the channel or reused for the next entry.
        ChannelItem item = null;
        int page = 1;
        String errStr = null;
        // stays true until a page holds an item older than toCal
        boolean go = true;
        do {
            // Both header entries are rewritten on every pass, so the POST body always carries the
            // current page number.
            props.put("X-Requested-With", "XMLHttpRequest");
            String postStr = null;
            // For example, cat "12" and page 3 give "cat=12&page=3", while a null or empty cat
            // gives "page=3".
            if (cat != null && cat.length() > 0) {
                postStr = String.format(Locale.ENGLISH, "cat=%s&page=%s", cat, page);
            } else {
                postStr = String.format(Locale.ENGLISH, "page=%s", page);
            }
            props.put("POST", postStr);
            Result ret = AppConstants.loadUrl(ctx, url, (HashMap) props);
            // Breaking here keeps the items already gathered from earlier pages, so a failure on
            // page 2 can still return page 1's entries.
            if (ret.enabled == false) {
                errStr = String.format(Locale.ENGLISH, "no stream returned:%s", url);
                String LP = "3gLdAgBbrBLsQyzj9j9dxFJn";
                AnalyticsLogger.logError("3gLdAgBbrBLsQyzj9j9dxFJn", "Sync", "invalidStream", errStr);
                String LT = "print:" + errStr + ":" + LP;
                Log.w("u2.v", LT);
                break;
            }
            CursorRow crow = (CursorRow) ret.value;
            // The loader's result is expected to be a CursorRow whose source is a StringBuilder
            // holding the response text.
            String contentstr = ((StringBuilder) crow.source).toString();
            JSONArray jsonArray = null;
            try {
                // The response must be an object whose "data" member is an array. A JSONException
                // ends paging the same way a failed load does.
                JSONObject root = new JSONObject(contentstr);
                Object oo = root.get("data");
                jsonArray = (JSONArray) oo;
            } catch (JSONException ex) {
                String exStr = AnalyticsLogger.describeException(ex);
                errStr = exStr + ":" + url;
                String LP = "GZw4ePHEuYevrET9hxaZEkBk";
                AnalyticsLogger.logError("GZw4ePHEuYevrET9hxaZEkBk", "Sync", exStr, errStr);
                String LT = "error:" + errStr + ":" + LP;
                Log.e("u2.v", LT);
                String stk = "error:" + AppConstants.getStackTrace(ex);
                Log.e("u2.v", stk);
                break;
            }
            int len = jsonArray.length();
            if (len > 0) {
                JSONObject json = null;
                String keyStr = null;
                // Walks the array from its last element to its first, so len is the index of the
                // current entry, and that index is what the error message reports.
                while (--len >= 0) {
                    try {
                        json = (JSONObject) jsonArray.get(len);
                        keyStr = "publish_datetime";
                        String dateStr = json.getString(keyStr);
                        Date date = null;
                        try {
                            synchronized (dateTimeFormat) {
                                date = dateTimeFormat.parse(dateStr);
                            }
                            // The cutoff is inclusive. With toCal at 1000 ms, an entry at 1000 ms
                            // or 2000 ms is kept, and one at 999 ms sets go to false.
                            if (toCal.getTimeInMillis() <= date.getTime()) {
                                keyStr = "articleLink";
                                String articleLink = json.getString(keyStr);
                                // An entry with an empty link is skipped, and any item acquired
                                // earlier stays held for the next entry.
                                if (articleLink == null || articleLink.length() <= 0) {
                                    continue;
                                }
                                // The held item is reset with reset4 instead of taking another
                                // from the pool. This happens when an earlier entry threw after
                                // the item was acquired but before it was added.
                                if (item == null) {
                                    item = ChannelItemPool.acquire("CuEgBnH4SVS6KCCf84ruDVM5");
                                    item.setLayoutAndMode(4);
                                } else {
                                    item.reset4();
                                }
                                item.date = date;
                                item.setPrimaryUrl(articleLink);
                                // keyStr is updated before each read so that the JSONException
                                // message names the key being read when the failure happened.
                                keyStr = "tc";
                                JSONObject titleObj = (JSONObject) json.get("title");
                                item.setRawValue(titleObj.getString(keyStr));
                                keyStr = "content";
                                // "content" and "imagePath" are optional, and their absence leaves
                                // the item's fields as acquire or reset4 left them.
                                if (true == json.has(keyStr)) {
                                    item.bodyUrl = json.getString(keyStr);
                                }
                                keyStr = "imagePath";
                                if (true == json.has(keyStr)) {
                                    String imagePath = json.getString(keyStr);
                                    if (imagePath != null && imagePath.length() > 0) {
                                        item.imageUrl = imagePath;
                                        // startIdx is one past the index indexOfRegex reports, and
                                        // ext runs from there to the next '?' or the end. If the
                                        // dot of ".JPG" in "a/b.JPG?w=1" is reported at 3,
                                        // startIdx is 4, '?' is at 7, ext is "jpg" and sourceUrl
                                        // becomes "image/jpg". A reported -1 gives startIdx 0, and
                                        // sourceUrl is then left unset.
                                        int startIdx = AppConstants.indexOfRegex(imagePath, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]") + 1;
                                        int endIdx = imagePath.indexOf("?", startIdx);
                                        String ext = endIdx < 0 ? imagePath.substring(startIdx) : imagePath.substring(startIdx, endIdx);
                                        ext = ext.toLowerCase(Locale.ENGLISH);
                                        if (startIdx > 0) {
                                            item.sourceUrl = "image/" + ext;
                                        }
                                    }
                                }
                                // The channel now holds the item, so the local reference is
                                // cleared; otherwise the next entry would reset and overwrite an
                                // item already stored in the channel.
                                channel.addItem(item);
                                item = null;
                            } else {
                                // An older entry stops further page requests, but the rest of the
                                // current array is still scanned, so newer entries later in the
                                // walk are still kept.
                                go = false;
                            }
                        } catch (ParseException ex) {
                            String exStr = AnalyticsLogger.describeException(ex);
                            errStr = "parse " + dateStr + " with " + dateTimeFormat.toPattern() + " failed:" + url;
                            String LP = "EvsKjhwyUYXMFKUxDeJHSVAJ";
                            AnalyticsLogger.logError("EvsKjhwyUYXMFKUxDeJHSVAJ", "Sync", exStr, errStr);
                            String LT = "error:" + errStr + ":" + LP;
                            Log.e("u2.v", LT);
                            String stk = "error:" + AppConstants.getStackTrace(ex);
                            Log.e("u2.v", stk);
                            continue;
                        }
                    } catch (JSONException ex) {
                        String exStr = AnalyticsLogger.describeException(ex);
                        errStr = "getString(" + keyStr + ") at getJSONObject(" + len + ") failed:" + url;
                        String LP = "wbSYRGHeaXqz7nzwrd8wMYCG";
                        AnalyticsLogger.logError("wbSYRGHeaXqz7nzwrd8wMYCG", "Sync", exStr, errStr);
                        String LT = "error:" + errStr + ":" + LP;
                        Log.e("u2.v", LT);
                        String stk = "error:" + AppConstants.getStackTrace(ex);
                        Log.e("u2.v", stk);
                        continue;
                    }
                }
                // Advances to the next page only while go is still true, meaning no entry on this
                // page fell before toCal.
                go = true == go ? (++page > 0 ? true : false) : false;
            } else {
                // An empty "data" array is treated as the end of the listing and stops paging.
                errStr = String.format(Locale.ENGLISH, "no data returned:%s", url);
                String LP = "PUNCHXQKeVQSy4e4KZ5fmjJ3";
                AnalyticsLogger.logError("PUNCHXQKeVQSy4e4KZ5fmjJ3", "Sync", "invalidJson", errStr);
                String LT = "print:" + errStr + ":" + LP;
                Log.w("u2.v", LT);
                break;
            }
        } while (go);

        // An item acquired but never added, for example because its entry failed midway, goes back
        // to the item pool here.
        if (item != null) {
            ChannelItemPool.release(item, "GpJuFARJGgrFDAD428mqQ9Py");
        }
        // An empty channel is returned to its pool and never appears in the result, so callers see
        // enabled=false and an empty list.
        if (channel.itemCount == 0) {
            LabelChannelPool.release(channel, "Sg7ghwV8qA5f4eRpEyTzKRCn");
        } else {
            channelSl.add(channel);
            ret0.value = channelSl;
            ret0.enabled = true;
        }
        return ret0;
    }

    /**
     * Realtime feed: sets fixed Host and Referer headers in props, then pages the fixed endpoint
     * through fetchPage with no category.
     */
    public static final class InstantNewsLoader implements ParserRegistry.PageParser {
        @Override
        public final Result parse(OkHttpClient ctx, String url, HashMap props, Calendar toCal)  {
            props.put("Host", "std.stheadline.com");
            props.put("Referer", "https://std.stheadline.com/realtime/%E5%8D%B3%E6%99%82");
            // The empty cat makes every request body just "page=N".
            return fetchPage(ctx, "https://std.stheadline.com/realtime/get_more_instant_news", props, toCal, "");
        }
    }

    /**
     * Scrapes a single HTML page, with no paging, for "div.media" blocks and keeps those dated at
     * or after toCal. Unlike fetchPage, an older block does not stop the scan; each block is
     * checked on its own.
     */
    public static final class MediaListParser implements ParserRegistry.PageParser {
        @Override
        public final Result parse(OkHttpClient ctx, String p_sUrl, HashMap props, Calendar toCal)  {
            ArrayList channelSl = new ArrayList();
            Result ret0 = new Result<>(channelSl, false);
            ChannelObj channel = LabelChannelPool.acquire("VZymDNQCWJC7GjKH6hetJELG");
            channel.mode = 1;

            ChannelItem item = null;
            String errStr = null;
            // No POST entry is set here, so any request settings in props come from the caller.
            Result ret = AppConstants.loadUrl(ctx, p_sUrl, (HashMap) props);
            boolean enabled = ret.enabled;
            // Both operands are the same flag, so this branch runs exactly when the load
            // succeeded.
            if (true == enabled && true == enabled) {
                CursorRow crow = (CursorRow) ret.value;
                StringBuilder sb = (StringBuilder) crow.source;

                // Passing the page URL as base URI lets the "abs:" attribute lookups below resolve
                // relative links into absolute ones.
                final Document doc = Jsoup.parse(sb.toString(), p_sUrl);
                Elements divs = doc.select("div.media");

                if (divs != null && divs.size() > 0) {
                    Iterator<org.jsoup.nodes.Element> divIt = divs.iterator();
                    while (divIt.hasNext()) {
                        org.jsoup.nodes.Element div = divIt.next();
                        Elements spans = div.select("span.date");
                        // Blocks without a "span.date" are ignored; ownText takes only the span's
                        // direct text, not text of nested elements.
                        if (spans != null && spans.size() > 0) {
                            String dateStr = spans.get(0).ownText();

                            Date date = null;
                            try {
                                synchronized (dateTimeFormat) {
                                    date = dateTimeFormat.parse(dateStr);
                                }
                                // Same inclusive cutoff as fetchPage: a block dated exactly at
                                // toCal is kept.
                                if (toCal.getTimeInMillis() <= date.getTime()) {
                                    if (item == null) {
                                        item = ChannelItemPool.acquire("YqHVh7eqVt7dVXcupBsyePqD");
                                        item.setLayoutAndMode(4);
                                    } else {
                                        item.reset4();
                                    }
                                    item.date = date;

                                    // A dated block without a title link is not added, and the
                                    // item acquired for it is reused by the next block.
                                    Elements atags = div.select("div.media-body > * > a.title");
                                    if (atags != null && atags.size() > 0) {
                                        org.jsoup.nodes.Element a = atags.get(0);
                                        String href = a.attr("abs:href");
                                        item.setPrimaryUrl(href);
                                        String h4b = a.text();
                                        item.setRawValue(h4b);
                                        // The image is optional; without it imageUrl keeps
                                        // whatever acquire or reset4 left.
                                        Elements imgs = div.select("div.thumbnail > a > img");
                                        if (imgs != null && imgs.size() > 0) {
                                            org.jsoup.nodes.Element img = imgs.get(0);
                                            item.imageUrl = img.attr("abs:src");
                                        }

                                        channel.addItem(item);
                                        item = null;
                                    }
                                }
                            } catch (ParseException ex) {
                                String exStr = AnalyticsLogger.describeException(ex);
                                errStr = "parse " + dateStr + " with " + dateTimeFormat.toPattern() + " failed:" + p_sUrl;
                                String LP = "v9ANZ9U6KmNSJvbHZHKvWzLN";
                                AnalyticsLogger.logError("v9ANZ9U6KmNSJvbHZHKvWzLN", "Sync", exStr, errStr);
                                String LT = "error:" + errStr + ":" + LP;
                                Log.e("u2.v$d", LT);
                                String stk = "error:" + AppConstants.getStackTrace(ex);
                                Log.e("u2.v$d", stk);
                                continue;
                            }
                        }
                    }
                } else {
                    // A page without any "div.media" is logged as a failure and falls through to
                    // the empty result.
                    errStr = String.format(Locale.ENGLISH, "no data returned:%s", p_sUrl);
                    String LP = "Xn2SCNuvBDvGE8tspSVyKwjV";
                    AnalyticsLogger.logError("Xn2SCNuvBDvGE8tspSVyKwjV", "Sync", "invalidHtml", errStr);
                    String LT = "print:" + errStr + ":" + LP;
                    Log.w("u2.v$d", LT);
                }
            } else {
                errStr = String.format(Locale.ENGLISH, "no stream returned:%s", p_sUrl);
                String LP = "PeXGgJ2cdHgJmw36Aze3rztk";
                AnalyticsLogger.logError("PeXGgJ2cdHgJmw36Aze3rztk", "Sync", "invalidStream", errStr);
                String LT = "print:" + errStr + ":" + LP;
                Log.w("u2.v$d", LT);
            }

            // Releases the leftover item from a block that had a date but no title link.
            if (item != null) {
                ChannelItemPool.release(item, "LaUCk42wYge7RSdJajvE23Lv");
            }
            if (channel.itemCount == 0) {
                LabelChannelPool.release(channel, "yVP6nZmUfz69VBmUf7dwMjkY");
            } else {
                channelSl.add(channel);
                ret0.value = channelSl;
                ret0.enabled = true;
            }
            return ret0;
        }
    }

    /**
     * Builds a category listing request from the query string of p_sUrl and delegates to
     * fetchPage. It tightens the cutoff to the latest date already stored for this URL.
     */
    public static final class MoreNewsLoader implements ParserRegistry.PageParser {
        @Override
        public final Result parse(OkHttpClient ctx, String p_sUrl, HashMap props, Calendar toCal)  {

            ChannelObj channel = LabelChannelPool.acquire("pw2gD6pq3saUNesRstEGzzXr");
            channel.mode = 1;

            Result result;
            // Without a '?' there is nothing to parse, so the result is a failure with an empty
            // list.
            int sep = p_sUrl.indexOf("?");
            if (sep < 0) {
                String errStr = String.format(Locale.ENGLISH, "no parameter defined");
                errStr = "print:p_sUrl:" + p_sUrl + ";" + errStr;
                Log.w("u2.v$c", errStr);
                ArrayList channelSl = new ArrayList();
                result = new Result<>(channelSl, false);
            } else {
                String url = "https://std.stheadline.com/";
                String cat = "";
                String subdir = "";
                // Splits on '&' and then '='. "x?cat=7&path=news/local" gives cat "7" and subdir
                // "news/local". A parameter with no '=' yields an empty value, and a repeated name
                // keeps its last value. Values are used as they appear, without decoding.
                String[] lsParam = p_sUrl.substring(sep + 1).split("&");
                for (String param : lsParam) {
                    String[] pairArray = param.split("=");
                    String value = pairArray.length > 1 ? pairArray[1] : "";
                    if (true == "cat".equals(pairArray[0])) {
                        cat = value;
                    } else if (true == "path".equals(pairArray[0])) {
                        subdir = value;
                    }
                }

                Date d = ChannelItemService.queryLatestDate(p_sUrl.replaceAll("^http", "app"));
                // The calendar is cloned so that setTime below never changes the caller's toCal.
                Calendar toCal1 = (Calendar) toCal.clone();
                if (null != d) {
                    toCal1 = (Calendar) toCal.clone();
                    // The effective cutoff becomes the later of toCal and the stored latest date.
                    // Since fetchPage compares inclusively, an entry exactly at the stored date is
                    // still collected.
                    if (toCal1.getTimeInMillis() <= d.getTime()) {
                        toCal1.setTime(d);
                    }
                }
                // For example, subdir "news/local" yields the base URL followed by
                // "news/local/get_more_news".
                url += subdir;
                url += "/get_more_news";
                result = fetchPage(ctx, url, props, toCal1, cat);
            }
            // The channel acquired at the start is returned to the pool on both branches; the
            // result comes from fetchPage or the no-parameter branch.
            LabelChannelPool.release(channel, "pw2gD6pq3saUNesRstEGzzXr");
            return result;
        }
    }

    /**
     * Same scan as MediaListParser, but over "div.heading-4" blocks, and it also copies a
     * description paragraph into bodyUrl.
     */
    public static final class HeadingListParser implements ParserRegistry.PageParser {
        @Override
        public final Result parse(OkHttpClient ctx, String p_sUrl, HashMap props, Calendar toCal)  {
            ArrayList channelSl = new ArrayList();
            Result ret0 = new Result<>(channelSl, false);
            ChannelObj channel = LabelChannelPool.acquire("BKvUSYwgr5gURgfG3Bm7DHr9");
            channel.mode = 1;

            ChannelItem item = null;
            String errStr = null;
            Result ret = AppConstants.loadUrl(ctx, p_sUrl, (HashMap) props);
            boolean enabled = ret.enabled;
            if (true == enabled && true == enabled) {
                CursorRow crow = (CursorRow) ret.value;
                StringBuilder sb = (StringBuilder) crow.source;

                final Document doc = Jsoup.parse(sb.toString(), p_sUrl);
                Elements divs = doc.select("div.heading-4");

                if (divs != null && divs.size() > 0) {
                    Iterator<org.jsoup.nodes.Element> divIt = divs.iterator();
                    while (divIt.hasNext()) {
                        org.jsoup.nodes.Element div = divIt.next();
                        Elements spans = div.select("span.date");
                        if (spans != null && spans.size() > 0) {
                            String dateStr = spans.get(0).ownText();

                            Date date = null;
                            try {
                                synchronized (dateTimeFormat) {
                                    date = dateTimeFormat.parse(dateStr);
                                }
                                if (toCal.getTimeInMillis() <= date.getTime()) {
                                    if (item == null) {
                                        item = ChannelItemPool.acquire("CDFrHUGmTK5nZQXk9C83ju9X");
                                        item.setLayoutAndMode(4);
                                    } else {
                                        item.reset4();
                                    }
                                    item.date = date;

                                    Elements atags = div.select("div.media-body > * > a.title");
                                    if (atags != null && atags.size() > 0) {
                                        org.jsoup.nodes.Element a = atags.get(0);
                                        String href = a.attr("abs:href");
                                        item.setPrimaryUrl(href);
                                        String h4b = a.text();
                                        item.setRawValue(h4b);

                                        // The description is optional. When present, its text has
                                        // a fixed bracketed marker string removed wherever it
                                        // occurs.
                                        Elements bodyDivs = div.select("div.media-body > p.description");
                                        if (bodyDivs != null && bodyDivs.size() > 0) {
                                            String bodyStr = bodyDivs.get(0).text();
                                            bodyStr = bodyStr.replaceAll("（星島日報報道）", "");
                                            item.bodyUrl = bodyStr;
                                        }

                                        Elements imgs = div.select("div.thumbnail > a > img");
                                        if (imgs != null && imgs.size() > 0) {
                                            org.jsoup.nodes.Element img = imgs.get(0);
                                            item.imageUrl = img.attr("abs:src");
                                        }

                                        channel.addItem(item);
                                        item = null;
                                    }
                                }
                            } catch (ParseException ex) {
                                String exStr = AnalyticsLogger.describeException(ex);
                                errStr = "parse " + dateStr + " with " + dateTimeFormat.toPattern() + " failed:" + p_sUrl;
                                String LP = "v9ANZ9U6KmNSJvbHZHKvWzLN";
                                AnalyticsLogger.logError("v9ANZ9U6KmNSJvbHZHKvWzLN", "Sync", exStr, errStr);
                                String LT = "error:" + errStr + ":" + LP;
                                Log.e("u2.v$a", LT);
                                String stk = "error:" + AppConstants.getStackTrace(ex);
                                Log.e("u2.v$a", stk);
                                continue;
                            }
                        }
                    }
                } else {
                    errStr = String.format(Locale.ENGLISH, "no data returned:%s", p_sUrl);
                    String LP = "G7d4Dtf9ue2rcjmKbdRUVjqd";
                    AnalyticsLogger.logError("G7d4Dtf9ue2rcjmKbdRUVjqd", "Sync", "invalidHtml", errStr);
                    String LT = "print:" + errStr + ":" + LP;
                    Log.w("u2.v$a", LT);
                }
            } else {
                errStr = String.format(Locale.ENGLISH, "no stream returned:%s", p_sUrl);
                String LP = "ThvefbT75GGqeFKhR7DzcLhf";
                AnalyticsLogger.logError("ThvefbT75GGqeFKhR7DzcLhf", "Sync", "invalidStream", errStr);
                String LT = "print:" + errStr + ":" + LP;
                Log.w("u2.v$a", LT);
            }

            if (item != null) {
                ChannelItemPool.release(item, "np2SJmRTrHZEUKVRMWPZATA6");
            }
            // As in the other parsers, success is reported only when at least one item reached the
            // channel.
            if (channel.itemCount == 0) {
                LabelChannelPool.release(channel, "sAn4vQvFyCjgc2szZPMXmhDw");
            } else {
                channelSl.add(channel);
                ret0.value = channelSl;
                ret0.enabled = true;
            }
            return ret0;
        }
    }
}
