/*
 * Fetches one JSON listing page and turns its content_elements array into a single pooled channel
 * of items. AppleDailyLoader.parse URL-encodes a brace-delimited segment of the URL, fetches it
 * with an XMLHttpRequest header and parses the array. For each element it builds a pooled
 * ChannelItem from the display date, link, headline, description and image, skipping elements
 * older than tooOldDate or missing required fields. The shared dateFormat is locked during every
 * parse because SimpleDateFormat keeps mutable state. The returned Result is enabled only when at
 * least one item was added; otherwise the channel goes back to its pool.
 */
package app.news;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import okhttp3.OkHttpClient;
import app.pool.CursorRow;
import app.util.AppConstants;
import pool.ChannelItemPool;
import pool.LabelChannelPool;

public final class AppleDailyFeed {
    /**
     * Parses timestamps whose zone has already been rewritten to a numeric offset such as +0000
     * and that carry milliseconds; it is static and shared, so each parse synchronizes on it.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
    /**
     * Stateless PageParser; all working state lives in locals of parse.
     */
    public static final class AppleDailyLoader implements ParserRegistry.PageParser {

        @Override
        public final Result parse(OkHttpClient requestContext, String url, HashMap headerOptions, Calendar tooOldDate) {
            final ArrayList<ChannelObj> ret = new ArrayList<>();
            final Result<ArrayList<ChannelObj>> result = new Result<>(ret, false);

            // The channel comes from a pool and must either be added to the result or released at
            // the end of parse.
            ChannelObj channel = LabelChannelPool.acquire("BFEfUFt4qrCcXyHtpxJd7MJL");
            channel.mode = 1;

            final String tmp1st = "{";
            final String tmp2nd = "}";

            // posStart ends as the index of the closing brace, or -1 when no '{' appears after
            // index 0 or no '}' follows it; a brace at index 0 counts as absent.
            int posStart = url.indexOf(tmp1st);
            if (posStart > 0) {
                posStart = url.indexOf(tmp2nd, posStart);
            } else {
                posStart = -1;
            }

            String realUrl = url;

            // URL-encode the {...} part of the url
            if (-1 != posStart) {
                // Only the text from '{' through the first following '}' is encoded, so
                // ...?q={a}&n=1 becomes ...?q=%7Ba%7D&n=1. If encoding throws, realUrl keeps the
                // raw url.
                try {
                    realUrl = url.substring(0, url.indexOf(tmp1st))
                            + URLEncoder.encode(url.substring(url.indexOf(tmp1st), url.indexOf(tmp2nd, url.indexOf(tmp1st)) + 1), "UTF-8")
                            + url.substring(url.indexOf(tmp2nd, url.indexOf(tmp1st)) + 1);
                } catch (UnsupportedEncodingException encode_exception) {
                    final String errMsg = "encode with charset UTF-8 failed:"
                            + url.substring(url.indexOf(tmp1st), url.indexOf(tmp2nd, url.indexOf(tmp1st)) + 1);
                    AnalyticsLogger.logError("WXNLFjC5mC2ETsFsa9GFXHGR", "Sync",
                            AnalyticsLogger.describeException(encode_exception), errMsg);
                    Log.e("u2.c", "error:" + errMsg + ":WXNLFjC5mC2ETsFsa9GFXHGR");
                    Log.e("u2.c", "error:" + AppConstants.stackTraceString(encode_exception));
                }
            }


            // Written into the caller's map in place before the fetch.
            headerOptions.put("X-Requested-With", "XMLHttpRequest");
            final Result<CursorRow> result_stream = AppConstants.fetch(requestContext, realUrl, headerOptions);

            // When the fetch is not enabled no items are built, and the empty channel is released
            // below.
            if (result_stream.enabled) {
                final CursorRow cursor = result_stream.value;
                // The cursor's source must hold the whole response body as a StringBuilder; any
                // other type throws ClassCastException here.
                String json = ((StringBuilder) cursor.source).toString();

                JSONObject jsonObject = null;
                JSONArray contentArray = null;
                try {
                    // A missing or non-array content_elements lands in the catch just like
                    // malformed JSON, leaving both references null so the item loop is skipped.
                    jsonObject = new JSONObject(json);
                    contentArray = jsonObject.getJSONArray("content_elements");
                } catch (JSONException expJSON) {
                    final String errMsg = "parse content with charset "
                            + cursor.getString(CursorRow.KEY_10)
                            + " failed:" + realUrl;
                    AnalyticsLogger.logError("wEaKHUYU7pg3KHCyN5Kb29M5", "Sync",
                            AnalyticsLogger.describeException(expJSON), errMsg);
                    Log.e("u2.c", "error:" + errMsg + ":wEaKHUYU7pg3KHCyN5Kb29M5");
                    Log.e("u2.c", "error:" + AppConstants.stackTraceString(expJSON));
                    jsonObject = null;
                    contentArray = null;
                }
                if (null != jsonObject && null != contentArray) {
                    int count = contentArray.length();
                    // An empty array is only logged; the loop below does nothing and the channel
                    // ends up released.
                    if (count <= 0) {
                        final String msg = String.format(Locale.ENGLISH, "no data returned:%s", realUrl);
                        AnalyticsLogger.logWarn("nVe7Q7VzfhgHEB7xduWYmK6s", "Sync", "invalidJson", msg);
                        Log.w("u2.c", "print:" + msg + ":nVe7Q7VzfhgHEB7xduWYmK6s");
                    }
                    // These are declared outside the loop and overwritten each iteration; item in
                    // particular survives an element that failed after acquiring it.
                    JSONObject contentObj = null;
                    ChannelItem item = null;
                    String timeStr = null;                                         /* time string */
                    String logKey = null;
                    String logKeyTail = null;
                    Date date = null;

                    String strToParse = null;

                    // Walks the array from its last element to its first.
                    while (count > 0) {
                        --count;

                        try {
                            contentObj = contentArray.getJSONObject(count);
                        } catch (JSONException exp) {
                            final String errMsg = "getJSONObject(" + count + ") failed:"
                                    + realUrl;
                            AnalyticsLogger.logError("mPddwhXShzYjPqVdaDQWvAZW", "Sync",
                                    AnalyticsLogger.describeException(exp), errMsg);
                            Log.e("u2.c", "error:" + errMsg + ":mPddwhXShzYjPqVdaDQWvAZW");
                            Log.e("u2.c", "error:" + AppConstants.stackTraceString(exp));
                            continue;
                        }

                        try {
                            logKeyTail = "display_date";
                            timeStr = contentObj.getString(logKeyTail);

                            if (null == timeStr) {
                                continue;
                            }

                            int len = timeStr.length();
                            if (len > 0) {
                                // turn the trailing 'Z' into a numeric zone, adding millis when they are missing
                                len = 20 == len ? 1 : 0;
                                timeStr = timeStr.replaceAll("Z", (len > 0 ? ".000+0000" : "+0000"));
                                synchronized (dateFormat) {
                                    date = dateFormat.parse(timeStr);
                                }
                                // Elements dated before tooOldDate are dropped without logging.
                                if (tooOldDate.getTimeInMillis() > date.getTime()) {
                                    continue;
                                }
                            } else {
                                continue;
                            }

                            logKeyTail = "website_url";
                            // timeStr is reused for the relative article path; from here on it no
                            // longer holds the date.
                            timeStr = contentObj.getString(logKeyTail);
                            if (null == timeStr) {
                                continue;
                            }

                            len = timeStr.length();
                            if (len <= 0) {
                                continue;
                            }
                        } catch (JSONException expJSON) {
                            // logKeyTail names the field that was being read when the exception
                            // fired.
                            logKey = "getString(" + logKeyTail + ")"
                                    + " at getJSONObject(" + count + ") failed:" + realUrl;
                            AnalyticsLogger.logError("mahJHayudQGjNWLHU23KmZaW", "Sync",
                                    AnalyticsLogger.describeException(expJSON), logKey);
                            Log.e("u2.c", "error:" + logKey + ":mahJHayudQGjNWLHU23KmZaW");
                            Log.e("u2.c", "error:" + AppConstants.stackTraceString(expJSON));
                            continue;
                        } catch (ParseException exp) {
                            // timeStr still holds the rewritten date here, because the path is
                            // read only after a successful parse.
                            logKeyTail = timeStr;
                            logKey = "parse " + logKeyTail + " with " + dateFormat + " failed:" + realUrl;
                            AnalyticsLogger.logError("Wud2VN9HUDy8ZyFh2rWFaaSB", "Sync",
                                    AnalyticsLogger.describeException(exp), logKey);
                            Log.e("u2.c", "error:" + logKey + ":Wud2VN9HUDy8ZyFh2rWFaaSB");
                            Log.e("u2.c", "error:" + AppConstants.stackTraceString(exp));
                            continue;
                        }

                        // A fresh pooled item is acquired only when the previous one was handed to
                        // the channel; otherwise the item left by a failed element is reset and
                        // reused.
                        if (null == item) {
                            item = ChannelItemPool.acquire("YfLbEWGsPCdsyMKkTuJjUUkE");
                            item.setLayoutAndMode(4);
                        } else {
                            item.reset4();
                        }

                        try {
                            item.date = date;

                            // The website_url path is appended to the fixed site prefix.
                            strToParse = "https://tw.appledaily.com" + timeStr;
                            item.setPrimaryUrl(strToParse);
                            strToParse = null;

                            logKeyTail = "headlines";
                            // headlines.basic becomes the item's raw value and description.basic
                            // its bodyUrl; a missing object or key throws and the whole element is
                            // dropped.
                            strToParse = contentObj.getJSONObject(logKeyTail).getString("basic");
                            item.setRawValue(strToParse);
                            strToParse = null;

                            logKeyTail = "description";
                            strToParse = contentObj.getJSONObject(logKeyTail).getString("basic");
                            item.bodyUrl = strToParse;
                            strToParse = null;


                            // promo_items.basic and its additional_properties are required for
                            // every element; one without them is dropped through the JSONException
                            // catch.
                            JSONObject jsObj = contentObj.getJSONObject("promo_items").getJSONObject("basic");

                            logKeyTail = "thumbnailResizeUrl";
                            // A thumbnailResizeUrl is a path and gets the site prefix; failing
                            // that, promo_image.url is used as given, and promo_image must then
                            // exist.
                            strToParse = ( true == jsObj.getJSONObject("additional_properties").has(logKeyTail)) ? "https://tw.appledaily.com" + jsObj.getJSONObject("additional_properties").getString(logKeyTail) : null;

                            if (null == strToParse) {
                                logKeyTail = "url";
                                strToParse = ( true == jsObj.getJSONObject("promo_image").has(logKeyTail)) ? jsObj.getJSONObject("promo_image").getString(logKeyTail) : null;
                            }

                            if (null != strToParse) {
                                if (strToParse.length() > 0) {
                                    item.imageUrl = strToParse;
                                    // sourceUrl becomes image/ plus the lowercased text from one
                                    // past the match position to the next '?' or the end; with the
                                    // match at the dot, .../a.JPEG?w=1 gives image/jpeg. The
                                    // pattern also accepts jpg and png.
                                    int pos = AppConstants.indexOfPattern(strToParse, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]");
                                    if (pos >= 0) {
                                        pos += 1;
                                        final int pos2 = strToParse.indexOf("?", pos);
                                        item.sourceUrl = "image/" + (strToParse.substring(pos, (pos2 < 0 ? strToParse.length() : pos2))
                                                .toLowerCase(Locale.ENGLISH));
                                    }
                                }
                            }

                            // Ownership passes to the channel; clearing item makes the next
                            // element acquire a new one.
                            channel.addItem(item);
                            item = null;

                        } catch (JSONException expJSON) {
                            logKey = "getString(" + logKeyTail + ")"
                                    + " at getJSONObject(" + count + ") failed:" + realUrl;
                            AnalyticsLogger.logError("Pp93fbhfGQFfu8KwD982w6qU", "Sync",
                                    AnalyticsLogger.describeException(expJSON), logKey);
                            Log.e("u2.c", "error:" + logKey + ":Pp93fbhfGQFfu8KwD982w6qU");
                            Log.e("u2.c", "error:" + AppConstants.stackTraceString(expJSON));
                        }
                    }
                }
            } else {
                final String msg = String.format(Locale.ENGLISH, "no stream returned:%s", realUrl);
                AnalyticsLogger.logWarn("umK9paUuKnEvg2FzL7WQyWUH", "Sync", "invalidStream", msg);
                Log.w("u2.c", "print:" + msg + ":umK9paUuKnEvg2FzL7WQyWUH");
            }

            // A channel with no items is returned to its pool; otherwise it becomes the single
            // entry of the enabled result.
            if (0 == channel.itemCount) {
                LabelChannelPool.release(channel, "hcqXCGWagaYuGphkBGybKDVe");
            } else {
                ret.add(channel);
                result.value = ret;
                result.enabled = true;
            }

            return result;
        }
    }
}
