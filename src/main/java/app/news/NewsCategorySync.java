/*
 * Fetches one news category as JSON, keeps the entries dated no earlier than a cutoff, and returns
 * them packed into a single pooled channel. CategoryFeed.parse derives the category id from the
 * caller's string, fetches with an added request header, reads the entry array under data.newsList
 * and walks it from last to first. Each kept entry fills a pooled ChannelItem that is handed to
 * the channel. An item whose fields fail to read stays held and is reused for the next kept entry,
 * and it is released at the end if still held. The channel itself is either returned in the result
 * or released when it ends up empty.
 */
package app.news;

import android.util.Log;

import java.text.DateFormat;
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

public final class NewsCategorySync {
    /**
     * Two-digit year, month and day with no time part, so each parsed entry date falls at midnight
     * of its day in the default time zone. It is static and shared by every caller of the parser.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd", Locale.ENGLISH);

    /**
     * Keeps no fields of its own, so every call starts from the same state apart from the shared
     * static format.
     */
    public static final class CategoryFeed implements ParserRegistry.PageParser {
        @Override
        public final Result parse(OkHttpClient requestContext, String str, HashMap hashMap, Calendar calendar) {
            ArrayList arrayList = new ArrayList<>();
            Result result = new Result<>(arrayList, false);
            SimpleDateFormat simpleDateFormat = NewsCategorySync.dateFormat;
            // Taken from the pool before the fetch, so every exit below must either return it in
            // the result or release it, which the final check does.
            ChannelObj acquire = LabelChannelPool.acquire("p68mpPDT7HWHfAp5LL2KtSwb");
            acquire.mode = 1;
            // The category id passed here is the text after the last slash of str. A str without a
            // slash is passed whole, because lastIndexOf returns -1 and the substring then starts
            // at 0.
            String url = androidx.activity.i_2.h("https://gcs-static-json-lb.nownews.com/api/v1/cat/",
                    str.substring(str.lastIndexOf("/") + 1), ".json");
            // Added to the caller's map, so the header is still in that map after this call
            // returns.
            hashMap.put("X-Requested-With", "XMLHttpRequest");
            Result fetch = AppConstants.fetch(requestContext, url, hashMap);
            boolean enabled = fetch.enabled;
            ChannelItem channelItem = null;
            // The end of this block logs a warning for the no-stream and empty-list cases. A JSON
            // parse failure and a completed walk of a non-empty list leave with break done and
            // skip that warning.
            done: {
                StringBuilder warning;
                String suffix;
                if (!enabled) {
                    String message = String.format(Locale.ENGLISH, "no stream returned:%s", url);
                    warning = androidx.datastore.preferences.protobuf.h_2.j("xngDaQhQ6RP6J2TuCt57QBsv", "Sync",
                            "invalidStream", message, "print:", message);
                    suffix = ":xngDaQhQ6RP6J2TuCt57QBsv";
                } else {
                    CursorRow cursorRow = (CursorRow) fetch.value;
                    JSONArray newsList;
                    try {
                        // Expects a top-level object whose data object holds a newsList array.
                        // Malformed text or a missing key throws JSONException, which is logged
                        // and ends the parse with no items added.
                        newsList = (JSONArray) ((JSONObject) new JSONObject(((StringBuilder) cursorRow.source).toString())
                                .get("data")).get("newsList");
                    } catch (JSONException e) {
                        String description = AnalyticsLogger.describeException(e);
                        String details = androidx.activity.i_2.t(description, ":", url);
                        AnalyticsLogger.logError("fHnYxCYLmKVpkHMzHrjYrx9P", "Sync", description, details);
                        SimpleDateFormat format = NewsCategorySync.dateFormat;
                        String text = androidx.activity.i_2.h("error:", details, ":fHnYxCYLmKVpkHMzHrjYrx9P");
                        HashMap extras = AppConstants.logExtras;
                        Log.e("u2.r",
                                androidx.datastore.preferences.protobuf.h_2.i("u2.r", text, "error:")
                                .append(AppConstants.exceptionDetails(e)).toString());
                        break done;
                    }
                    int length = newsList.length();
                    if (length > 0) {
                        channelItem = null;
                        String key = null;
                        // Walk the list from the last entry to the first
                        while (true) {
                            // index is the entry handled in this pass, and length is set to it at
                            // the end of the pass. For three entries, the passes handle 2, 1 and
                            // 0, and the fourth pass sees length 0 and exits.
                            int index = length - 1;
                            if (length <= 0) {
                                break done;
                            }
                            item: {
                                try {
                                    JSONObject jsonObject = (JSONObject) newsList.get(index);
                                    // key names the field being read, so the JSONException log
                                    // below can report which field of which entry failed.
                                    key = "newsDate";
                                    String string = jsonObject.getString("newsDate");
                                    Date date;
                                    long timeInMillis;
                                    long time;
                                    try {
                                        DateFormat format = NewsCategorySync.dateFormat;
                                        // SimpleDateFormat is not thread-safe and this instance is
                                        // static, so parses are serialized on it.
                                        synchronized (format) {
                                            date = format.parse(string);
                                        }
                                        timeInMillis = calendar.getTimeInMillis();
                                        time = date.getTime();
                                    } catch (ParseException e) {
                                        String description = AnalyticsLogger.describeException(e);
                                        String details = "parse " + string + " with " + NewsCategorySync.dateFormat.toPattern()
                                                + " failed:" + url;
                                        AnalyticsLogger.logError("EvsKjhwyUYXMFKUxDeJHSVAJ", "Sync", description, details);
                                        String text = "error:" + details + ":EvsKjhwyUYXMFKUxDeJHSVAJ";
                                        HashMap extras = AppConstants.logExtras;
                                        Log.e("u2.r", text);
                                        Log.e("u2.r", "error:" + AppConstants.exceptionDetails(e));
                                        break item;
                                    }
                                    // Keeps entries dated at or after the cutoff. Dates parse to
                                    // midnight, so an entry dated on the cutoff's own day is
                                    // dropped whenever the cutoff is later than midnight that day.
                                    if (timeInMillis <= time) {
                                        // A newly acquired item gets setLayoutAndMode(4). An item
                                        // left over from an entry whose field read failed is reset
                                        // with reset4 instead of taking another from the pool.
                                        if (channelItem == null) {
                                            channelItem = ChannelItemPool.acquire("zkzPYHza7cuUvXjMRP7B8Dms");
                                            channelItem.setLayoutAndMode(4);
                                        } else {
                                            channelItem.reset4();
                                        }
                                        channelItem.date = date;
                                        key = "postUrl";
                                        String postUrl = jsonObject.getString("postUrl");
                                        if (postUrl != null) {
                                            // postUrl is joined to a fixed origin, so the feed's
                                            // value is used as a path on that origin.
                                            channelItem.setPrimaryUrl("https://www.nownews.com" + postUrl);
                                        }
                                        key = "postTitle";
                                        String postTitle = jsonObject.getString("postTitle");
                                        if (postTitle != null) {
                                            channelItem.setRawValue(postTitle);
                                        }
                                        key = "postContent";
                                        String postContent = jsonObject.getString("postContent");
                                        if (postContent != null) {
                                            channelItem.bodyUrl = postContent;
                                        }
                                        key = "imageUrl";
                                        String imageUrl = jsonObject.getString("imageUrl");
                                        if (imageUrl != null) {
                                            channelItem.imageUrl = imageUrl;
                                        }
                                        // Clearing the reference after handing the item to the
                                        // channel keeps the release below from returning it to the
                                        // pool.
                                        acquire.addItem(channelItem);
                                        channelItem = null;
                                    }
                                } catch (JSONException e) {
                                    String description = AnalyticsLogger.describeException(e);
                                    String details = androidx.datastore.preferences.protobuf.h_2.f(
                                            new StringBuilder("getString(").append(key).append(") at ").append(index)
                                            .append(" failed:"), url,
                                            "wbSYRGHeaXqz7nzwrd8wMYCG", "Sync", description);
                                    SimpleDateFormat format = NewsCategorySync.dateFormat;
                                    String text = androidx.activity.i_2.h("error:", details, ":wbSYRGHeaXqz7nzwrd8wMYCG");
                                    HashMap extras = AppConstants.logExtras;
                                    Log.e("u2.r",
                                            androidx.datastore.preferences.protobuf.h_2.i("u2.r", text, "error:")
                                            .append(AppConstants.exceptionDetails(e)).toString());
                                }
                            }
                            length = index;
                        }
                    }
                    String message = String.format(Locale.ENGLISH, "no data returned:%s", url);
                    warning = androidx.datastore.preferences.protobuf.h_2.j("ucfGhJQWjaBM7j5Qy7HN4v95", "Sync",
                            "invalidJson", message, "print:", message);
                    suffix = ":ucfGhJQWjaBM7j5Qy7HN4v95";
                }
                String text = warning.append(suffix).toString();
                HashMap extras = AppConstants.logExtras;
                Log.w("u2.r", text);
            }
            // Non-null only when the last item taken was never added, because a field read failed
            // after it was acquired.
            if (channelItem != null) {
                SimpleDateFormat format = NewsCategorySync.dateFormat;
                ChannelItemPool.release(channelItem, "mfJTDWjZmF45rf2fL9thAQ4s");
            }
            // An empty channel goes back to the pool, and the result keeps enabled false with an
            // empty list.
            if (acquire.itemCount == 0) {
                SimpleDateFormat format = NewsCategorySync.dateFormat;
                LabelChannelPool.release(acquire, "QMzbpn85Dr7tYb8YbMCFE8nH");
            } else {
                arrayList.add(acquire);
                result.value = arrayList;
                result.enabled = true;
            }
            return result;
        }
    }
}
