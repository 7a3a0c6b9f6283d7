/*
 * Scrapes one HTML listing page into a single channel of dated article items, keeping only cards
 * whose timestamp is at or after the caller's cutoff. HtmlParser.parse fetches the page through
 * AppConstants.fetch and selects each div.card with Jsoup. It parses each card's header timestamp
 * with the shared dateFormat. For each card that qualifies, it builds a pooled ChannelItem from
 * the heading link and the description. The channel is returned inside an enabled Result only when
 * it holds items; otherwise it goes back to LabelChannelPool and the Result stays disabled with an
 * empty list.
 */
package app.news;

import android.util.Log;

import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.pool.CursorRow;
import app.analytics.AnalyticsLogger;
import okhttp3.OkHttpClient;
import pool.ChannelItemPool;
import pool.LabelChannelPool;
import app.util.AppConstants;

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

public final class HtmlArticleSource {
    /**
     * Holds no instance state; its only shared state is the static dateFormat, and calls lock on
     * that formatter while parsing with it.
     */
    public final static class HtmlParser implements ParserRegistry.PageParser {
        @Override
        public final Result parse(OkHttpClient rc, String fmt_str, HashMap headers, Calendar cal_min)
        {
            ArrayList<ChannelObj> channels = new ArrayList<>();
            // Starts disabled with the empty list, and is switched on only once the channel is
            // known to hold at least one item.
            Result rc_ = new Result<>(channels, false);
            ChannelObj ch = LabelChannelPool.acquire("sbRDVdaJFkWzagxL9mMSQ67H");
            ch.mode = 1;
            Result page = AppConstants.fetch(rc, fmt_str, headers);
            // A failed fetch is only logged; control then falls through to the empty-channel
            // release at the end.
            if (!page.enabled)
            {
                String error = String.format(Locale.ENGLISH, "no stream returned:%s", fmt_str);
                Log.w("u2.j", androidx.datastore.preferences.protobuf.h_2.j("QLT6w32jbykmWdsnKXqnBtDB", "Sync",
                        "invalidStream", error, "print:", error).append(":QLT6w32jbykmWdsnKXqnBtDB").toString());
            }
            else
            {
                // The fetched body sits as a StringBuilder in the CursorRow's source, and passing
                // the page URL as base URI lets abs:href resolve relative links later.
                Element doc = Jsoup.parse(((StringBuilder)((CursorRow)page.value).source).toString(), fmt_str);
                Elements eles = doc.select("div.card");
                // A page without any card is logged as invalid HTML and yields the disabled
                // result.
                if (eles == null || eles.size() <= 0)
                {
                    String error = String.format(Locale.ENGLISH, "no data returned:%s", fmt_str);
                    Log.w("u2.j", androidx.datastore.preferences.protobuf.h_2.j("q4JRmx8vY9uBzv8nJkUVMsSR", "Sync",
                            "invalidHtml", error, "print:", error).append(":q4JRmx8vY9uBzv8nJkUVMsSR").toString());
                }
                else
                    for (Element ele:eles)
                    {
                        // Cards without the timestamp span are skipped without logging.
                        Elements eles_time = ele.select("header.heading > div.sg > span");
                        if (eles_time != null && eles_time.size() > 0)
                        {
                            Date date = null;
                            // Reads the same span text on each of two passes; a successful parse
                            // breaks out of this loop, and a ParseException is logged before the
                            // next pass.
                            for (int j = 0;j < 2;++j)
                            {
                                String str = eles_time.get(0).ownText();
                                // Only text starting with four digits and a slash is parsed;
                                // anything else leaves date null, so the card is dropped.
                                if (str.matches("\\d{4}/.+"))
                                {
                                    try
                                    {
                                        // SimpleDateFormat is not thread-safe and dateFormat is a
                                        // shared static, so parsing holds its lock.
                                        synchronized (dateFormat)
                                        {
                                            date = dateFormat.parse(str);
                                            break;
                                        }
                                    }
                                    catch (ParseException e)
                                    {
                                        String trace = AnalyticsLogger.describeException(e);
                                        StringBuilder head = androidx.activity.i_2.n("parse ", str, " with ");
                                        String detail = androidx.activity.i_2.k(dateFormat, head, " failed:", fmt_str);
                                        String text = androidx.activity.i_2.i("ZXuFqCeqwCAernEBHA3trNsw", "Sync", trace,
                                                detail, "error:", detail, ":ZXuFqCeqwCAernEBHA3trNsw");
                                        Log.e("u2.j", androidx.datastore.preferences.protobuf.h_2.i("u2.j", text, "error:")
                                                .append(AppConstants.stackTraceOf(e)).toString());
                                    }
                                }
                            }
                            // The cutoff is inclusive: a card dated exactly at cal_min's instant
                            // is kept.
                            if (date != null && cal_min.getTimeInMillis() <= date.getTime())
                            {
                                Elements eles2 = ele.select("header.heading > h1 > a");
                                if (eles2 != null && eles2.size() > 0)
                                {
                                    Element ele2 = eles2.get(0);
                                    ChannelItem ci = ChannelItemPool.acquire("P9nPWBu3Wkhd9QykBsm2TNHV");
                                    ci.setLayoutAndMode(4);
                                    ci.date = date;
                                    // abs:href makes Jsoup resolve the link against the base URI
                                    // given at parse time, so relative hrefs become absolute.
                                    ci.setPrimaryUrl(ele2.attr("abs:href"));
                                    ci.setRawValue(ele2.text());
                                    Elements eles3 = ele.select("section.description");
                                    if (eles3 != null && eles3.size() > 0)
                                    {
                                        Element ele3 = eles3.get(0);
                                        // Only the section's own text is stored, without the text
                                        // of nested elements.
                                        ci.bodyUrl = ele3.ownText();
                                    }
                                    ch.addItem(ci);
                                }
                            }
                        }
                    }
            }
            // Channels with no items are returned to the pool instead of being handed out.
            if (ch.itemCount == 0)
                LabelChannelPool.release(ch, "gaZg2PAbUWbyv2cS8EvL2YJk");
            else
            {
                channels.add(ch);
                rc_.value = channels;
                rc_.enabled = true;
            }
            return rc_;
        }
    }
    /**
     * Shared across all HtmlParser calls and threads, hence the synchronized block around parse;
     * the English locale keeps parsing independent of the device locale.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.ENGLISH);
}
