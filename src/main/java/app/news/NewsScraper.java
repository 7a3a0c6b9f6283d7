/*
 * Scrapes paged news listing HTML into one pooled channel of items newer than a cutoff time,
 * optionally keeping only entries whose label appears in a category string. Each nested fetcher
 * subclass only sets that string in its constructor. All parsing lives in the final parse method
 * of CategoryFetcher: it fetches a page, selects entry blocks with Jsoup, reads each entry's date
 * with the shared dateFormat, and builds pooled items from the link, title and thumbnail. Paging
 * stops when a fetch fails, when a page has no entries, or after a page that contains an entry
 * older than the cutoff.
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
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.news.ParserRegistry.PageParser;
import app.pool.CursorRow;
import okhttp3.OkHttpClient;
import pool.ChannelItemPool;
import pool.LabelChannelPool;
import app.util.AppConstants;

public final class NewsScraper {

    /**
     * Each fetcher below differs only in the label string that parse matches, and parse tests that
     * string with String.contains against the entry's label text.
     */
    public static final class AutoFetcher extends CategoryFetcher {
        public AutoFetcher() {
            this.category = "\u6c7d\u8eca";
        }
    }

    public static final class SocietyFetcher extends CategoryFetcher {
        public SocietyFetcher() {
            this.category = "\u793e\u6703";
        }
    }

    public static final class EntertainmentFetcher extends CategoryFetcher {
        public EntertainmentFetcher() {
            // Several labels are joined by '|'. Because parse uses contains, it keeps an entry
            // whose label matches any one of them, or any other substring of the whole string.
            this.category = "\u5a1b\u6a02|\u96fb\u5f71|\u8ffd\u5287|\u97f3\u6a02|\u6642\u5c1a|\u65e5\u97d3";
        }
    }

    public static final class FinanceFetcher extends CategoryFetcher {
        public FinanceFetcher() {
            this.category = "\u8ca1\u7d93";
        }
    }

    public static final class HealthFetcher extends CategoryFetcher {
        public HealthFetcher() {
            this.category = "\u5065\u5eb7";
        }
    }

    public static final class LifeFetcher extends CategoryFetcher {
        public LifeFetcher() {
            this.category = "\u751f\u6d3b";
        }
    }

    public static final class LocalFetcher extends CategoryFetcher {
        public LocalFetcher() {
            this.category = "\u672c\u571f";
        }
    }

    public static final class CrossStraitFetcher extends CategoryFetcher {
        public CrossStraitFetcher() {
            this.category = "\u5169\u5cb8";
        }
    }

    public static final class PetsFetcher extends CategoryFetcher {
        public PetsFetcher() {
            this.category = "\u5bf5\u7269";
        }
    }

    public static final class PoliticsFetcher extends CategoryFetcher {
        public PoliticsFetcher() {
            this.category = "\u653f\u6cbb";
        }
    }

    public static final class SportsFetcher extends CategoryFetcher {
        public SportsFetcher() {
            this.category = "\u9ad4\u80b2";
        }
    }

    public static final class TechFetcher extends CategoryFetcher {
        public TechFetcher() {
            this.category = "\u79d1\u6280";
        }
    }

    public static final class InternationalFetcher extends CategoryFetcher {
        public InternationalFetcher() {
            this.category = "\u570b\u969b";
        }
    }

    /**
     * With category left null, no label filter applies, and every entry that has a date and a link
     * is kept.
     */
    public static class CategoryFetcher implements PageParser {
        public String category = null;
        /**
         * url must hold one integer format specifier for the page number. last must be non-null,
         * because every parsed date is compared with it. The result is disabled with an empty list
         * when no item was collected; otherwise its list holds the single channel.
         */
        @Override
        public final Result<ArrayList<ChannelObj>> parse(
                OkHttpClient context, String url, HashMap<String, String> requested, Calendar last) {
            ArrayList<ChannelObj> value = new ArrayList<>();
            Result<ArrayList<ChannelObj>> response = new Result<>(value, false);
            // The channel comes from a pool. It is either handed to the caller inside the result
            // or released back to the pool at the end, never both.
            ChannelObj channel = LabelChannelPool.acquire("4GJ3CLawFVYEbaLxVzZ2DbxY");
            channel.mode = 1;
            int sequence = 1;
            Calendar tempCalendar = Calendar.getInstance();
            // These anchors complete short dates: the previous year, the current year, and the
            // current month zero-padded to two digits. The padding makes string comparison with a
            // two-digit month prefix order like numbers.
            String firstAnchor = String.valueOf(tempCalendar.get(Calendar.YEAR)-1);
            String secondAnchor = String.valueOf(tempCalendar.get(Calendar.YEAR));
            String thirdAnchor = String.format(Locale.TRADITIONAL_CHINESE, "%02d", (tempCalendar.get(Calendar.MONTH)+1));
            // Page 1 uses the caller's url template, and sequence is 2 afterwards for the next
            // page.
            String current = String.format(Locale.ENGLISH, url, sequence++);
            // This stays true until an entry older than last is seen. The current page is then
            // finished and paging stops.
            boolean checkDate = true;
            while (true) {
                Result<CursorRow> obj = AppConstants.fetch(context, current, requested);
                // A failed fetch ends paging, but items from earlier pages are still returned.
                if (!obj.enabled) {
                    String message = String.format(Locale.ENGLISH, "no stream returned:%s", current);
                    String logLine = androidx.activity.i_2.u("YQYfVKzWk7hj8545sut5h3tc", "Sync", "invalidStream",
                            message, "print:", message, ":YQYfVKzWk7hj8545sut5h3tc");
                    HashMap logSettings = AppConstants.LOG_SETTINGS;
                    Log.w("u2.t$e", logLine);
                    break;
                }
                Document document = Jsoup.parse(obj.value.source.toString(), current);
                Elements entries = document.select("div.newsItems");
                // A page without entry blocks also ends paging.
                if (entries == null || entries.size() <= 0) {
                    String message = String.format(Locale.ENGLISH, "no data returned:%s", current);
                    String logLine = androidx.activity.i_2.u("dg7tWFyp9W9t3wt9fd35aYqZ", "Sync", "invalidHtml",
                            message, "print:", message, ":dg7tWFyp9W9t3wt9fd35aYqZ");
                    HashMap logSettings = AppConstants.LOG_SETTINGS;
                    Log.w("u2.t$e", logLine);
                    break;
                }
                String temp, period = null;
                for (Element entry : entries) {
                    Date date = null;
                    Elements elements = entry.select("div.lable-date, time");
                    if (elements != null && elements.size() > 0) {
                        temp = elements.get(0).ownText();
                        try {
                            // Dates without a year get the current year, or last year when the month lies ahead
                            if (16 != temp.length()) {
                                // In month 03, a text starting "12" compares greater than "03", so
                                // it gets the previous year. A text starting "03" or "01" gets the
                                // current year. A 16-character text is taken as already holding
                                // yyyy/MM/dd HH:mm.
                                if (thirdAnchor.compareTo(temp.substring(0, 2)) >= 0) {
                                    period = secondAnchor;
                                } else {
                                    period = firstAnchor;
                                }
                                temp = period + '/' + temp;
                            }
                            // SimpleDateFormat keeps mutable state while parsing, so the shared
                            // static instance is locked here. Any other user of dateFormat needs
                            // the same lock.
                            synchronized (dateFormat) {
                                date = dateFormat.parse(temp);
                            }
                            // An older entry is skipped and marks this page as the last, but later
                            // entries on the same page are still examined.
                            if (last.getTimeInMillis() > date.getTime()) {
                                checkDate = false;
                                continue;
                            } else {
                                // The label is the first matching anchor's own text. Entries with
                                // no label, an empty label, or a label not found in category are
                                // dropped.
                                if (category != null) {
                                    elements = entry.select("div.news-lable > a, div.newslabel-tab > a");
                                    if (elements == null || elements.size() <= 0) {
                                        continue;
                                    }
                                    period = elements.get(0).ownText();
                                    if (period == null || period.length() <= 0 || !category.contains(period)) {
                                        continue;
                                    }
                                }
                                // The title link's absolute href, resolved against the page URL
                                // given to Jsoup.parse, becomes the item URL, and its own text
                                // becomes the raw value. Entries without an href are dropped.
                                elements = entry.select("div.news-word > a, h3 > a");
                                if (elements == null || elements.size() <= 0) {
                                    continue;
                                } else {
                                    temp = elements.get(0).attr("abs:href");
                                    if (temp == null || temp.length() <= 0) {
                                        continue;
                                    } else {
                                        ChannelItem item = ChannelItemPool.acquire("zvuhFVsSM4kpgWG7GeqgJM4p");
                                        item.setLayoutAndMode(4);
                                        item.setPrimaryUrl(temp);
                                        item.date = date;
                                        item.setRawValue(elements.get(0).ownText());
                                        // The thumbnail is optional, and its URL is read from
                                        // data-src rather than src.
                                        elements = entry.select("div.news-sr > a > img");
                                        if (elements != null && elements.size() > 0 ) {
                                            period = elements.get(0).attr("data-src");
                                            if (period != null && period.length() > 0) {
                                                item.imageUrl = period;
                                                // sourceUrl is set only when findPattern returns
                                                // zero or more. It takes the text from one past that
                                                // index up to the next '?', lowercases it and
                                                // prefixes "image/". If the index points at the dot
                                                // of ".JPG?w=300", this gives "image/jpg".
                                                int start = AppConstants.findPattern(period, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]")+1;
                                                if (start > 0) {
                                                    int end = period.indexOf("?", start);
                                                    item.sourceUrl = "image/".concat((end < 0 ? period.substring(start) :
                                                            period.substring(start, end)).toLowerCase(Locale.ENGLISH));
                                                }
                                            }
                                        }
                                        channel.addItem(item);
                                    }
                                }
                            }
                        } catch (ParseException exp) {
                            String error = AnalyticsLogger.describeException(exp);
                            StringBuilder builder = androidx.activity.i_2.n("parse ", temp, " with ");
                            String message = androidx.activity.i_2.k(dateFormat, builder, " failed:", current);
                            String logLine = androidx.activity.i_2.i("eDLhq5Zvtq7eCdTXEv2RcjsQ", "Sync", error,
                                    message, "error:", message, ":eDLhq5Zvtq7eCdTXEv2RcjsQ");
                            HashMap logSettings = AppConstants.LOG_SETTINGS;
                            Log.e("u2.t$e", androidx.datastore.preferences.protobuf.h_2.i("u2.t$e", logLine, "error:")
                                    .append(AppConstants.describeError(exp)).toString());
                        }
                    }
                }
                // Later pages come from a fixed listing address with p=2, 3 and so on, not from
                // the caller's url template.
                if (1 == (checkDate ? 1 : 0)) {
                    current = String.format(Locale.ENGLISH, "https://www.setn.com/viewall.aspx?p=%d", sequence++);
                } else {
                    break;
                }
            }
            // An empty channel goes back to its pool, and the result stays disabled with an empty
            // list.
            if (channel.itemCount == 0) {
                LabelChannelPool.release(channel, "ZN38yg4LK4a2a2RMntLk4ru2");
            } else {
                value.add(channel);
                response.value = value;
                response.enabled = true;
            }
            return response;
        }
    }

    /**
     * All fetchers and threads share this instance. The pattern matches a full 16-character date,
     * and Locale.ENGLISH keeps parsing independent of the device locale.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
}
