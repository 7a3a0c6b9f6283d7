/*
 * Pages through a JSON news list, turning entries dated no earlier than a cutoff into pooled
 * ChannelItems on one channel, optionally limited to one category label. JsonListParser.parse
 * first fetches a fixed HTML page once to read its csrf-token meta value. It then requests the
 * list page by page, sending that token and a first_load flag through entries it puts into the
 * caller's config map. Paging stops on a fetch or JSON failure, on an empty page, or after a page
 * that held an entry older than the cutoff. The subclasses differ only in the category label each
 * constructor sets.
 */
package app.news;

import android.util.Log;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.pool.CursorRow;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public final class JsonNewsSources {
    /**
     * The pattern uses dashes and seconds, matching start_datetime. The instance is static and
     * shared, so every parse of it is synchronized.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public static class JsonListParser implements ParserRegistry.PageParser {

        /**
         * null keeps every entry; otherwise an entry survives only when its newshead text is
         * contained in this string, which the subclass constructors set.
         */
        public String category = null;

        @Override
        public final Result parse(OkHttpClient requestContext, String url, HashMap<String, String> config, Calendar today) {
            ArrayList<ChannelObj> channelObjs = new ArrayList<>();
            Result reply = new Result<>(channelObjs, false);

            ChannelObj channelObj = LabelChannelPool.acquire("k8Eq34JZHHBJSxM3pA8FAZ6x");
            channelObj.mode = 1;
            // Held across iterations, so an item whose fields fail to read after it was borrowed
            // can be reset and reused for the next entry instead of borrowing another.
            ChannelItem channelItem = null;

            int page = 1;
            boolean go = true;
            Result result;
            // Filled once from the token page and reused for every list page of this call.
            String tokenStr = "";
            boolean goGetToken = true;
            String urlTemplate = url;
            String msgTemplate, msg, errorClass;
            // The first request goes to the token page; after that urlStr holds the current list
            // page URL.
            String urlStr = "https://news.ustv.com.tw/newslist/0?listOnly=true";
            String detailUrl;
            String jsonFieldName = null;
            String nameTitle;
            String chineseStr;
            CursorRow cursorRow;
            String dateStr = null;
            String content, html, charsetName;
            JSONArray jArr;
            JSONObject jObj;
            Date date;

            out: while (go) {
                // The token fetch runs only on the first pass, because goGetToken is cleared once
                // a token is read.
                if(goGetToken) {
                    result = AppConstants.fetch(requestContext, urlStr, config);
                    if(!result.enabled) {
                        msgTemplate = "no stream returned:%s";
                        msg = String.format(Locale.ENGLISH, msgTemplate, urlTemplate);

                        AnalyticsLogger.logWarn("umK9paUuKnEvg2FzL7WQyWUH","Sync","invalidStream", msg);

                        msg = "print:" + msg + ":umK9paUuKnEvg2FzL7WQyWUH";
                        Log.w("u2.y", msg);

                        // This break leaves the while loop with nothing borrowed but the channel,
                        // which is released below as empty.
                        break;
                    }
                    cursorRow = (CursorRow) result.value;

                    html = cursorRow.source.toString();
                    Document dom = Jsoup.parse(html, url);

                    // Without the csrf-token meta no list request is made, so the reply stays
                    // disabled.
                    Elements elements = dom.select("meta[name=csrf-token]");
                    if(null == elements || elements.size() <= 0) {
                        msg = "print:csrf-token:blank;so it is halt";
                        Log.w("u2.y", msg);
                        break out;
                    }

                    tokenStr = elements.get(0).attr("content");

                    goGetToken = false;
                }
                urlStr = String.format(Locale.ENGLISH, urlTemplate, page);
                config.put("X-Requested-With", "XMLHttpRequest");
                // Page 1 sends first_load=false and every later page sends true; the two also
                // answer in different shapes, handled below.
                config.put("POST", String.format(Locale.ENGLISH, "_token=%s&first_load=%s", tokenStr, 1 == page ? "false" : "true"));

                result = AppConstants.fetch(requestContext, urlStr, config);
                if(!result.enabled) {
                    msgTemplate = "no stream returned:%s";
                    msg = String.format(Locale.ENGLISH, msgTemplate, urlStr);

                    AnalyticsLogger.logWarn("umK9paUuKnEvg2FzL7WQyWUH","Sync","invalidStream", msg);

                    msg = "print:" + msg + ":umK9paUuKnEvg2FzL7WQyWUH";
                    Log.w("u2.y", msg);

                    break;
                }
                cursorRow = (CursorRow) result.value;

                // the first page is a bare array, later pages wrap it in "data"
                try {
                    content = cursorRow.source.toString();
                    if(1 == page) {
                        jArr = new JSONArray(content);
                    } else {
                        JSONObject contentJson = new JSONObject(content);
                        jArr = contentJson.getJSONArray("data");
                    }

                } catch (JSONException e) {
                    // Unparseable JSON ends paging, and items from earlier pages are kept. The log
                    // names the charset read from the row's KEY_10 entry along with the URL.
                    errorClass = AnalyticsLogger.describeException(e);
                    msgTemplate = "parse content with charset %s failed:%s";
                    charsetName = cursorRow.getString(CursorRow.KEY_10);
                    msg = String.format(Locale.ENGLISH, msgTemplate, charsetName, urlStr);

                    AnalyticsLogger.logError("wEaKHUYU7pg3KHCyN5Kb29M5","Sync",errorClass, msg);

                    msg = "error:" + msg + ":wEaKHUYU7pg3KHCyN5Kb29M5";
                    Log.e("u2.y", msg);

                    Log.e("u2.y", "error:" + AppConstants.stackTraceOf(e));
                    break;
                }

                // An empty page ends paging with a warning even when earlier pages produced items.
                int length = jArr.length();
                if (length > 0) {
                    // an item older than today stops paging, the rest of this page is still read
                    for (int i = length - 1; i >= 0; --i) {
                        try {
                            // An element that is not an object is logged and skipped without
                            // touching channelItem.
                            jObj = jArr.getJSONObject(i);

                        } catch (JSONException e) {
                            errorClass = AnalyticsLogger.describeException(e);
                            msgTemplate = "getJSONObject(%d) failed:%s";
                            msg = String.format(Locale.ENGLISH, msgTemplate, i, urlStr);

                            AnalyticsLogger.logError("YUjY2q4ptdtvMnDCgLm9NJKv","Sync",errorClass, msg);

                            msg = "error:" + msg + ":YUjY2q4ptdtvMnDCgLm9NJKv";
                            Log.e("u2.y", msg);

                            Log.e("u2.y", "error:" + AppConstants.stackTraceOf(e));
                            continue;
                        }

                        try {
                            // jsonFieldName is set before each read so the catch below can name
                            // the field that failed.
                            jsonFieldName = "start_datetime";
                            dateStr = jObj.getString(jsonFieldName);
                            if (null == dateStr || dateStr.length() <= 0) {
                                continue;
                            }

                            synchronized (dateFormat) {
                                date = dateFormat.parse(dateStr);
                            }

                            // Strictly earlier than the cutoff counts as too old; the entry is
                            // skipped and go=false stops paging once this page is done.
                            if(today.getTimeInMillis() > date.getTime()) {
                                go = false;
                                continue;
                            }

                            if(null != category) {

                                jsonFieldName = "newshead";
                                nameTitle = jObj.getString(jsonFieldName);

                                // contains checks that newshead is a substring of category, not
                                // the reverse. The explicit empty check is needed because
                                // contains("") is always true.
                                if(null == nameTitle || nameTitle.length() <= 0 || !category.contains(nameTitle)) {
                                    continue;
                                }
                            }

                            jsonFieldName = "newsid";
                            // nameTitle and chineseStr are reused holders; here they carry the
                            // news id and the type id that fill the detail URL.
                            nameTitle = jObj.getString(jsonFieldName);
                            if(null == nameTitle || nameTitle.length() <= 0) {
                                continue;
                            }

                            jsonFieldName = "new_type_id";
                            chineseStr = jObj.getString(jsonFieldName);
                            if(null == chineseStr || chineseStr.length() <= 0) {
                                continue;
                            }

                            // With id 123 and type 4 this gives
                            // newsdetail/123?newsall=true&type=4&listOnly=true on the token page's
                            // host, and that URL becomes the item's primary link.
                            detailUrl = String.format("https://news.ustv.com.tw/newsdetail/%s?newsall=true&type=%s&listOnly=true", nameTitle, chineseStr);

                        } catch (JSONException e) {
                            errorClass = AnalyticsLogger.describeException(e);
                            msgTemplate = "getString(%s) at getJSONObject(%d) failed:%s";
                            msg = String.format(Locale.ENGLISH, msgTemplate, jsonFieldName, i, urlStr);

                            AnalyticsLogger.logError("mahJHayudQGjNWLHU23KmZaW","Sync",errorClass, msg);

                            msg = "error:" + msg + ":mahJHayudQGjNWLHU23KmZaW";
                            Log.e("u2.y", msg);

                            Log.e("u2.y", "error:" + AppConstants.stackTraceOf(e));
                            continue;

                        } catch (ParseException e) {
                            // A bad date skips only this entry; go is unchanged, so paging
                            // continues.
                            errorClass = AnalyticsLogger.describeException(e);
                            msgTemplate = "parse %s with %s failed:%s";
                            msg = String.format(msgTemplate, dateStr, dateFormat.toPattern(), urlStr);

                            AnalyticsLogger.logError("Wud2VN9HUDy8ZyFh2rWFaaSB","Sync",errorClass, msg);

                            msg = "error:" + msg + ":Wud2VN9HUDy8ZyFh2rWFaaSB";
                            Log.e("u2.y", msg);

                            Log.e("u2.y", "error:" + AppConstants.stackTraceOf(e));
                            continue;
                        }

                        // A new item is borrowed only when none is pending. A pending one is left
                        // over from a failed fill below, and reset4 clears it before reuse.
                        if(null == channelItem) {
                            channelItem = ChannelItemPool.acquire("h9BcBvPTWRYx42MZB3pE45QE");
                            channelItem.setLayoutAndMode(4);

                        } else {
                            channelItem.reset4();
                        }

                        try {
                            channelItem.date = date;
                            // The reads below use getString, so a missing subject, primarytext or
                            // news_image throws after date and link were already set; reuse with
                            // reset4 or the final release handles that item.
                            channelItem.setPrimaryUrl(detailUrl);

                            jsonFieldName = "subject";
                            nameTitle = jObj.getString(jsonFieldName);
                            channelItem.setRawValue(nameTitle);

                            jsonFieldName = "primarytext";
                            chineseStr = jObj.getString(jsonFieldName);
                            // The primarytext value is stored in bodyUrl as given.
                            channelItem.bodyUrl = chineseStr;

                            jsonFieldName = "news_image";
                            chineseStr = jObj.getString(jsonFieldName);
                            if(null != chineseStr && chineseStr.length() > 0) {
                                channelItem.imageUrl = chineseStr;

                                // MIME type from the image file extension, without any query string
                                int dotPos = 1 + AppConstants.indexOfRegex(chineseStr, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]");
                                // For photo.jpeg the match starts at 5 and dotPos is 6; with no
                                // question mark the rest of the string is taken, giving
                                // image/jpeg.
                                if(dotPos > 0) {
                                    int qmPos = chineseStr.indexOf("?", dotPos);
                                    if(qmPos < 0) {
                                        channelItem.sourceUrl = chineseStr.substring(dotPos);

                                    } else {
                                        channelItem.sourceUrl = chineseStr.substring(dotPos, qmPos);
                                    }

                                    channelItem.sourceUrl = "image/" + channelItem.sourceUrl.toLowerCase(Locale.ENGLISH);
                                }
                            }

                            channelObj.addItem(channelItem);
                            // Ownership passes to the channel, so the local reference is dropped
                            // and the next entry borrows a fresh item.
                            channelItem = null;

                        } catch (JSONException e) {
                            // After this failure channelItem stays non-null and is either reused
                            // for the next entry or released after the loop.
                            errorClass = AnalyticsLogger.describeException(e);
                            msgTemplate = "getString(%s) at getJSONObject(%d) failed:%s";
                            msg = String.format(Locale.ENGLISH, msgTemplate, jsonFieldName, i, urlStr);

                            AnalyticsLogger.logError("Pp93fbhfGQFfu8KwD982w6qU","Sync",errorClass, msg);

                            msg = "error:" + msg + ":Pp93fbhfGQFfu8KwD982w6qU";
                            Log.e("u2.y", msg);

                            Log.e("u2.y", "error:" + AppConstants.stackTraceOf(e));
                        }
                    }

                } else {
                    msgTemplate = "no data returned:%s";
                    msg = String.format(Locale.ENGLISH, msgTemplate, urlStr);

                    AnalyticsLogger.logWarn("nVe7Q7VzfhgHEB7xduWYmK6s","Sync","invalidJson", msg);

                    msg = "print:" + msg + ":nVe7Q7VzfhgHEB7xduWYmK6s";
                    Log.w("u2.y", msg);
                    break;
                }

                // go still true means no dated entry on this page was older than the cutoff, so
                // the next page is requested.
                if(go) {
                    ++page;

                } else {
                    break;
                }
            }

            // An item left pending by a failed last fill is returned to the pool here.
            if(null != channelItem) {
                ChannelItemPool.release(channelItem, "NNexb8nKTPpPtnYGtPX7Xydw");
            }

            // As in the HTML parser, an empty channel is released and only a non-empty one enables
            // the reply.
            if(channelObj.itemCount == 0) {
                LabelChannelPool.release(channelObj, "Phrsfn2PNThfDZ69JUHh2abj");
            } else {
                channelObjs.add(channelObj);

                reply.value = channelObjs;
                reply.enabled = true;
            }

            return reply;
        }
    }

    /**
     * Each subclass only fixes the label used by the newshead filter; all parsing is inherited
     * unchanged.
     */
    public static final class EntertainmentParser extends JsonListParser {
        public EntertainmentParser() {
            super.category = "娛樂";
        }
    }

    public static final class FinanceParser extends JsonListParser {
        public FinanceParser() {
            super.category = "金融";
        }
    }

    public static final class LifeParser extends JsonListParser {
        public LifeParser() {
            super.category = "生活";
        }
    }

    public static final class OtherParser extends JsonListParser {
        public OtherParser() {
            super.category = "其他";
        }
    }

    public static final class WealthParser extends JsonListParser {
        public WealthParser() {
            super.category = "理財";
        }
    }

    public static final class ColumnParser extends JsonListParser {
        public ColumnParser() {
            super.category = "專欄";
        }
    }

    public static final class PoliticsParser extends JsonListParser {
        public PoliticsParser() {
            super.category = "政治";
        }
    }

    public static final class RealEstateParser extends JsonListParser {
        public  RealEstateParser() {
            super.category = "房產";
        }
    }

    public static final class TechParser extends JsonListParser {
        public TechParser() {
            super.category = "科技";
        }
    }

    public static final class InternationalParser extends JsonListParser {
        public InternationalParser() {
            super.category = "國際";
        }
    }

    /**
     * The constructor runs before parse can be called, so the label is already in place for the
     * first filtered entry.
     */
    public static final class IndustryParser extends JsonListParser {
        public IndustryParser() {
            super.category = "產經";
        }
    }
}
