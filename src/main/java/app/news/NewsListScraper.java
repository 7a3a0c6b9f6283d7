/*
 * Fetches one news list page and turns each dated anchor in the top and container list blocks into
 * a pooled ChannelItem with its date, link, title, summary, image URL and image MIME type.
 * NewsListFetcher.parse makes a single fetch per call with no paging, and it skips entries older
 * than lowerBound rather than stopping at them. Items collect in one pooled channel, which the
 * result carries only when it is non-empty. Parsing locks on the shared static date format.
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
 * A PageParser implementation to extract news links from a news list web page
 */
public final class NewsListScraper {
    /** let date parser to convert date string with the correct locale */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm", Locale.ENGLISH);

    /**
     * A common news list fetcher as the ParserRegistery.PageParser
     */
    public static final class NewsListFetcher implements ParserRegistry.PageParser {
        /**
         * Returns a disabled result around an empty list unless an item was added, in which case
         * the list holds the one channel and enabled is true; locator is fetched as given and also
         * serves as the base URI for relative links.
         */
        @Override
        public final Result parse(OkHttpClient ctx,
                            String locator,
                            HashMap pass,
                            Calendar lowerBound)
        {
            ArrayList<ChannelObj> list = new ArrayList<>();
            Result<ArrayList<ChannelObj>> result = new Result<>(list,false);

            // The alias also serves as the parse lock, because SimpleDateFormat keeps mutable
            // state while parsing and this instance is shared.
            final SimpleDateFormat df = dateFormat;

            // create the correct channel for news as ChannelItem container
            ChannelObj channel = LabelChannelPool.acquire("haUTzrCN8qbWrgGpBMaRyHCF");
            channel.mode = 1;

            // ok, fetch the stream data
            Result res = AppConstants.fetchStream(ctx, locator, pass);
            // A failed fetch and a page without matching anchors are both only logged; either way
            // control reaches the empty-channel check at the end.
            if(res.enabled) {
                // The HTML is read from the CursorRow source, and using locator as jsoup's base
                // URI lets abs:href and abs:src resolve relative paths.
                StringBuilder sb = (StringBuilder) ((CursorRow)res.value).source;

                // prepare to parse the HTML
                Document document = Jsoup.parse(sb.toString(),locator);

                // extract the link from the page fragments
                Elements linkFrags = document.select("div.newslist-top > a, div.newslist-container > a");
                // The two selectors are combined, so anchors from the top block and from the
                // container are handled alike, in document order.
                if(null!=linkFrags && linkFrags.size()>0) {
                    for (Element linkFrag : linkFrags) {
                        // extract news date
                        Elements tmFrags = linkFrag.select("div.newstime");
                        // Anchors without a div.newstime are skipped.
                        if(null!=tmFrags && tmFrags.size()>0) {
                            String tm0 = tmFrags.get(0).ownText();
                            Date tm1;
                            // The time text must be a two-digit year, month and day separated by
                            // slashes, then hours and minutes; an entry older than lowerBound is
                            // skipped, and the remaining anchors are still checked.
                            try {
                                synchronized (df) {
                                    tm1 = df.parse(tm0);
                                }
                                if (lowerBound.getTimeInMillis() > tm1.getTime()) {
                                    continue;
                                }
                            }
                            catch(NumberFormatException |
                                  ParseException e) {
                                // A NumberFormatException is handled like a ParseException: both
                                // log the text, the pattern and the URL, then skip only this
                                // anchor.
                                String fragment = String.format(Locale.ENGLISH,"parse %s with %s failed:%s",tm0,dateFormat,locator);
                                AnalyticsLogger.logWarn("AkSNMTFu7bTmqcBfJwmTQQvQ","Sync",AnalyticsLogger.describeException(e),fragment);
                                String message = String.format(Locale.ENGLISH,"error:%s:%s",fragment,"AkSNMTFu7bTmqcBfJwmTQQvQ");
                                Log.w("u2.e", message);
                                Log.e("u2.e", "error:" + AppConstants.getStackTrace(e));
                                continue;
                            }

                            // extract the link target
                            String refLinkSrc1 = linkFrag.attr("abs:href");
                            // The anchor itself carries the link; without a resolvable href no
                            // item is made and the pool is not touched.
                            if (null != refLinkSrc1 && refLinkSrc1.length() > 0) {
                                // extracted href (link)
                                ChannelItem item = ChannelItemPool.acquire("34WeBzcHDnAJWpBk9NgDdmgL");
                                item.setLayoutAndMode(4);
                                item.date = tm1;
                                item.setPrimaryUrl(refLinkSrc1);

                                // extract the title
                                Elements h3Frags = linkFrag.select("h3.newstitle");
                                // The title uses ownText, the heading's direct text without the
                                // text of child elements, and stays unset when no heading exists.
                                if(null!=h3Frags && 0 < h3Frags.size()) {
                                    item.setRawValue(h3Frags.get(0).ownText());
                                }

                                // extract the summary
                                Elements pFrags = linkFrag.select("p.line-2");
                                // The summary is the full text of the first p.line-2, kept in
                                // bodyUrl.
                                if(null!=pFrags && 0 < pFrags.size()) {
                                    item.bodyUrl = pFrags.get(0).text();
                                }

                                // extract the image URL
                                Elements imgFrags = linkFrag.select("div.newsimg-thumb > img");
                                if(null!=imgFrags && 0 < imgFrags.size()) {
                                    boolean diff = false;
                                    // The raw data-src attribute is preferred and used as written;
                                    // only when it is empty is src read, resolved to an absolute
                                    // URL, and diff records whether either gave a non-empty value.
                                    String refLinkSrc2 = imgFrags.get(0).attr("data-src");
                                    if (null != refLinkSrc2 && refLinkSrc2.length() > 0) {
                                        diff = true;
                                    } else {
                                        refLinkSrc2 = imgFrags.get(0).attr("abs:src");
                                        if (null != refLinkSrc2 && refLinkSrc2.length() > 0) {
                                            diff = true;
                                        }
                                    }
                                    if (diff) {
                                        item.imageUrl = refLinkSrc2;
                                        // derive the image MIME type from the file extension
                                        int idxStart = AppConstants.indexOfPattern(refLinkSrc2, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]");
                                        // The suffix is computed before idxStart is checked but is
                                        // stored only when the pattern matched; for example
                                        // "thumb.png" gives "image/png", and a URL with no such
                                        // extension leaves sourceUrl unset.
                                        int idxEnd = refLinkSrc2.indexOf("?", idxStart+1);
                                        String suffix = (idxEnd < 0) ? refLinkSrc2.substring(idxStart + 1) : refLinkSrc2.substring(idxStart + 1, idxEnd);
                                        if (idxStart >= 0) {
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
                else {
                    // something wrong in the data stream
                    String fragment = String.format(Locale.ENGLISH,"no data returned:%s",locator);
                    // With only one page, this path only logs, and the empty channel is released
                    // below.
                    AnalyticsLogger.logWarn("5y6PVL9WCNZDGPux8prwkcFD","Sync","invalidHtml",fragment);
                    String message = String.format(Locale.ENGLISH,"print:%s:%s",fragment,"5y6PVL9WCNZDGPux8prwkcFD");
                    Log.w("u2.e", message);
                }
            }
            else {
                // something wrong in the data stream
                String fragment = String.format(Locale.ENGLISH,"no stream returned:%s",locator);
                AnalyticsLogger.logWarn("2XNXPJW3tkvhmCFkqbJwuV5R","Sync","invalidStream",fragment);
                String message = String.format(Locale.ENGLISH,"print:%s:%s",fragment,"2XNXPJW3tkvhmCFkqbJwuV5R");
                Log.w("u2.e", message);
            }

            // An empty channel goes back to the pool; otherwise it is placed in the list and the
            // result is enabled.
            if(0==channel.itemCount) {
                LabelChannelPool.release(channel,"jcYrKyC5wYUXDcKEYnLtQ3Uh");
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
