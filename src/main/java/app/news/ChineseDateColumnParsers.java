/*
 * Scrapes a column listing into one pooled ChannelObj. It follows numbered page links from
 * currentUrl and keeps posts whose Chinese-format date lies within 32 hours before calendarToday.
 * ColumnParser.parse fetches each page with AppConstants.fetch, parses it with Jsoup and turns
 * each dated, titled post into a pooled ChannelItem. A single not-yet-used item is carried across
 * posts and released at the end if it was never added. The Result is enabled and holds a
 * one-element list only when some item was added.
 */
package app.news;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelObj;
import app.channel3.ChannelItem;
import app.channel3.Result;
import okhttp3.OkHttpClient;
import pool.ChannelItemPool;
import pool.LabelChannelPool;
import app.pool.CursorRow;
import app.util.AppConstants;

public final class ChineseDateColumnParsers {

    /**
     * The pattern's 年, 月 and 日 are quoted literals around a two-digit year, month and day. The
     * instance is shared, so parsing holds its lock.
     */
    public static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yy'年'MM'月'dd'日'", Locale.TRADITIONAL_CHINESE);

    public static final class ColumnParser implements ParserRegistry.PageParser {
        /**
         * Has no fixed page limit. Paging stops on a failed fetch, a page without posts, a post
         * older than maxTimeSpan, or when no link carries the next page number.
         */
        @Override
        public Result parse(OkHttpClient context, String currentUrl, HashMap requestParams, Calendar calendarToday) {
            boolean shouldFetchNext = true;
            String nextUrl = currentUrl;
            // Number of the next page link to follow. currentUrl counts as page 1, so the first
            // link sought is 2.
            int pageIndex = 2;

            ArrayList<ChannelObj> channelList = new ArrayList<>();
            Result<ArrayList<ChannelObj>> result = new Result<>(channelList, false);
            // Posts older than 32 hours stop the paging
            long maxTimeSpan = 32L * 60 * 60 * 1000;
            ChannelObj article = LabelChannelPool.acquire("unA2mQrDPWL8tBTGgEAGYsWW");
            article.mode = 1;
            Calendar.getInstance();
            // Holds a pooled item that was acquired but not yet added. An item left over from a
            // post without a title is reused for the next post instead of acquiring another.
            ChannelItem itemV4 = null;

            while (true) {
                Result<CursorRow> streamResult = AppConstants.fetch(context, nextUrl, requestParams);
                if (streamResult.enabled) {
                    org.jsoup.nodes.Document nextDocument = Jsoup.parse(streamResult.value.source.toString(), nextUrl);
                    Elements elementsSelected = nextDocument.select("div.posts-custom-columns");
                    // Only div.post-item elements inside div.posts-custom-columns count; posts
                    // elsewhere on the page are ignored.
                    Elements posts =  null != elementsSelected ? elementsSelected.select("div.post-item") : null;
                    if (null != posts  && posts.size() > 0) {
                        for (Element post : posts) {
                            Elements meta = post.select("div.post-info > div.post-meta > ul > li");
                            if (null != meta && meta.size() > 0) {
                                // With a single li the date is in it; with two or more, the second
                                // li holds it.
                                String dateStr = (1 == meta.size()) ? meta.get(0).ownText() : meta.get(1).ownText();
                                Calendar article2 = null;
                                try {
                                    synchronized (chineseDateFormat) {
                                        // Each post gets its own Calendar, set from the parse
                                        // while chineseDateFormat is locked.
                                        article2 = Calendar.getInstance();
                                        article2.setTime(chineseDateFormat.parse(dateStr));
                                    }
                                } catch (NumberFormatException | ParseException e) {
                                    String message = AnalyticsLogger.describeException(e);
                                    StringBuilder builder = androidx.activity.i_2.n("parse ", dateStr, " with ");
                                    String detail = androidx.activity.i_2.k(chineseDateFormat, builder, " failed:", nextUrl);
                                    String summary = androidx.activity.i_2.i("w3N2rgmV8QvsPeecq2Rnbksm", "Sync", message, detail,
                                            "error:", detail, ":w3N2rgmV8QvsPeecq2Rnbksm");
                                    androidx.activity.i_2.p(e,
                                            androidx.datastore.preferences.protobuf.h_2.i("u2.o", summary, "error:"), "u2.o");
                                    // Either exception is logged and skips only this post.
                                    continue;
                                }
                                long timeMs1 = calendarToday.getTimeInMillis();
                                long timeMs2 = article2.getTimeInMillis();
                                // maxTimeSpan is 115,200,000 ms. Say calendarToday is 09:00 and a
                                // post is dated the previous day, which parses to that day's
                                // midnight. The gap is 33 h, so the post is dropped and no further
                                // page is sought. A post dated the same day gives 9 h and is kept,
                                // and a future date gives a negative gap and is also kept.
                                if (timeMs1 - timeMs2 > maxTimeSpan) {
                                    shouldFetchNext = false;
                                    continue;
                                }
                                // A non-null itemV4 here was left over from a post without a title
                                // anchor, and reset4 is called on it before it is reused.
                                if (null == itemV4) {
                                    itemV4 = ChannelItemPool.acquire("CVryR6LAKprcyRzCfACmSU44");
                                    itemV4.setLayoutAndMode(4);
                                } else {
                                    itemV4.reset4();
                                }
                                Elements anchor = post.select("h4.post-title > a");
                                if (null != anchor && anchor.size() > 0) {
                                    itemV4.setPrimaryUrl(anchor.get(0).attr("abs:href"));
                                    // ownText keeps only the anchor's own text and leaves out text
                                    // inside its child elements.
                                    itemV4.setRawValue(anchor.get(0).ownText());
                                    Elements overview = post.select("p.custom-text-truncate");
                                    if (null != overview && overview.size() > 0) {
                                        // The excerpt text of the post is stored in bodyUrl.
                                        itemV4.bodyUrl = overview.get(0).text();
                                    }
                                    Elements image = post.select("div.cscra-image > a > img");
                                    if (null != image && image.size() > 0) {
                                        // Reads data-src rather than src; an absent or empty value
                                        // leaves imageUrl and sourceUrl unset.
                                        String src = image.get(0).attr("data-src");
                                        if (null != src && src.length() > 0) {
                                            itemV4.imageUrl = src;
                                            // The pattern matches .jpg, .jpeg or .png in any
                                            // letter case. A return of -1 gives 0 and skips the
                                            // type. If the index is that of the matched dot, then
                                            // for pic.JPG?w=1 the text between the dot and '?'
                                            // gives image/jpg.
                                            int extensionStart = AppConstants.indexOfRegex(src, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]") + 1;
                                            if (extensionStart > 0) {
                                                int queryStart = src.indexOf("?", extensionStart);
                                                itemV4.sourceUrl = "image/" + (queryStart < 0 ? src.substring(extensionStart)
                                                        : src.substring(extensionStart, queryStart)).toLowerCase(Locale.ENGLISH);
                                            }
                                        }
                                    }
                                    // The date is the parsed day at midnight; no time of day is
                                    // read from the page.
                                    itemV4.date = article2.getTime();
                                    article.addItem(itemV4);
                                    // Clearing the variable hands the item to article, so the next
                                    // post acquires a new one and the item is not released at the
                                    // end.
                                    itemV4 = null;
                                }
                            }
                        }
                        // Next-page links are looked for only while no old post has been seen. The
                        // first a.page whose text contains pageIndex is followed.
                        Elements pageLinks =  shouldFetchNext ? nextDocument.select("a.page").select("a:contains(" + pageIndex + ")") : null;
                        boolean hasNextPage = false;
                        if (null != pageLinks && pageLinks.size() > 0) {
                            nextUrl = pageLinks.get(0).attr("abs:href");
                            if (null != nextUrl && nextUrl.length() > 0) {
                                // pageIndex advances only when a non-empty link was found, so the
                                // next page looks for the following number.
                                ++pageIndex;
                                hasNextPage = true;
                            }
                        }
                        if (!hasNextPage) {
                            break;
                        }
                        continue;
                    }
                    String message = String.format(Locale.ENGLISH, "no data returned:%s", nextUrl);
                    AnalyticsLogger.logWarn("NN364jCe75npMvQQRhnWveZr", "Sync", "invalidHtml", message);
                    String summary = androidx.activity.i_2.h("print:", message, ":NN364jCe75npMvQQRhnWveZr");
                    Log.w("u2.o", summary);
                    // A page without posts ends paging; items from earlier pages are kept.
                    break;
                }
                String message = String.format(Locale.ENGLISH, "no stream returned:%s", nextUrl);
                AnalyticsLogger.logWarn("9hhgN7CGLNgfZJ54f2ZLevDy", "Sync", "invalidStream", message);
                String summary = androidx.activity.i_2.h("print:", message, ":9hhgN7CGLNgfZJ54f2ZLevDy");
                Log.w("u2.o", summary);
                // A failed fetch also ends paging and keeps what earlier pages produced.
                break;
            }
            // Releases an item that never reached article, for example when the last post with a
            // valid date had no title anchor.
            if (null != itemV4) {
                ChannelItemPool.release(itemV4, "KPmdHGXJgM36HBdrNRGQc4mY");
            }
            // With no items, the ChannelObj returns to its pool and the result stays disabled with
            // an empty list.
            if (0 == article.itemCount) {
                LabelChannelPool.release(article, "grBtDpcYp3ZgEUtQpjPSGCSs");
            } else {
                channelList.add(article);
                result.value = channelList;
                result.enabled  = true;
            }
            return result;
        }
    }
}
