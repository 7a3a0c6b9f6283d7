/*
 * Scrapes one HTML news list page into a single pooled channel of items dated no earlier than a
 * caller-supplied cutoff. HtmlListParser.parse fetches the page through AppConstants.fetch and
 * parses it with Jsoup against the page URL, so relative links resolve. It then reads each list
 * entry's time, link, headline and lazy-loaded image, adding one pooled ChannelItem per kept
 * entry. The shared dateFormat is a static SimpleDateFormat, so each parse locks on it. The Result
 * stays disabled with an empty list unless at least one item was added.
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class HtmlNewsSources {

    /**
     * The pattern has a two-digit year, a slash-separated date and 24-hour time. SimpleDateFormat
     * keeps parse state between calls, so callers must hold its monitor, as parse does below.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm", Locale.ENGLISH);

    public static final class HtmlListParser implements ParserRegistry.PageParser {

        /**
         * today works as a cutoff instant: an entry is kept when its parsed time is at or after
         * today's millisecond value. config is handed to fetch as given.
         */
        @Override
        public final Result parse(OkHttpClient requestContext, String url, HashMap<String, String> config, Calendar today) {
            ArrayList<ChannelObj> channelObjs = new ArrayList<>();
            // reply starts disabled and points at the still empty list; it is switched on only at
            // the end if the channel received items.
            Result reply = new Result<>(channelObjs, false);

            // Borrowed from the pool here; on each normal return it is either published in the
            // reply or released back to the pool.
            ChannelObj channelObj = LabelChannelPool.acquire("9yGcFu5snrWrSj4wWP8YdfQz");
            channelObj.mode = 1;

            Result result = AppConstants.fetch(requestContext, url, config);
            // A failed fetch is only logged; control falls through to the empty-channel release
            // below, leaving reply disabled.
            if (!result.enabled) {
                String msgTemplate = "no stream returned:%s";
                String msg = String.format(Locale.ENGLISH, msgTemplate, url);

                AnalyticsLogger.logWarn("ZCxWTFDZC9MdBKmpBvrAFSSc","Sync","invalidStream", msg);

                msg = "print:" + msg + ":ZCxWTFDZC9MdBKmpBvrAFSSc";
                Log.w("u2.x", msg);
            } else {
                CursorRow row = (CursorRow) result.value;
                String html = row.source.toString();
                // Passing url as the base URI lets attr("abs:href") below turn relative links into
                // absolute ones.
                Document dom = Jsoup.parse(html, url);

                Elements elements;

                // Entries come from both list blocks in document order; an entry without a
                // div.time is skipped without any log.
                elements = dom.select("div.list > ul > li, div.list_more > ul > li");

                if(null != elements && elements.size() > 0) {
                    for (Element li : elements) {
                        Elements times;
                        times = li.select("div.time");
                        if(null != times && times.size() > 0) {
                            // ownText takes only the text directly inside the first div.time, not
                            // text in nested tags, and it must match yy/MM/dd HH:mm.
                            String dateStr = times.get(0).ownText();
                            Date date = null;

                            boolean parsed = false;
                            try {
                                // Locked because dateFormat is static and SimpleDateFormat is not
                                // thread-safe; concurrent parsers would otherwise corrupt each
                                // other's results.
                                synchronized (dateFormat) {
                                    date = dateFormat.parse(dateStr);
                                }

                                parsed = true;

                            } catch (NumberFormatException|ParseException e) {
                                // A bad date drops only this entry: it is reported to analytics
                                // and logcat, parsed stays false and the loop moves on.
                                String errorClass = AnalyticsLogger.describeException(e);

                                String msgTemplate = "parse %s with %s failed:%s";
                                String msg = String.format(msgTemplate, dateStr, dateFormat.toPattern(), url);

                                AnalyticsLogger.logError("DuC2Z7jAUR7ePw2F4taxS8qQ","Sync",errorClass, msg);

                                msg = "error:" + msg + ":DuC2Z7jAUR7ePw2F4taxS8qQ";
                                Log.e("u2.x", msg);
                                Log.e("u2.x", "error:" + AppConstants.stackTraceOf(e));
                            }

                            if(parsed) {

                                // Entries strictly earlier than the cutoff are dropped, and an
                                // entry at exactly the cutoff is kept. date is non-null here
                                // because parse either returns a value or throws.
                                if(today.getTimeInMillis() > date.getTime()) {
                                    continue;
                                }

                                // The entry's first child element supplies the link; an empty href
                                // drops the entry before any item is borrowed from the pool.
                                String link = li.child(0).attr("abs:href");
                                if(null != link && link.length() > 0) {

                                    ChannelItem channelItem = ChannelItemPool.acquire("659SZmvVTmYgyx7BcrdwuLxV");
                                    channelItem.setLayoutAndMode(4);
                                    channelItem.date = date;
                                    channelItem.setPrimaryUrl(link);

                                    // elements is reused for the inner lookups; the outer for-each
                                    // holds its own iterator, so reassigning the variable does not
                                    // change which entries are visited.
                                    elements = li.select("div.txt_box > h2");
                                    if(null != elements && elements.size() > 0) {
                                        channelItem.setRawValue(elements.get(0).text());
                                    }

                                    elements = li.select("img.lazyimage");
                                    if(elements != null && elements.size() > 0) {
                                        // The image address is read from data-original because the
                                        // img is lazy-loaded; an empty value leaves imageUrl and
                                        // sourceUrl unset.
                                        String imageUrl = elements.get(0).attr("data-original");
                                        if(null != imageUrl && imageUrl.length() > 0) {
                                            channelItem.imageUrl = imageUrl;

                                            // MIME type from the image file extension, without any query string
                                            int dotPos = 1 + AppConstants.indexOfRegex(imageUrl, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]");
                                            // The regex matches .jpg, .jpeg or .png in any letter
                                            // case. For pic.JPG?w=1 the match starts at 3, so
                                            // dotPos is 4 and qmPos is 7, and the extension read
                                            // is JPG. A negative result from indexOfRegex makes
                                            // dotPos at most 0 and skips this block.
                                            if(dotPos > 0) {
                                                int qmPos = imageUrl.indexOf("?", dotPos);
                                                if(qmPos < 0) {
                                                    channelItem.sourceUrl = imageUrl.substring(dotPos);

                                                } else {
                                                    channelItem.sourceUrl = imageUrl.substring(dotPos, qmPos);
                                                }

                                                // Lower-casing maps JPG and jpg to the same type, so
                                                // the example above ends as image/jpg.
                                                channelItem.sourceUrl = "image/" + channelItem.sourceUrl.toLowerCase(Locale.ENGLISH);
                                            }
                                        }
                                    }

                                    // Only entries with a link reach the channel; headline and
                                    // image are optional.
                                    channelObj.addItem(channelItem);
                                }
                            }
                        }
                    }
                } else {
                    // A page with no list entries at all is reported as invalidHtml, unlike a page
                    // whose entries are all older than the cutoff, which ends without a warning.
                    String msgTemplate = "no data returned:%s";
                    String msg = String.format(Locale.ENGLISH, msgTemplate, url);

                    AnalyticsLogger.logWarn("r3DXuam7rKNsGsczavHPVRKg","Sync","invalidHtml", msg);

                    msg = "print:" + msg + ":r3DXuam7rKNsGsczavHPVRKg";
                    Log.w("u2.x", msg);
                }
            }

            // An empty channel goes back to the pool rather than being dropped; only a non-empty
            // one is published and enables the reply.
            if(channelObj.itemCount == 0) {
                LabelChannelPool.release(channelObj, "CVpkBPtAnSuL5HephspwbU6Z");
            } else {
                channelObjs.add(channelObj);

                reply.value = channelObjs;
                reply.enabled = true;
            }

            return reply;
        }
    }
}
