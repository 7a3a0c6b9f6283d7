/*
 * Fetches a time-stamped sports JSON feed, keeps the entries published no earlier than a cutoff
 * (optionally only those for one event) and returns them packed into a single pooled channel.
 * SportsFeed.parse fills the caller's URL template with the current time, derives a base address
 * for relative links, fetches, and walks the top-level array from last to first. Each kept entry
 * fills a pooled ChannelItem that is handed to the channel. An item whose fields fail to read is
 * kept and reused for the next entry, and released at the end if still held. The subclasses differ
 * from SportsFeed only by the event text they preset.
 */
package app.news;

import android.text.TextUtils;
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

public final class SportsFeedSync {
    /**
     * Minute-precision stamp used only to build the request URL. Its first 8 characters are year,
     * month and day, and all 12 add hour and minute.
     */
    public static final SimpleDateFormat compactDateFormat;
    /**
     * Pattern each entry's pubDate must match, precise to the second, with a two-digit year.
     */
    public static final SimpleDateFormat timestampFormat;

    static {
        Locale locale;
        compactDateFormat = new SimpleDateFormat("yyyyMMddHHmm", locale = Locale.ENGLISH);
        timestampFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss", locale);
    }

    /**
     * Without a preset eventName, it keeps every entry that passes the date cutoff. Its one field
     * is set by subclasses, so instances differ only by that filter.
     */
    public static class SportsFeed implements ParserRegistry.PageParser {
        // When set, only entries whose event name contains this text are kept
        public String eventName = null;

        @Override
        public final Result parse(OkHttpClient requestContext, String str, HashMap hashMap, Calendar calendar) {
            ArrayList arrayList = new ArrayList<>();
            Result result = new Result<>(arrayList, false);
            SimpleDateFormat simpleDateFormat = SportsFeedSync.compactDateFormat;
            // Taken from the pool before the fetch, and either returned in the result or released
            // by the final check.
            ChannelObj acquire = LabelChannelPool.acquire("rVYurxeEGY8cRYrAsXgTypac");
            acquire.mode = 1;
            // Current wall-clock time, formatted below in the default time zone.
            Date now = new Date(System.currentTimeMillis());
            DateFormat format = SportsFeedSync.compactDateFormat;
            Locale locale;
            String url;
            // Formatting on the shared static format is serialized because SimpleDateFormat is not
            // thread-safe.
            synchronized (format) {
                String dateTime = format.format(now);
                locale = Locale.ENGLISH;
                url = String.format(locale, str, dateTime.substring(0, 8), dateTime.substring(0, 12));
            }
            // Site address in front of the "/js/..." part of the feed URL
            String baseUrl = url.replaceAll("(http[s]?://[a-z]+\\.[a-z]+\\.[a-z]+/.*)(/js/.+)", "$1");
            // Added to the caller's map, which keeps it after this call.
            hashMap.put("X-Requested-With", "XMLHttpRequest");
            Result fetch = AppConstants.fetch(requestContext, url, hashMap);
            ChannelItem channelItem;
            // done is left by break done only after a non-empty array has been walked, which keeps
            // any still-held item for the release below. failed is left early on a body parse
            // error, which skips the warning log.
            done: {
                failed: {
                    StringBuilder warning;
                    String suffix;
                    if (!fetch.enabled) {
                        String message = String.format(locale, "no stream returned:%s", url);
                        warning = androidx.datastore.preferences.protobuf.h_2.j("eYZHGVntN5juV4m9amxdT7a5", "Sync",
                                "invalidStream", message, "print:", message);
                        suffix = ":eYZHGVntN5juV4m9amxdT7a5";
                    } else {
                        CursorRow cursorRow = (CursorRow) fetch.value;
                        JSONArray jsonArray;
                        try {
                            // The body must be a top-level JSON array. On failure, the error log
                            // reports the charset read from the response row, and no warning
                            // follows.
                            jsonArray = new JSONArray(((StringBuilder) cursorRow.source).toString());
                        } catch (JSONException e) {
                            String description = AnalyticsLogger.describeException(e);
                            String details = "parse content with charset " + cursorRow.getString(CursorRow.KEY_10)
                                    + " failed:" + url;
                            AnalyticsLogger.logError("uqaA9TgyrKcdY8LvvcVTvFBC", "Sync", description, details);
                            SimpleDateFormat compactFormat = SportsFeedSync.compactDateFormat;
                            String text = androidx.activity.i_2.h("error:", details, ":uqaA9TgyrKcdY8LvvcVTvFBC");
                            HashMap extras = AppConstants.logExtras;
                            Log.e("u2.s",
                                    androidx.datastore.preferences.protobuf.h_2.i("u2.s", text, "error:")
                                    .append(AppConstants.exceptionDetails(e)).toString());
                            break failed;
                        }
                        int length = jsonArray.length();
                        if (length > 0) {
                            channelItem = null;
                            String dateString = null;
                            String event = null;
                            String key = null;
                            // Walk the list from the last entry to the first
                            while (true) {
                                // index is the entry handled in this pass. For two entries, the
                                // passes handle 1 then 0, and the third pass sees length 0 and
                                // leaves through break done.
                                int index = length - 1;
                                if (length <= 0) {
                                    break done;
                                }
                                item: {
                                    JSONObject jsonObject;
                                    try {
                                        // A non-object entry skips only this entry.
                                        jsonObject = jsonArray.getJSONObject(index);
                                    } catch (JSONException e) {
                                        String description = AnalyticsLogger.describeException(e);
                                        String details = "getJSONObject(" + index + ") failed:" + url;
                                        AnalyticsLogger.logError("YKNmmyu4aAPwVVRJJhHkp6kb", "Sync", description, details);
                                        SimpleDateFormat compactFormat = SportsFeedSync.compactDateFormat;
                                        String text = androidx.activity.i_2.h("error:", details, ":YKNmmyu4aAPwVVRJJhHkp6kb");
                                        HashMap extras = AppConstants.logExtras;
                                        Log.e("u2.s", text);
                                        SimpleDateFormat compactFormat2 = SportsFeedSync.compactDateFormat;
                                        Log.e("u2.s", "error:" + AppConstants.exceptionDetails(e));
                                        break item;
                                    }
                                    // Every failure path below sets error and errorLog and falls
                                    // through to the shared call after failedItem. Every success
                                    // or skip leaves through break item and never reaches that
                                    // call.
                                    Exception error;
                                    StringBuilder errorLog;
                                    failedItem: {
                                        Date date;
                                        long timeInMillis;
                                        long time;
                                        try {
                                            dateString = jsonObject.getString("pubDate");
                                            DateFormat timestamp = SportsFeedSync.timestampFormat;
                                            // Serialized on the shared static format, as
                                            // SimpleDateFormat is not thread-safe.
                                            synchronized (timestamp) {
                                                date = timestamp.parse(dateString);
                                            }
                                            timeInMillis = calendar.getTimeInMillis();
                                            time = date.getTime();
                                        } catch (JSONException e) {
                                            String description = AnalyticsLogger.describeException(e);
                                            String details = "getString(pubDate) at getJSONObject(" + index + ") failed:"
                                                    + url;
                                            error = e;
                                            AnalyticsLogger.logError("QZURUbab27JYMJNptpYHuVvC", "Sync", description, details);
                                            SimpleDateFormat compactFormat = SportsFeedSync.compactDateFormat;
                                            String text = androidx.activity.i_2.h("error:", details,
                                                    ":QZURUbab27JYMJNptpYHuVvC");
                                            HashMap extras = AppConstants.logExtras;
                                            errorLog = androidx.datastore.preferences.protobuf.h_2.i("u2.s", text,
                                                    "error:");
                                            break failedItem;
                                        } catch (ParseException e) {
                                            String description = AnalyticsLogger.describeException(e);
                                            StringBuilder builder = androidx.activity.i_2.n("parse ", dateString, " with ");
                                            String details = androidx.activity.i_2.k(SportsFeedSync.timestampFormat, builder,
                                                    " failed:", url);
                                            String text = androidx.activity.i_2.i("4MNzG8vnB5svejfqLkHZCPwX", "Sync",
                                                    description, details, "error:", details, ":4MNzG8vnB5svejfqLkHZCPwX");
                                            HashMap extras = AppConstants.logExtras;
                                            error = e;
                                            errorLog = androidx.datastore.preferences.protobuf.h_2.i("u2.s", text,
                                                    "error:");
                                            break failedItem;
                                        }
                                        // Drops entries published before the cutoff. An entry
                                        // whose parsed time equals the cutoff's time is kept.
                                        if (timeInMillis > time) {
                                            break item;
                                        }
                                        String details;
                                        String detailsSuffix;
                                        fieldFailed: {
                                            // The event filter runs before an item is acquired, so
                                            // filtered-out entries take nothing from the pool. An
                                            // empty eventname skips the entry silently, while a
                                            // missing one is logged. The match is a case-sensitive
                                            // substring test: a filter of "ab" keeps "xaby" but
                                            // not "xAby".
                                            if (eventName != null) {
                                                try {
                                                    event = jsonObject.getString("eventname");
                                                    if (TextUtils.isEmpty(event)) {
                                                        break item;
                                                    }
                                                    if (!event.contains(eventName)) {
                                                        break item;
                                                    }
                                                } catch (JSONException e) {
                                                    String description = AnalyticsLogger.describeException(e);
                                                    StringBuilder builder = new StringBuilder("getString(")
                                                            .append("eventname").append(") at getJSONObject(").append(index)
                                                            .append(") failed:");
                                                    error = e;
                                                    details = androidx.datastore.preferences.protobuf.h_2.f(builder, url,
                                                            "vUc3ZFLTzvxfBu5uYax9f7nn", "Sync", description);
                                                    SimpleDateFormat compactFormat = SportsFeedSync.compactDateFormat;
                                                    detailsSuffix = ":vUc3ZFLTzvxfBu5uYax9f7nn";
                                                    break fieldFailed;
                                                }
                                            }
                                            // A new item gets setLayoutAndMode(4). One left over
                                            // from a failed field read is reset with reset4
                                            // instead of taking another from the pool.
                                            if (channelItem == null) {
                                                channelItem = ChannelItemPool.acquire("jshumuKdTty2Su3RQXdgvTDT");
                                                channelItem.setLayoutAndMode(4);
                                            } else {
                                                channelItem.reset4();
                                            }
                                            channelItem.date = date;
                                            // key tracks the field in progress so the error log
                                            // can name it. link and thumbnail get baseUrl in
                                            // front, while title and content are stored exactly as
                                            // read.
                                            try {
                                                key = "link";
                                                channelItem.setPrimaryUrl(baseUrl + jsonObject.getString("link"));
                                                key = "title";
                                                channelItem.setRawValue(jsonObject.getString("title"));
                                                key = "content";
                                                channelItem.bodyUrl = jsonObject.getString("content");
                                                key = "thumbnail";
                                                channelItem.imageUrl = baseUrl + jsonObject.getString("thumbnail");
                                                acquire.addItem(channelItem);
                                                // Clearing the reference after handing the item to
                                                // the channel keeps the release at the end from
                                                // returning it to the pool.
                                                channelItem = null;
                                                break item;
                                            } catch (JSONException e) {
                                                String description = AnalyticsLogger.describeException(e);
                                                StringBuilder builder = new StringBuilder("getString(").append(key)
                                                        .append(") at getJSONObject(").append(index)
                                                        .append(") failed:");
                                                error = e;
                                                details = androidx.datastore.preferences.protobuf.h_2.f(builder, url,
                                                        "vMw2PYvqCRFrq6QeRXmSuUHs", "Sync", description);
                                                SimpleDateFormat compactFormat = SportsFeedSync.compactDateFormat;
                                                detailsSuffix = ":vMw2PYvqCRFrq6QeRXmSuUHs";
                                            }
                                        }
                                        String text = androidx.activity.i_2.h("error:", details, detailsSuffix);
                                        HashMap extras = AppConstants.logExtras;
                                        errorLog = androidx.datastore.preferences.protobuf.h_2.i("u2.s", text,
                                                "error:");
                                    }
                                    // Reached only through a failure path, with the exception and
                                    // log text that path built.
                                    androidx.activity.i_2.p(error, errorLog, "u2.s");
                                }
                                length = index;
                            }
                        }
                        String message = String.format(locale, "no data returned:%s", url);
                        warning = androidx.datastore.preferences.protobuf.h_2.j("z4gzSm7kmd3jj8uLNx6k9kBg", "Sync",
                                "invalidJson", message, "print:", message);
                        suffix = ":z4gzSm7kmd3jj8uLNx6k9kBg";
                    }
                    String text = warning.append(suffix).toString();
                    HashMap extras = AppConstants.logExtras;
                    Log.w("u2.s", text);
                }
                // channelItem is assigned only in the array branch, so the paths reaching here set
                // it to null to make it definitely assigned for the release check below. No item
                // is held on these paths.
                channelItem = null;
            }
            // Non-null only when the walk ended holding an item that was acquired but never added,
            // because a field read failed.
            if (channelItem != null) {
                SimpleDateFormat compactFormat = SportsFeedSync.compactDateFormat;
                ChannelItemPool.release(channelItem, "MtWB5sAc4VSXXBhw6BrFu9Zk");
            }
            // An empty channel returns to the pool, and the result stays disabled with an empty
            // list.
            if (acquire.itemCount == 0) {
                SimpleDateFormat compactFormat = SportsFeedSync.compactDateFormat;
                LabelChannelPool.release(acquire, "GaFMACjzgLydwmjxrdXLH634");
            } else {
                arrayList.add(acquire);
                result.value = arrayList;
                result.enabled = true;
            }
            return result;
        }
    }

    /**
     * This class and the seven after it only preset eventName in their constructors. Fetching,
     * filtering and item building are all inherited from SportsFeed.
     */
    public static final class WorldCupFeed extends SportsFeed {
        public WorldCupFeed() {
            eventName = "世界盃";
        }
    }

    public static final class SerieAFeed extends SportsFeed {
        public SerieAFeed() {
            eventName = "意甲";
        }
    }

    public static final class PremierLeagueFeed extends SportsFeed {
        public PremierLeagueFeed() {
            eventName = "英超";
        }
    }

    public static final class Ligue1Feed extends SportsFeed {
        public Ligue1Feed() {
            eventName = "法甲";
        }
    }

    public static final class LaLigaFeed extends SportsFeed {
        public LaLigaFeed() {
            eventName = "西甲";
        }
    }

    public static final class BundesligaFeed extends SportsFeed {
        public BundesligaFeed() {
            eventName = "德甲";
        }
    }

    public static final class ChineseSuperLeagueFeed extends SportsFeed {
        public ChineseSuperLeagueFeed() {
            eventName = "中超";
        }
    }

    public static final class ChampionsLeagueFeed extends SportsFeed {
        public ChampionsLeagueFeed() {
            eventName = "歐聯";
        }
    }
}
