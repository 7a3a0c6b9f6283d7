/*
 * Pages through a JSON article feed and collects the items whose Unix-seconds timestamp is at or
 * after the caller's cutoff into one channel. parse formats fmt_str with a page index (0 first,
 * then 1, 2 and so on), fetches each page, reads data.arr and walks it from the last element to
 * the first. Paging continues only while a non-empty page had no entry older than the cutoff. A
 * failed fetch, malformed JSON or an empty array ends it. One pooled ChannelItem is reused across
 * entries that fail mid-fill, and any leftover is released before the channel is returned, or
 * released itself when empty.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonArticleSource implements ParserRegistry.PageParser {
    @Override
    public final Result parse(OkHttpClient rc, String fmt_str, HashMap headers, Calendar cal_min)
    {
        ArrayList<ChannelObj> channels = new ArrayList<>();
        Result rc_ = new Result<>(channels, false);
        ChannelObj ch = LabelChannelPool.acquire("TJx6eGYe2AaqMrYjkbWePEJL");
        ch.mode = 1;
        // Used only to build the date path segment of each item URL; it follows the default locale
        // and time zone.
        DateFormat sdf0 = new SimpleDateFormat("yyyy/MM/dd");
        // fmt_str must hold one integer placeholder; page 0 is requested first.
        String url = String.format(Locale.ENGLISH, fmt_str, 0);
        // stays 1 while no item on the page is older than cal_min, so the next page is fetched
        int it = 1;
        // Names the field being read, so a failure message can say which getString threw.
        String t_ = null;
        // Declared outside the loop so the NumberFormatException handler can report the offending
        // text.
        String time = null;
        // Holds an acquired item that has not been added yet; after a field failure it is reused
        // instead of acquiring another.
        ChannelItem ci = null;
        // Index of the next page to request after page 0.
        int i = 1;
        while (true)
        {
            Result page = AppConstants.fetch(rc, url, headers);
            if (!page.enabled)
            {
                String t = String.format(Locale.ENGLISH, "no stream returned:%s", url);
                Log.w("u2.k", androidx.activity.i_2.u("cmJx3Lx8zdRkc5H3p4QU6rWa", "Sync", "invalidStream", t, "print:", t,
                        ":cmJx3Lx8zdRkc5H3p4QU6rWa"));
                break;
            }
            else
            {
                CursorRow row = (CursorRow)page.value;
                JSONArray arr;
                try
                {
                    // A missing key or a body that is not an object lands in the catch and stops
                    // paging; items already added are kept.
                    arr = new JSONObject(((StringBuilder)row.source).toString()).getJSONObject("data").getJSONArray("arr");
                }
                catch (JSONException e)
                {
                    String str = AnalyticsLogger.describeException(e);
                    String detail = "parse content with charset " + row.getString(CursorRow.KEY_10) + " failed:" + url;
                    String text = androidx.activity.i_2.i("CF6yHE7TtvFj3qzjNdv9meKM", "Sync", str, detail, "error:", detail,
                            ":CF6yHE7TtvFj3qzjNdv9meKM");
                    Log.e("u2.k", androidx.datastore.preferences.protobuf.h_2.i("u2.k", text, "error:")
                            .append(AppConstants.stackTraceOf(e)).toString());
                    break;
                }
                int imax = arr.length();
                if (imax > 0)
                {
                    // Walks the array backwards, so when all entries qualify, elements 0, 1, 2 are
                    // added in the order 2, 1, 0.
                    for (int i_2 = imax - 1;i_2 >= 0;--i_2)
                    {
                        JSONObject jo_2;
                        try
                        {
                            jo_2 = arr.getJSONObject(i_2);
                        }
                        catch (JSONException e)
                        {
                            String str = AnalyticsLogger.describeException(e);
                            String detail = "getJSONObject(" + i_2 + ") failed:" + url;
                            String text = androidx.activity.i_2.i("d3gvGeQCDu6wbLdvBsj4ERXz", "Sync", str, detail,
                                    "error:", detail, ":d3gvGeQCDu6wbLdvBsj4ERXz");
                            Log.e("u2.k", androidx.datastore.preferences.protobuf.h_2.i("u2.k", text, "error:")
                                    .append(AppConstants.stackTraceOf(e)).toString());
                            // A bad element is skipped, and the rest of the page is still
                            // processed.
                            continue;
                        }
                        Date date;
                        try
                        {
                            time = jo_2.getString("time");
                            // The field holds seconds, and multiplying by 1000L in long arithmetic
                            // gives milliseconds, e.g. "90" becomes 90000. Values beyond int range
                            // throw NumberFormatException, and the entry is skipped.
                            date = new Date(Integer.parseInt(time) * 1000L);
                        }
                        catch (JSONException e)
                        {
                            String str = AnalyticsLogger.describeException(e);
                            String detail = "getString(time) at getJSONObject(" + i_2 + ") failed:" + url;
                            String text = androidx.activity.i_2.i("2QBE6TZ4G3KkQeYGwaJJrDMW", "Sync", str, detail,
                                    "error:", detail, ":2QBE6TZ4G3KkQeYGwaJJrDMW");
                            Log.e("u2.k", androidx.datastore.preferences.protobuf.h_2.i("u2.k", text, "error:")
                                    .append(AppConstants.stackTraceOf(e)).toString());
                            continue;
                        }
                        catch (NumberFormatException e)
                        {
                            String str = AnalyticsLogger.describeException(e);
                            String detail = "parse " + time + " failed:" + url;
                            String text = androidx.activity.i_2.i("uCHJpYMTXaeRGX83XXxujeU8", "Sync", str, detail,
                                    "error:", detail, ":uCHJpYMTXaeRGX83XXxujeU8");
                            Log.e("u2.k", androidx.datastore.preferences.protobuf.h_2.i("u2.k", text, "error:")
                                    .append(AppConstants.stackTraceOf(e)).toString());
                            continue;
                        }
                        // An entry before the cutoff is dropped and marks this page as the last
                        // one to fetch. The remaining entries on the page are still checked.
                        if (cal_min.getTimeInMillis() > date.getTime())
                        {
                            it = 0;
                            continue;
                        }
                        if (ci == null)
                        {
                            ci = ChannelItemPool.acquire("MMw4N4NTMDUe4GKHKymX3VPj");
                            ci.setLayoutAndMode(4);
                        }
                        else {
                            // The previous item failed mid-fill, so it is cleared and refilled
                            // instead of acquiring a fresh one.
                            ci.reset4();
                        }
                        ci.date = date;
                        // Updated before each getString so the catch reports the field that
                        // failed, e.g. a missing title logs getString(title).
                        t_ = "id";
                        try
                        {
                            ci.setPrimaryUrl(String.format(Locale.ENGLISH, "https://www.hkcd.com/hkcdweb/content/%s/content_%s.html", sdf0.format(date), jo_2.getString("id")));
                            t_ = "title";
                            ci.setRawValue(jo_2.getString("title"));
                            t_ = "content";
                            ci.bodyUrl = jo_2.getString("content");
                            t_ = "pic";
                            // The pic value is appended to a fixed host prefix.
                            ci.imageUrl = "https://www.hkcd.com.hk/" + jo_2.getString("pic");
                            ch.addItem(ci);
                            // Clearing ci hands the item over to the channel; a non-null ci after
                            // the loop still belongs to the pool and must be released.
                            ci = null;
                        }
                        catch (JSONException e)
                        {
                            // A missing field leaves the partly filled item in ci for reuse; it is
                            // not added to the channel.
                            String str = AnalyticsLogger.describeException(e);
                            String text = androidx.activity.i_2.h("error:",
                                    androidx.datastore.preferences.protobuf.h_2.f(new StringBuilder("getString(")
                                    .append(t_).append(") at getJSONObject(").append(i_2).append(") failed:"),
                                    url, "hXXj6cLtk67dTCaGmZrWWQbK", "Sync", str), ":hXXj6cLtk67dTCaGmZrWWQbK");
                            Log.e("u2.k", androidx.datastore.preferences.protobuf.h_2.i("u2.k", text, "error:")
                                    .append(AppConstants.stackTraceOf(e)).toString());
                        }
                    }
                    // Paging goes on only if no entry on this page fell before the cutoff;
                    // otherwise the loop ends after this page.
                    if (1 == it)
                    {
                        url = String.format(Locale.ENGLISH, fmt_str, i);
                        i++;
                        continue;
                    }
                    break;
                }
                else
                {
                    String t = String.format(Locale.ENGLISH, "no data returned:%s", url);
                    Log.w("u2.k", androidx.activity.i_2.u("z4gzSm7kmd3jj8uLNx6k9kBg", "Sync", "invalidJson", t, "print:", t,
                            ":z4gzSm7kmd3jj8uLNx6k9kBg"));
                    break;
                }
            }
        }
        // Returns the unused, partly filled item to the pool.
        if (ci != null) {
            ChannelItemPool.release(ci, "gJnQP24vLmvsEZayq75c4t4b");
        }
        // An empty channel is released, and the result stays disabled with an empty list.
        if (ch.itemCount == 0) {
            LabelChannelPool.release(ch, "bFxpPFWb8n5cRjBzJvw6Bp77");
        }
        else
        {
            channels.add(ch);
            rc_.value = channels;
            rc_.enabled = true;
        }
        return rc_;
    }
}
