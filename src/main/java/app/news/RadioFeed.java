/*
 * Fetches a paged JSON news listing and collects its entries into one pooled channel.
 * RadioLoader.parse requests the URL and reads response.content and response.next_offset. For each
 * entry it builds a pooled ChannelItem from its timestamp, item id and section code, title,
 * preview text and key art, then requests the next page by appending the offset to the original
 * URL. Paging stops once an entry older than tooOldDate appears, when next_offset is empty, or
 * when a page fails to fetch or parse. The Result is enabled only when at least one item was
 * collected; an empty channel is released to its pool.
 */
package app.news;

import android.text.TextUtils;
import android.util.Log;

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

public final class RadioFeed {

    public static final int zero = 0;
    /**
     * Stateless PageParser; all paging state lives in locals of parse.
     */
    public static final class RadioLoader implements ParserRegistry.PageParser {

        @Override
        public final Result parse(OkHttpClient requestContext, String url, HashMap headerOptions, Calendar tooOldDate) {
            final ArrayList<ChannelObj> ret = new ArrayList<>();
            final Result<ArrayList<ChannelObj>> result = new Result<>(ret, false);

            ChannelObj channel = LabelChannelPool.acquire("xJ63CXBMkT6QU8utkAp6uLfw");

            channel.mode = 1;
            // cleared once an item older than tooOldDate is seen, which stops paging
            boolean nextOffset = true;
            String realUrl = url;
            // Declared outside the paging loop, so an item left by a failed entry is reset and
            // reused even on a later page.
            ChannelItem item = null;
            do {
                headerOptions.put("X-Requested-With", "XMLHttpRequest");
                Result<CursorRow> result_stream = AppConstants.fetch(requestContext, realUrl, headerOptions);

                if (result_stream.enabled) {
                    final CursorRow cursor = result_stream.value;
                    final String json = ((StringBuilder) cursor.source).toString();

                    JSONObject jsonObject;
                    JSONArray contentArray = null;
                    String strNextOffset = null;

                    try {
                        jsonObject = new JSONObject(json);
                        // A body without response ends all paging, not just this page, because the
                        // break leaves the do-while.
                        if (true != jsonObject.has("response")) {
                            final String logFailed = String.format(Locale.ENGLISH, "no response JSONObject:%s", realUrl);
                            AnalyticsLogger.logWarn("2hay4KxhJrW2cc6pTrEVyA8h", "Sync", "invalidJSONObj", logFailed);
                            Log.w("u2.d", "print:" + logFailed + ":2hay4KxhJrW2cc6pTrEVyA8h");
                            break;
                        }

                        jsonObject = jsonObject.getJSONObject("response");
                        // next_offset and content are both required; if either is missing, the
                        // catch nulls the references and the else branch below stops paging.
                        strNextOffset = jsonObject.getString("next_offset");
                        contentArray = jsonObject.getJSONArray("content");
                    } catch (JSONException expJSON) {
                        final String errMsg = "parse content with charset "
                                + cursor.getString(CursorRow.KEY_10)
                                + " failed:" + realUrl;
                        AnalyticsLogger.logError("zGGNjgnLDeJEqrExCDYR6Jac", "Sync",
                                AnalyticsLogger.describeException(expJSON), errMsg);
                        Log.e("u2.d", "error:" + errMsg + ":zGGNjgnLDeJEqrExCDYR6Jac");
                        Log.e("u2.d", "error:" + AppConstants.stackTraceString(expJSON));
                        jsonObject = null;
                        contentArray = null;
                    }
                    if (null != jsonObject && null != contentArray) {
                        int count = contentArray.length();

                        // An empty page also ends paging.
                        if (count <= 0) {
                            String msg = String.format(Locale.ENGLISH, "no data returned:%s", realUrl);
                            AnalyticsLogger.logWarn("3dcME9hQb22kKFHZGTq4pbDH", "Sync", "invalidHtml", msg);
                            Log.w("u2.d", "print:" + msg + ":3dcME9hQb22kKFHZGTq4pbDH");
                            break;
                        }

                        JSONObject contentObj = null;
                        String logKeyTail = null;
                        String logKey = null;
                        // Entries are read from last to first.
                        while (count > 0) {
                            --count;

                            try {
                                contentObj = contentArray.getJSONObject(count);
                            } catch (JSONException expJSON) {
                                final String errMsg = "getJSONObject(" + count + ") failed:"
                                        + realUrl;
                                AnalyticsLogger.logError("kp9xv8jtuBAPPReu7MHqYVvk", "Sync",
                                        AnalyticsLogger.describeException(expJSON), errMsg);
                                Log.e("u2.d", "error:" + errMsg + ":kp9xv8jtuBAPPReu7MHqYVvk");
                                Log.e("u2.d", "error:" + AppConstants.stackTraceString(expJSON));
                                continue;
                            }

                            Date date = null;
                            try {
                                // display_ts holds seconds; appending three zeros turns it into
                                // milliseconds, so 1620000000 becomes 1620000000000.
                                long millis = Long.parseLong(contentObj.getString("display_ts") + "000");
                                date = new Date(millis);
                            } catch (JSONException expJSON) {
                                final String errMsg = "getString(display_date) at getJSONObject(" + count + ") failed:"
                                        + realUrl;
                                AnalyticsLogger.logError("wQB27vSTAKx2PZhEFAbYNy4S", "Sync",
                                        AnalyticsLogger.describeException(expJSON), errMsg);
                                Log.e("u2.d", "error:" + errMsg + ":wQB27vSTAKx2PZhEFAbYNy4S");
                                Log.e("u2.d", "error:" + AppConstants.stackTraceString(expJSON));
                                continue;
                            }
                            // An old entry marks this page as the last, but the remaining entries
                            // of the page are still processed.
                            if (tooOldDate.getTimeInMillis() > date.getTime()) {
                                nextOffset = false;
                                continue;
                            }
                            if (null == item) {
                                item = ChannelItemPool.acquire("4NNjGevmHxFQJqjy43vg4aEG");
                                item.setLayoutAndMode(4);
                            } else {
                                item.reset4();
                            }
                            try {
                                logKeyTail = "item_id";
                                // The link is built only when item_id is non-empty and
                                // article_column exists; otherwise the item is still added, just
                                // without a primary URL.
                                String itemId = contentObj.getString(logKeyTail);
                                boolean itemId_exists = !TextUtils.isEmpty(itemId);

                                if (itemId_exists) {
                                    logKeyTail = "article_column";
                                    if (true == contentObj.has(logKeyTail)) {
                                        JSONObject article_column = contentObj.getJSONObject(logKeyTail);
                                        logKeyTail = "uri_code";
                                        StringBuilder builder = new StringBuilder();
                                        boolean uri_exists = true == article_column.has(logKeyTail);
                                        // The section path comes from uri_code. Without it, only a
                                        // request URL containing traffic falls back to the traffic
                                        // section, and any other entry is dropped by the thrown
                                        // JSONException.
                                        if (uri_exists) {
                                            builder
                                                    .append("https://www.881903.com/news/")
                                                    .append(article_column.getString(logKeyTail))
                                                    .append("/");
                                        } else {
                                            if (true == realUrl.contains("traffic")) {
                                                builder
                                                        .append("https://www.881903.com/news/")
                                                        .append("traffic")
                                                        .append("/");
                                            } else {
                                                throw new JSONException("not found uri_code");
                                            }
                                        }

                                        // The link takes the shape prefix/section/itemId.
                                        builder.append(itemId);
                                        item.setPrimaryUrl(builder.toString());
                                    }
                                }

                                logKeyTail = "title";
                                // title and preview_content are required; a missing one drops the
                                // entry.
                                item.setRawValue(contentObj.getString(logKeyTail));

                                logKeyTail = "preview_content";
                                item.bodyUrl = contentObj.getString(logKeyTail);

                                logKeyTail = "keyart_url";
                                if (true == contentObj.has(logKeyTail)) {
                                    // contentObj is repointed at the key art object; it is
                                    // reloaded from the array on the next iteration, and nothing
                                    // later in this one needs the entry itself.
                                    contentObj = contentObj.getJSONObject(logKeyTail);
                                    logKeyTail = "src";
                                    item.imageUrl = contentObj.getString(logKeyTail);
                                    if (null != item.imageUrl && item.imageUrl.length() > 0) {
                                        item.imageUrl = item.imageUrl;
                                        // Only .jpg and .png extensions, in any letter case, are
                                        // recognized; for .../k.PNG?v=2, with the match at the
                                        // dot, sourceUrl becomes image/png.
                                        int pos = AppConstants.indexOfPattern(item.imageUrl, "\\.([Jj][Pp]|[Pp][Nn])[Gg]");
                                        if (pos >= 0) {
                                            ++pos;
                                            final int pos2 = item.imageUrl.indexOf("?", pos);
                                            item.sourceUrl = "image/" + (pos2 < 0 ? item.imageUrl.substring(pos) : item.imageUrl.substring(pos, pos2)).toLowerCase(Locale.ENGLISH);
                                        }
                                    }
                                }
                                item.date = date;
                                // Ownership passes to the channel; clearing item forces a fresh
                                // acquire for the next entry.
                                channel.addItem(item);
                                item = null;
                            } catch (JSONException expJSON) {
                                logKey = "getString(" + logKeyTail + ")"
                                        + " at getJSONObject(" + count + ") failed:" + realUrl;
                                AnalyticsLogger.logError("GHnuhUCKdQJNhmXYBhERz3SH", "Sync",
                                        AnalyticsLogger.describeException(expJSON), logKey);
                                Log.e("u2.d", "error:" + logKey + ":GHnuhUCKdQJNhmXYBhERz3SH");
                                Log.e("u2.d", "error:" + AppConstants.stackTraceString(expJSON));
                            }
                        }
                        // The next request is always the original url plus &offset=, so offsets
                        // never stack; url must already carry a query string for the '&' to be
                        // valid.
                        if (true == nextOffset && !TextUtils.isEmpty(strNextOffset)) {
                            realUrl = url + "&offset=" + strNextOffset;
                            nextOffset = true;
                        } else {
                            nextOffset = false;
                        }
                    } else {
                        break;
                    }
                } else {
                    final String msg = String.format(Locale.ENGLISH, "no stream returned:%s", realUrl);
                    AnalyticsLogger.logWarn("ujVXZzpUabYemkFhvLGAB8eb", "Sync", "invalidStream", msg);
                    Log.w("u2.d", "print:" + msg + ":ujVXZzpUabYemkFhvLGAB8eb");
                    break;
                }
            } while (true == nextOffset);

            // A channel with no items is returned to its pool; otherwise it becomes the single
            // entry of the enabled result.
            if (0 == channel.itemCount) {
                LabelChannelPool.release(channel, "Eh8uvJreEf5nUZyh9AqSfBDL");
            } else {
                ret.add(channel);
                result.value = ret;
                result.enabled = true;
            }

            return result;
        }
    }
}
