/*
 * Follows a paged search-result listing and turns each dated result anchor into a pooled
 * ChannelItem in one channel. PagedNewsFetcher.parse fetches the locator first, then follows the
 * pager link whose text contains the next page number, starting at 2. It keeps going as long as no
 * parsed entry has been older than lowerBound and such a link exists. A failed fetch or a page
 * with no result anchors ends the walk but keeps what was collected. Parsing locks on the shared
 * static date format; an empty channel is released and the result stays disabled.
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
 * A PageParser implementation to extract multi-page news links from a web page
 */
public final class PagedNewsScraper {
    /** let date parser to convert date string with the correct locale */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm", Locale.ENGLISH);

    /**
     * A common news list fetcher as the ParserRegistery.PageParser
     */
    public static final class PagedNewsFetcher implements ParserRegistry.PageParser {
        /**
         * Here locator is a plain URL rather than a format string, and later pages come from the
         * pager's own links; the result is enabled, with a one-channel list, only when some item
         * was added, and pass is forwarded to every fetch.
         */
        @Override
        public final Result parse(OkHttpClient ctx,
                            String locator,
                            HashMap pass,
                            Calendar lowerBound)
        {
            ArrayList<ChannelObj> list = new ArrayList<>();
            Result<ArrayList<ChannelObj>> result = new Result<>(list,false);

            // The alias is also the parse lock, because the shared SimpleDateFormat keeps mutable
            // state while parsing.
            final SimpleDateFormat df = dateFormat;

            // create the correct channel for news as ChannelItem container
            ChannelObj channel = LabelChannelPool.acquire("cjtpQjrpqhxbzgPWCkgmtNpu");
            channel.mode = 1;

            // stays true while no parsed item is older than the lower bound
            boolean within = true;

            // indicate whether a further page link is extracted
            boolean hasNextPage;

            // The first page is locator itself, so the first pager link sought is labelled 2, and
            // pageNo advances only when its link is followed.
            int pageNo = 2;
            String thisUrl = locator;
            do {
                // Cleared for each page, so the loop ends unless this page yields a usable next
                // link.
                hasNextPage = false;

                // ok, fetch the stream data
                Result res = AppConstants.fetchStream(ctx, thisUrl, pass);
                // A failed fetch logs invalidStream and ends the walk, and items from earlier
                // pages are kept.
                if (res.enabled) {
                    // The HTML is taken from the CursorRow source, and thisUrl as jsoup's base URI
                    // lets abs:href and abs:src resolve relative links on each page.
                    StringBuilder sb = (StringBuilder) ((CursorRow)res.value).source;

                    // prepare to parse the HTML
                    Document document = Jsoup.parse(sb.toString(), thisUrl);

                    // extract the link from the page fragments
                    Elements linkFrags = document.select("div.search_result > div.list > a");
                    // Only anchors directly inside div.list under div.search_result count; a page
                    // with none logs invalidHtml and ends the walk.
                    if (null != linkFrags && linkFrags.size() > 0) {
                        for (Element linkFrag : linkFrags) {
                            // extract news date
                            Elements tmFrags = linkFrag.select("div.time");
                            // Anchors without a div.time are skipped.
                            if (null != tmFrags && tmFrags.size() > 0) {
                                String tm0 = tmFrags.get(0).ownText();
                                Date tm1;
                                try {
                                    // The time text must match yy/MM/dd HH:mm, and parsing is
                                    // serialized on the shared format.
                                    synchronized (df) {
                                        tm1 = df.parse(tm0);
                                    }
                                    // Once any entry is older than lowerBound, within stays false
                                    // for the rest of the call: the entry is skipped and the rest
                                    // of this page is still collected, but no further page is
                                    // requested.
                                    if (lowerBound.getTimeInMillis() > tm1.getTime()) {
                                        within = false;
                                        continue;
                                    }
                                } catch (NumberFormatException |
                                         ParseException e) {
                                    // A failed parse logs the text, the pattern and the URL, then
                                    // skips only this anchor.
                                    String fragment = String.format(Locale.ENGLISH,"parse %s with %s failed:%s",tm0,dateFormat,thisUrl);
                                    AnalyticsLogger.logWarn("gaqFB6PpjgptaSZQ9XZe5YkP","Sync",AnalyticsLogger.describeException(e),fragment);
                                    String message = String.format(Locale.ENGLISH,"error:%s:%s",fragment,"gaqFB6PpjgptaSZQ9XZe5YkP");
                                    Log.w("u2.f", message);
                                    Log.e("u2.f", "error:" + AppConstants.getStackTrace(e));
                                    continue;
                                }

                                // extract the link target
                                String refLinkSrc1 = linkFrag.attr("abs:href");
                                // The link comes from the anchor itself; without an absolute href
                                // no item is taken from the pool.
                                if (null != refLinkSrc1 && refLinkSrc1.length() > 0) {
                                    // extracted href (link)
                                    ChannelItem item = ChannelItemPool.acquire("Z2twAVLqYV6DJxKh9BAhnyNw");
                                    item.setLayoutAndMode(4);
                                    item.date = tm1;
                                    item.setPrimaryUrl(refLinkSrc1);

                                    // extract the title
                                    Elements h3Frags = linkFrag.select("div.title");
                                    // The title uses the full text of the first div.title,
                                    // including nested elements.
                                    if (null != h3Frags && 0 < h3Frags.size()) {
                                        item.setRawValue(h3Frags.get(0).text());
                                    }

                                    // extract the summary
                                    Elements pFrags = linkFrag.select("div.brief");
                                    // The summary text is kept in bodyUrl and stays unset when
                                    // div.brief is absent.
                                    if (null != pFrags && 0 < pFrags.size()) {
                                        item.bodyUrl = pFrags.get(0).text();
                                    }

                                    // extract the image URL
                                    Elements imgFrags = linkFrag.select("div.thumb > img");
                                    if (null != imgFrags && 0 < imgFrags.size()) {
                                        String refLinkSrc2 = imgFrags.get(0).attr("abs:src");
                                        if (null != refLinkSrc2 && refLinkSrc2.length() > 0) {
                                            item.imageUrl = refLinkSrc2;
                                            // derive the image MIME type from the file extension
                                            int idxStart = AppConstants.indexOfPattern(refLinkSrc2, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]");
                                            // With "cover.jpeg?v=2", the index falls on the dot
                                            // and a '?' follows, so the suffix is "jpeg" and
                                            // sourceUrl becomes "image/jpeg"; without a match,
                                            // sourceUrl stays unset.
                                            if (idxStart >= 0) {
                                                int idxEnd = refLinkSrc2.indexOf("?", idxStart+1);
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
                    } else {
                        // something wrong in the data stream
                        String fragment = String.format(Locale.ENGLISH,"no data returned:%s",thisUrl);
                        AnalyticsLogger.logWarn("fhPK7PAj2ysJaRuG7gzDgwds","Sync","invalidHtml",fragment);
                        String message = String.format(Locale.ENGLISH,"print:%s:%s",fragment,"fhPK7PAj2ysJaRuG7gzDgwds");
                        Log.w("u2.f", message);

                        break;
                    }

                    // The pager is searched only while every entry so far is within the bound.
                    if (within) {
                        // try to construct the next page URL
                        String nextEle = String.format(Locale.ENGLISH,"a:contains(%d)", pageNo);
                        // The selector finds pager anchors whose text contains the page number;
                        // with pageNo 3 it runs a:contains(3) inside div.pager, and only the first
                        // match is used.
                        Elements link4NextPage = document.select("div.pager").select(nextEle);
                        if (null != link4NextPage && 0 < link4NextPage.size()) {
                            String refLinkSrc2 = link4NextPage.get(0).attr("abs:href");
                            // Only a non-empty absolute href continues the walk: the loop flag is
                            // set, pageNo moves to the following number, and the href becomes the
                            // next thisUrl.
                            if (null != refLinkSrc2 && refLinkSrc2.length() > 0) {
                                // indicate a further page link is extracted
                                hasNextPage = true;
                                pageNo++;

                                // update the thisUrl to get further information
                                thisUrl = refLinkSrc2;
                            }
                        }
                    }
                }
                else {
                    // something wrong in the data stream
                    String fragment = String.format(Locale.ENGLISH,"no stream returned:%s",thisUrl);
                    AnalyticsLogger.logWarn("2KQdFHmRt9mcQ64m9UuRvtT3","Sync","invalidStream",fragment);
                    String message = String.format(Locale.ENGLISH,"print:%s:%s",fragment,"2KQdFHmRt9mcQ64m9UuRvtT3");
                    Log.w("u2.f", message);

                    break;
                }
            } while(hasNextPage);

            // An empty channel goes back to the pool; otherwise it is added to the list and the
            // result is enabled, handing the channel to the caller.
            if(0==channel.itemCount) {
                LabelChannelPool.release(channel,"8AKehd8hjKvwR7qJxuPtfnRf");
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

}
