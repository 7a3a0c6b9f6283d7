/*
 * Scrapes a news list whose pages are numbered into one channel of pooled news items, with an
 * optional filter on each entry's category label. CategoryNewsFetcher.parse fills the locator with
 * page numbers 1, 2, 3 and so on, fetches each page through AppConstants.fetchStream, and parses
 * it with jsoup. Each dated "div.wrap" block becomes a ChannelItem holding its date, link, title,
 * summary, image URL and image MIME type. Paging stops after the first page that holds an entry
 * older than lowerBound, or when a fetch or the page markup fails. The seven subclasses only set
 * the category label, and all fetchers lock on the one static date format while parsing.
 */
package app.news;

import android.util.Log;

import app.analytics.AnalyticsLogger;
import app.util.AppConstants;
import app.pool.CursorRow;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import okhttp3.OkHttpClient;
import pool.ChannelItemPool;
import pool.LabelChannelPool;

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

/**
 * The shared format expects a year, a month and a day, each followed by its Chinese marker, then
 * hours and minutes; with the yy pattern, SimpleDateFormat reads a four-digit year like the one
 * parse prepends literally rather than as a two-digit abbreviation.
 */
public final class DailyNewsScraper {
    /** let date parser to convert date string with the correct locale */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy'年'MM'月'dd'日' HH:mm", Locale.TRADITIONAL_CHINESE);
    /**
     * A common news list fetcher as the ParserRegistery.PageParser
     */
    public static class CategoryNewsFetcher implements ParserRegistry.PageParser {
        /**
         * A null category, as in the base class, accepts every entry; otherwise an entry is kept
         * only when its non-empty span.category text occurs within this string, and entries with
         * no such label are dropped.
         */
        public String category = null;

        /**
         * Returns a Result whose list holds at most one channel, with enabled true only when that
         * channel received an item; locator is a format string whose integer placeholder receives
         * the page number, and pass goes unchanged to every fetch.
         */
        @Override
        public final Result parse(OkHttpClient ctx,
                            String locator,
                            HashMap pass,
                            Calendar lowerBound)
        {
            ArrayList<ChannelObj> list = new ArrayList<>();
            // Starts disabled around the empty list, so every exit from the loop still returns
            // this list, which stays empty unless items were found.
            Result<ArrayList<ChannelObj>> result = new Result<>(list,false);

            // The local alias is also the lock for parsing, because SimpleDateFormat keeps mutable
            // state while it parses and this instance is shared by every fetcher.
            final SimpleDateFormat df = dateFormat;

            // create the correct channel for news as ChannelItem container
            ChannelObj channel = LabelChannelPool.acquire("VYMPZdW3zsc6DKFKCcDuD98G");
            channel.mode = 1;

            boolean within;
            // The current year and month are read once per call, so every page in one call uses
            // the same year guess; the month is zero-padded so it compares as text against the
            // entry's two leading month digits.
            Calendar now = Calendar.getInstance();
            String lastYear = String.valueOf(now.get(Calendar.YEAR)-1);
            String thisYear = String.valueOf(now.get(Calendar.YEAR));
            // note: Calendar.MONTH is zero-based (0 to 11)
            String thisMonth = String.format(Locale.ENGLISH,"%02d",now.get(Calendar.MONTH)+1);

            // Page numbers start at 1; for example, a locator ending in "page/%d" yields "page/1"
            // on the first pass and "page/2" after one full page within the bound.
            int pageNo = 1;
            String thisUrl;

            do {
                // Reset for each page, so a page is scanned to its end even after an old entry,
                // and the page as a whole decides whether paging continues.
                within = true;

                thisUrl = String.format(Locale.ENGLISH,locator,pageNo);

                // ok, fetch the stream data
                Result res = AppConstants.fetchStream(ctx, thisUrl, pass);
                // A failed fetch logs invalidStream and leaves the loop; items gathered from
                // earlier pages are still returned.
                if (res.enabled) {
                    // The page HTML comes from the source of the CursorRow in res.value, and
                    // passing thisUrl as jsoup's base URI lets the abs:href and abs:src lookups
                    // below resolve relative links.
                    StringBuilder sb = (StringBuilder) ((CursorRow)res.value).source;

                    // prepare to parse the HTML
                    Document document = Jsoup.parse(sb.toString(), thisUrl);

                    // extract the link from the page fragments
                    Elements linkFrags = document.select("div.wrap");
                    // A page with no div.wrap blocks logs invalidHtml and ends paging.
                    if (null != linkFrags && linkFrags.size() > 0) {
                        for (Element linkFrag : linkFrags) {
                            // extract news date
                            Elements tmFrags = linkFrag.select("span.post-date");
                            // Blocks without a span.post-date are skipped silently and do not
                            // affect paging.
                            if (null != tmFrags && tmFrags.size() > 0) {
                                String tm0 = tmFrags.get(0).ownText();
                                Date tm1;
                                // An empty date text skips the block before any year is added.
                                if(null==tm0 || tm0.length()<=0) {
                                    continue;
                                }
                                // The date text has no year, so one is prepended: if its two
                                // leading month digits are not greater than the current month it
                                // gets this year, otherwise last year. For example, with thisMonth
                                // "03", an entry starting "12" compares greater and gets last
                                // year, while one starting "02" gets this year.
                                try {
                                    // since this website has no year information in the date tag so we need to construct it manually
                                    if(0<=thisMonth.compareTo(tm0.substring(0,2))) {
                                        tm0 = thisYear + "年" + tm0;
                                    }
                                    else {
                                        tm0 = lastYear + "年" + tm0;
                                    }

                                    // Parsing is serialized on the shared format instance.
                                    synchronized (df) {
                                        tm1 = df.parse(tm0);
                                    }
                                    // An entry strictly older than lowerBound marks the page as
                                    // out of range and is skipped, while one exactly at the bound
                                    // is kept; scanning goes on, so newer entries later on the
                                    // same page are still collected.
                                    if (lowerBound.getTimeInMillis() > tm1.getTime()) {
                                        within = false;
                                        continue;
                                    }
                                } catch (ParseException e) {
                                    // A date that fails to parse skips only this entry, after the
                                    // text, the pattern and the page URL are logged to analytics
                                    // and logcat; paging continues.
                                    String fragment = String.format(Locale.ENGLISH,"parse %s with %s failed:%s",tm0,dateFormat,thisUrl);
                                    AnalyticsLogger.logWarn("nRLTr45Ley5hMj5GjeqThEFW","Sync",AnalyticsLogger.describeException(e),fragment);
                                    String message = String.format(Locale.ENGLISH,"error:%s:%s",fragment,"nRLTr45Ley5hMj5GjeqThEFW");
                                    Log.w("u2.g", message);
                                    Log.e("u2.g", "error:" + AppConstants.getStackTrace(e));
                                    continue;
                                }

                                // The category test runs after the date check, so an entry the
                                // filter drops can still end paging by being older than
                                // lowerBound.
                                if(null!=category) {
                                    Elements tagFrags = linkFrag.select("span.category");
                                    if(null!=tagFrags && tagFrags.size()>0) {
                                        String fragment = tagFrags.get(0).ownText();
                                        if(null!=fragment && 0<fragment.length()) {
                                            // The test is substring containment of the label in
                                            // the category string: with category "港聞", a label
                                            // "港聞" passes and a label "國際" is dropped.
                                            if(!category.contains(fragment)) {
                                                continue;
                                            }
                                        }
                                        else {
                                            continue;
                                        }
                                    }
                                    else {
                                        continue;
                                    }
                                }

                                // extract the link target
                                Elements linkFrags2 = linkFrag.select("h2 > a");
                                // The first h2 > a supplies both the link and the title; an empty
                                // absolute href means no item is created.
                                if(null!=linkFrags2 && linkFrags2.size()>0) {
                                    String refLinkSrc1 = linkFrags2.get(0).attr("abs:href");
                                    if (null != refLinkSrc1 && refLinkSrc1.length() > 0) {
                                        // extracted href (link)
                                        ChannelItem item = ChannelItemPool.acquire("v9jMc2wG3pge5FW6A2H6jTga");
                                        item.setLayoutAndMode(4);
                                        item.date = tm1;
                                        item.setPrimaryUrl(refLinkSrc1);

                                        // extract the title
                                        item.setRawValue(linkFrags2.get(0).text());

                                        // extract the summary
                                        Elements pFrags = linkFrag.select("div.post-content");
                                        // The summary is the combined text of the first
                                        // div.post-content, stored in bodyUrl, and stays unset
                                        // when that element is absent.
                                        if (null != pFrags && 0 < pFrags.size()) {
                                            item.bodyUrl = pFrags.get(0).text();
                                        }

                                        // extract the image URL
                                        Elements imgFrags = linkFrag.select("div.figure > a > img");
                                        if (null != imgFrags && 0 < imgFrags.size()) {
                                            String refLinkSrc2 = imgFrags.get(0).attr("abs:src");
                                            if (null != refLinkSrc2 && refLinkSrc2.length() > 0) {
                                                item.imageUrl = refLinkSrc2;
                                                // derive the image MIME type from the file extension
                                                int idxStart = AppConstants.indexOfPattern(refLinkSrc2, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]");
                                                // The MIME type is set only when a jpg, jpeg or png
                                                // style extension matched in any letter case; the
                                                // suffix runs from after the dot to the first '?' or
                                                // the end, so "…/pic.JPG?w=300" gives "JPG" and
                                                // sourceUrl "image/jpg".
                                                if (idxStart >= 0) {
                                                    int idxEnd = refLinkSrc2.indexOf("?", idxStart + 1);
                                                    String suffix = (idxEnd < 0) ? refLinkSrc2.substring(idxStart + 1) : refLinkSrc2.substring(idxStart + 1, idxEnd);
                                                    item.sourceUrl = "image/" + suffix.toLowerCase(Locale.ENGLISH);
                                                }
                                            }
                                        }

                                        // add the item into the collection
                                        channel.addItem(item);
                                    }
                                }
                            }

                        }
                    } else {
                        // something wrong in the data stream
                        String fragment = String.format(Locale.ENGLISH,"no data returned:%s",thisUrl);
                        // This ends paging, and the check after the loop still returns the items
                        // found on earlier pages.
                        AnalyticsLogger.logWarn("VFqHGUgyFKVvh23wdELHm5WX","Sync","invalidHtml",fragment);
                        String message = String.format(Locale.ENGLISH,"print:%s:%s",fragment,"VFqHGUgyFKVvh23wdELHm5WX");
                        Log.w("u2.g", message);

                        break;
                    }

                    // The page number advances only when no dated entry on this page was older
                    // than lowerBound; otherwise the loop condition ends paging with pageNo
                    // unchanged.
                    if (within) {
                        // to prepare crawling the next page
                        pageNo++;
                    }
                }
                else {
                    // something wrong in the data stream
                    String fragment = String.format(Locale.ENGLISH,"no stream returned:%s",thisUrl);
                    AnalyticsLogger.logWarn("VQX6aR5k9pzSbjB4mRSQVaKY","Sync","invalidStream",fragment);
                    String message = String.format(Locale.ENGLISH,"print:%s:%s",fragment,"VQX6aR5k9pzSbjB4mRSQVaKY");
                    Log.w("u2.g", message);

                    break;
                }
            } while(within);

            // An empty channel goes back to the pool and the disabled, empty result is returned;
            // otherwise the list takes the channel, the result is enabled and the channel passes
            // to the caller.
            if(0==channel.itemCount) {
                LabelChannelPool.release(channel,"sLQVJXgsgqxWZg3TVSQLEYYJ");
            }
            else {
                // add the final result from the page parser
                list.add(channel);

                // update the result
                result.value = list;
                result.enabled = true;
            }

            return result;
        }

    }

    /**
     * Each subclass sets category after super(), so its parse keeps only entries whose label
     * occurs in that string; the classes below follow the same pattern.
     */
    public static final class EntertainmentCategory extends CategoryNewsFetcher {

        public EntertainmentCategory() {
            super();
            category = "娛樂";
        }
    }

    public static final class FinanceCategory extends CategoryNewsFetcher {

        public FinanceCategory() {
            super();
            category = "財經";
        }
    }

    public static final class HongKongCategory extends CategoryNewsFetcher {

        public HongKongCategory() {
            super();
            category = "港聞";
        }
    }

    public static final class CrossStraitCategory extends CategoryNewsFetcher {

        public CrossStraitCategory() {
            super();
            category = "兩岸";
        }
    }

    public static final class SportsCategory extends CategoryNewsFetcher {

        public SportsCategory() {
            super();
            category = "體育";
        }
    }

    public static final class InternationalCategory extends CategoryNewsFetcher {
        public InternationalCategory() {
            super();
            category = "國際";
        }
    }

    public static final class CultureCategory extends CategoryNewsFetcher {
        public CultureCategory() {
            super();
            category = "文化";
        }
    }
}
