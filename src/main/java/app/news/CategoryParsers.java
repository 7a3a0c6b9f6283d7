/*
 * Scrapes up to three listing pages of one category into pooled ChannelItems, all added to a
 * single pooled ChannelObj. CategoryParser.parse fetches each page with AppConstants.fetch and
 * parses it with Jsoup. It then keeps only article blocks whose yy-MM-dd date is not earlier than
 * calendarToday. The shared isoDateFormat is locked around every parse. The Result is enabled and
 * holds a one-element list only when at least one item was added; otherwise the ChannelObj goes
 * back to LabelChannelPool.
 */
package app.news;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.channel3.ChannelObj;
import app.channel3.ChannelItem;
import app.channel3.Result;
import okhttp3.OkHttpClient;
import pool.ChannelItemPool;
import pool.LabelChannelPool;
import app.pool.CursorRow;
import app.util.AppConstants;

public final class CategoryParsers {

    /**
     * The year has two digits, and the formatter is shared as a public static. SimpleDateFormat
     * keeps parse state in the instance, so every use, here or elsewhere, has to hold its lock as
     * the parse below does.
     */
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yy-MM-dd", Locale.ENGLISH);

    public static final class CategoryParser implements ParserRegistry.PageParser {
        /**
         * Returns a Result that keeps enabled false and an empty list unless at least one post
         * passes the date filter. requestParams goes unchanged to every fetch, and calendarToday
         * is the cut-off instant.
         */
        @Override
        public Result parse(OkHttpClient context, String currentUrl, HashMap requestParams, Calendar calendarToday) {
            boolean shouldFetchNext = true;
            // Indexes urlArray; the while condition caps paging at its three entries.
            int pageIndex = 0;

            ArrayList<ChannelObj> channelList = new ArrayList<>();
            Result<ArrayList<ChannelObj>> result = new Result<>(channelList, false);
            // One pooled ChannelObj collects the items of every page, and at the end it either
            // goes into the result or back to the pool.
            ChannelObj article = LabelChannelPool.acquire("VPnbvvdqamyzVxMJpJx9bTY8");
            article.mode = 1;
            // Taken once, so all same-day items share one timestamp: the moment parsing began.
            Date currentDate = new Date(System.currentTimeMillis());
            // currentUrl comes first, followed by two entries built by h_2.e from currentUrl with
            // the ?page=2 and ?page=3 suffixes, read in order by pageIndex.
            String[] urlArray = new String[]{currentUrl,
                    androidx.datastore.preferences.protobuf.h_2.e(currentUrl, "?page=2"),
                    androidx.datastore.preferences.protobuf.h_2.e(currentUrl, "?page=3")};
            // The index advances only after a page with posts; a failed fetch or a page without
            // article.category-6 ends the loop. Once an older post sets shouldFetchNext to false,
            // the loop ends after the current page.
            while (shouldFetchNext && pageIndex < 3) {
                String nextUrl = urlArray[pageIndex];
                Result<CursorRow> streamResult = AppConstants.fetch(context, nextUrl, requestParams);
                if (streamResult.enabled) {
                    // Passing nextUrl as the base URI lets the abs: attribute reads below resolve
                    // relative links against the fetched page.
                    Elements posts = Jsoup.parse(streamResult.value.source.toString(), nextUrl).select("article.category-6");
                    if (null != posts && posts.size() > 0) {
                        for (Element article2 : posts) {
                            // A post without a p.meta anchor is skipped without any log entry.
                            Elements articleDate = article2.select("p.meta > a");
                            if (null != articleDate && articleDate.size() > 0) {
                                // ownText takes only the anchor's direct text. DateFormat.parse
                                // reads from the start of the string, so trailing text after the
                                // yy-MM-dd part does not make it fail.
                                String dateStr = articleDate.get(0).ownText();
                                Date lastPublishDate;
                                try {
                                    synchronized (isoDateFormat) {
                                        lastPublishDate = isoDateFormat.parse(dateStr);
                                    }
                                } catch (ParseException e) {
                                    String message = AnalyticsLogger.describeException(e);
                                    StringBuilder builder = androidx.activity.i_2.n("parse ", dateStr, " with ");
                                    String detail = androidx.activity.i_2.k(isoDateFormat, builder, " failed:", nextUrl);
                                    String summary = androidx.activity.i_2.i("KJsPKNmZaHmd8bHAPwHvHxKj", "Sync", message, detail,
                                            "error:", detail, ":KJsPKNmZaHmd8bHAPwHvHxKj");
                                    Log.e("u2.p", androidx.datastore.preferences.protobuf.h_2.i("u2.p", summary, "error:")
                                            .append(AppConstants.stackTraceOf(e)).toString());
                                    // An unparseable date drops only this post; the loop goes on
                                    // with the next one.
                                    continue;
                                }
                                long timeMs1 = calendarToday.getTimeInMillis();
                                long timeMs2 = lastPublishDate.getTime();
                                // The parsed date has no time of day, so a post is kept only when
                                // that midnight is at or after the instant in calendarToday. The
                                // rest of the page is still checked, so a newer post listed after
                                // an older one is still added.
                                if (timeMs1 > timeMs2) {
                                    shouldFetchNext = false;
                                    continue;
                                }
                                Elements titleElement = article2.select("h3.loop-title > a");
                                if (null != titleElement && titleElement.size() > 0) {
                                    // Each kept post gets a freshly acquired pooled item, which
                                    // addItem hands to article; a post without a title anchor
                                    // never acquires one.
                                    ChannelItem itemV4 = ChannelItemPool.acquire("ek4jZBdcJwwDBdNErZU6CWNP");
                                    itemV4.setLayoutAndMode(4);
                                    // When DateUtils2.isSameDate reports the same day, the item
                                    // shows currentDate instead of the bare parsed day.
                                    if (true == DateUtils2.isSameDate(calendarToday.getTime(), lastPublishDate)) {
                                        itemV4.date = currentDate;
                                    } else {
                                        itemV4.date = lastPublishDate;
                                    }
                                    itemV4.setPrimaryUrl(titleElement.get(0).attr("abs:href"));
                                    itemV4.setRawValue(titleElement.get(0).text());
                                    Elements image = article2.select("div.loop-thumb > a > img");
                                    if (null != image && image.size() > 0) {
                                        // The image is optional; without one, imageUrl is not set
                                        // here.
                                        itemV4.imageUrl = image.get(0).attr("abs:src");
                                    }
                                    article.addItem(itemV4);
                                }
                            }
                        }
                        // Reached only after a page that has posts, even if none of them was kept.
                        ++pageIndex;
                        continue;
                    }
                    String message = String.format(Locale.ENGLISH, "no data returned:%s", nextUrl);
                    AnalyticsLogger.logWarn("9gYQZN7BhjRwSkA7LMqyd6QG", "Sync", "invalidHtml", message);
                    String summary = androidx.activity.i_2.h("print:", message, ":9gYQZN7BhjRwSkA7LMqyd6QG");
                    Log.w("u2.p", summary);
                    // A page without posts ends paging, but items from earlier pages are still
                    // returned.
                    break;
                }
                String message = String.format(Locale.ENGLISH, "no stream returned:%s", nextUrl);
                AnalyticsLogger.logWarn("EhLufpWgw9EA7nsjDfDJUPLB", "Sync", "invalidStream", message);
                String summary = androidx.activity.i_2.h("print:", message, ":EhLufpWgw9EA7nsjDfDJUPLB");
                Log.w("u2.p", summary);
                // A failed fetch also ends paging and keeps what earlier pages produced.
                break;
            }
            // With no items, the pooled ChannelObj is released, and result keeps enabled false and
            // the empty list it was built with.
            if (0 == article.itemCount) {
                LabelChannelPool.release(article, "F3Q6PTjmJxnnNjhCkY3JZPNu");
            } else {
                channelList.add(article);
                result.value = channelList;
                result.enabled = true;
            }
            return result;
        }
    }
}
