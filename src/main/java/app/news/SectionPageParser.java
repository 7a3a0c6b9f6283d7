/*
 * Scrapes a timeline HTML page in two passes over the same parsed document. The first pass reads
 * "ul.txt" blocks, keeps those whose day is not before toCal, builds items and indexes them by
 * article link. The second pass reads "ul.pic" blocks and attaches image URLs to items found under
 * the same link. Each kept article also triggers a call to loadPublishDate for its link, which may
 * replace the day-only listing date.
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.channel3.BaseItem;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.pool.CursorRow;
import pool.ChannelItemPool;
import pool.LabelChannelPool;
import okhttp3.OkHttpClient;
import app.util.AppConstants;

public final class SectionPageParser {

    /**
     * Parses day-only text, so every parsed Date falls at midnight in the JVM's default time zone.
     * Access is synchronized on the instance because SimpleDateFormat is not safe for concurrent
     * use.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd", Locale.ENGLISH);

    /**
     * Single-page timeline parser. It returns the filled channel with enabled=true, or an empty
     * failure result when nothing qualified.
     */
    public static final class TimelineParser implements ParserRegistry.PageParser {
        @Override
        public final Result parse(OkHttpClient ctx, String p_sUrl, HashMap props, Calendar toCal) {
            ArrayList channelSl = new ArrayList();
            Result ret0 = new Result<>(channelSl, false);

            String errStr = null;
            ChannelObj channel = LabelChannelPool.acquire("3HhffpXk7pkWcgRDjpwngEMj");
            channel.mode = 1;

            // Maps each kept article href to its item, so the image pass can find items by link. A
            // repeated href maps only to the item added last.
            HashMap imgUrls = new HashMap<String, ChannelItem>();
            Result ret = AppConstants.loadUrl(ctx, p_sUrl, (HashMap) props);
            boolean enabled = ret.enabled;
            if (true == enabled && true == enabled) {
                CursorRow crow = (CursorRow) ret.value;
                StringBuilder sb = (StringBuilder) crow.source;

                org.jsoup.nodes.Document doc = Jsoup.parse(sb.toString(), p_sUrl);
                Elements uls = doc.select("ul.txt");
                if (uls == null || uls.size() <= 0) {
                    errStr = String.format(Locale.ENGLISH, "no data returned:%s", p_sUrl);
                    String LP = "ZVTbQeuJuZurLbqJTPKVXX7E";
                    AnalyticsLogger.logError("ZVTbQeuJuZurLbqJTPKVXX7E", "Sync", "invalidHtml", errStr);
                    String LT = "print:" + errStr + ":" + LP;
                    Log.w("u2.w", LT);
                } else {
                    Iterator<Element> ulIt = uls.iterator();
                    while (ulIt.hasNext()) {
                        Element ul = ulIt.next();
                        Elements lis = ul.select("li.time");
                        if (lis != null && lis.size() > 0) {
                            // The date is the own text of the first child of the first "li.time".
                            // This requires that li to have at least one child element.
                            Element li = lis.get(0);
                            Element span = li.child(0);
                            String dateStr = span.ownText();

                            Date date = null;
                            try {
                                synchronized (dateFormat) {
                                    date = dateFormat.parse(dateStr);
                                }
                                // Because the listing date is midnight, an entry listed on the
                                // same day as a toCal set at noon compares below it and is
                                // skipped.
                                if (toCal.getTimeInMillis() <= date.getTime()) {
                                    lis = ul.select("li.title");
                                    if (lis == null || lis.size() <= 0) {
                                        continue;
                                    }
                                    li = lis.get(0);
                                    span = li.child(0);
                                    String href = span.attr("abs:href");
                                    // Entries whose title anchor has no resolvable href are
                                    // skipped before any pooled item is acquired, so nothing leaks
                                    // here.
                                    if (href == null || href.length() <= 0) {
                                        continue;
                                    }
                                    // Each kept entry gets a fresh item, because every acquired
                                    // item reaches the channel on this path.
                                    ChannelItem item = ChannelItemPool.acquire("xs6U2T8LpUbJvMhN7929K5dH");
                                    item.setLayoutAndMode(4);
                                    item.date = date;

                                    // prefer the article page's own date when it matches the listed one
                                    Date pageDate = AppConstants.loadPublishDate(ctx, href, (HashMap) props);
                                    if (pageDate == null) {
                                        item.date = date;
                                    } else if (true == DateUtils2.isSameDate(pageDate, date)) {
                                        item.date = pageDate;
                                    } else {
                                        item.date = date;
                                    }
                                    item.setPrimaryUrl(href);
                                    String h4b = li.text();
                                    item.setRawValue(h4b);

                                    lis = ul.select("li.intro");
                                    if (lis != null && lis.size() > 0) {
                                        li = lis.get(0);
                                        String bodyStr = li.text();
                                        // Strips every plain space character, so "a b c" becomes
                                        // "abc"; other whitespace characters are left as they are.
                                        bodyStr = bodyStr.replaceAll(" ", "");
                                        item.bodyUrl = bodyStr;
                                    }

                                    channel.addItem(item);
                                    imgUrls.put(href, item);
                                }
                            } catch (ParseException ex) {
                                String exStr = AnalyticsLogger.describeException(ex);
                                errStr = "parse " + dateStr + " with " + dateFormat.toPattern() + " failed:" + p_sUrl;
                                String LP = "yUJGrrDw6JTe2vjbnGVCfKHV";
                                AnalyticsLogger.logError("yUJGrrDw6JTe2vjbnGVCfKHV", "Sync", exStr, errStr);
                                String LT = "error:" + errStr + ":" + LP;
                                Log.e("u2.w", LT);
                                String stk = "error:" + AppConstants.getStackTrace(ex);
                                Log.e("u2.w", stk);
                                continue;
                            }
                        }
                    }

                    // Runs only after all items exist, because it looks items up by href in
                    // imgUrls. Picture blocks whose link matches no kept item are ignored.
                    uls = doc.select("ul.pic");
                    if (uls != null && uls.size() > 0) {
                        Iterator<Element> picIt = uls.iterator();
                        while (picIt.hasNext()) {
                            Element ul = picIt.next();
                            Elements aa = ul.select("a");
                            if (aa != null && aa.size() > 0) {
                                Element a = aa.get(0);
                                String href = a.attr("abs:href");
                                BaseItem item = (ChannelItem) imgUrls.get(href);
                                if (item != null) {
                                    // The image URL is the absolute "src" of the anchor's first
                                    // child element.
                                    Element span = a.child(0);
                                    item.imageUrl = span.attr("abs:src");
                                }
                            }
                        }
                    }
                }
            } else {
                errStr = String.format(Locale.ENGLISH, "no stream returned:%s", p_sUrl);
                String LP = "vs6vFGtKEabjE594NX32EcN5";
                AnalyticsLogger.logError("vs6vFGtKEabjE594NX32EcN5", "Sync", "invalidStream", errStr);
                String LT = "print:" + errStr + ":" + LP;
                Log.w("u2.w", LT);
            }

            // The channel is released to its pool when no entry qualified, including after load or
            // parse failures.
            if (channel.itemCount == 0) {
                LabelChannelPool.release(channel, "aFLD6u3xTH4hqDKS42zLTjU3");
            } else {
                channelSl.add(channel);
                ret0.value = channelSl;
                ret0.enabled = true;
            }
            return ret0;
        }
    }
}
