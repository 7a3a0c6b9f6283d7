/*
 * Scrapes two kinds of paged news listings, each into one channel of pooled items, and stops
 * paging at entries older than a date limit. GlNewsFetcher reads month-day dates and fills in the
 * year. It keeps a stored date for a link when that date falls on the same day, and it follows
 * numbered page links. NewsListFetcher reads full date-time stamps and can filter entries by a
 * regex on their column label; its subclasses only set that regex. Both share the static formats
 * at the end of the class and lock on them around every parse.
 */
package app.news;

import android.util.Log;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.util.AppConstants;
import okhttp3.OkHttpClient;
import app.pool.CursorRow;
import pool.ChannelItemPool;
import pool.LabelChannelPool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 【概要】    頁面解析
 */
public final class NewsListParsers {
    /**
     * 【概要】    解析列表页面，逐页读取
     */
    public static class GlNewsFetcher implements ParserRegistry.PageParser {
        /**
         * Log tag for GlNewsFetcher, taken from the outer class name.
         */
        public static final String logTag = NewsListParsers.class.getName() ;

        /**
         * Fetches url, then each page found by its numbered link. It stops when a fetch fails, a
         * page has no entries, an entry is older than dateCond, or no next link is found. The
         * Result is enabled with one channel only when at least one item was added.
         */
        @Override
        public final Result parse(OkHttpClient arg, String url
                , final HashMap params, final Calendar dateCond) {
            final ArrayList items = new ArrayList();
            final Result r = new Result(items, false);
            String nextSrc;
            // Holds an item that was acquired but not added, so the next entry can reuse it
            // instead of acquiring another.
            ChannelItem obj = null;
            final ChannelObj res = LabelChannelPool.acquire("XxBdQJ5gzZhY97EmUsqxS2BK");
            res.mode = 1;
            Document doc;
            Elements units, tempEls;
            // pageId is the number of the next page link to look for; the first page fetched
            // counts as page 1.
            int pageId = 2, innerPage = 1;
            // The current time supplies the year and is the upper bound for parsed dates.
            final Calendar cal = Calendar.getInstance();
            String str1, titleStr, tempStr, imgSrc, digestSrc = url;
            Date pubDate, compDate;
            int pos, end;
            long compTs, pubTs;

            do {
                Result r1 = AppConstants.fetch(arg, digestSrc, params);
                if (false == r1.enabled) {
                    str1 = String.format(Locale.ENGLISH, "no stream returned:%s", digestSrc);
                    AnalyticsLogger.logWarn("EA2C2UxxaFHPRbvPkUemQkQs", "Sync" , "invalidStream", str1);
                    Log.w(logTag, "print:" + str1 + ":EA2C2UxxaFHPRbvPkUemQkQs");
                    break;
                }

                doc = Jsoup.parse(((CursorRow) r1.value).source.toString(), digestSrc);
                units = doc.select("ul.glList > li"); // query unit
                if (null == units || 0 >= units.size()) {
                    str1 = String.format(Locale.ENGLISH, "no data returned:%s", digestSrc);
                    AnalyticsLogger.logWarn("Q2dJYUdfp5XHBF3nQ9HFUJ8W", "Sync" , "invalidHtml", str1);
                    Log.w(logTag, "print:" + str1 + ":Q2dJYUdfp5XHBF3nQ9HFUJ8W") ;
                    break;
                }

                for (Element node : units) {
                    // 新闻时间点
                    tempEls = node.select("div.zb_con > p"); // 选择
                    if (null == tempEls || 0 >= tempEls.size()) { continue; }
                    tempStr = tempEls.get(0).ownText();
                    try { // input,output should be synchronized
                        // 日期晚于当前时间，则取上一年
                        synchronized (shortDateFormat) {
                            // The month-day text gets the current year in front, and a four-digit
                            // year is taken literally even with the yy pattern. If the result lies
                            // after now, the previous year is used, so 12-31 read in January
                            // becomes December of last year.
                            titleStr = new StringBuilder().append(cal.get(Calendar.YEAR)).append("-")
                                    .append(tempStr).toString();
                            // parse(String) may stop before the end of the text, so anything after
                            // the day, such as a time, is ignored.
                            pubDate = shortDateFormat.parse(titleStr);
                            if (pubDate.getTime() > cal.getTimeInMillis()) {
                                pubDate = shortDateFormat.parse((cal.get(Calendar.YEAR) - 1) + "-"
                                    + tempStr);
                            }
                        }
                        compTs = dateCond.getTimeInMillis();
                        pubTs = pubDate.getTime();
                    }catch (ParseException e1) {
                        str1 = AnalyticsLogger.describeException(e1);
                        titleStr = new StringBuilder().append("parse ").append(tempStr).append(" with ")
                                .append(shortDateFormat.toLocalizedPattern())
                                .append(" failed:").append(digestSrc).toString() ;
                        AnalyticsLogger.logError( "ur7jEPqWsxyudFVmd4Vah8j2", "Sync"
                                , str1, titleStr );
                        Log.e(logTag, "error:" + titleStr + ":ur7jEPqWsxyudFVmd4Vah8j2" +"error:" + AppConstants.stackTraceOf(e1)) ;
                        continue;
                    }

                    // The older entry is skipped and stops further paging, while the rest of this
                    // page is still read.
                    if (compTs > pubTs){ // 超出时间，不再翻页
                        innerPage = 0 ;
                        continue;
                    }

                    // 获取对象
                    if (null == obj) {
                        // A new item is acquired only when none is pending. Otherwise the item
                        // left from an entry dropped at the link check is reset and reused.
                        obj = ChannelItemPool.acquire("a4J3SJsZ9XUh3kwCHHg3stdW");
                        obj.setLayoutAndMode(4);
                    } else { obj.reset(); }

                    // 网页链接，题目，预览图片地址
                    tempEls = node.select("div.zb_con > h4 > a"); // 选择
                    // Dropping the entry here leaves obj pending for the next entry.
                    if (null == tempEls || 0 >= tempEls.size()) { continue; }
                    obj.setPrimaryUrl(tempEls.get(0).attr("abs:href"));
                    obj.setRawValue(tempEls.get(0).ownText());

                    // 获取旧纪录
                    compDate = AppConstants.findStoredDate(arg, obj.primaryUrl, params);
                    // When a date is stored for this link and isSameDate reports the same day, the
                    // stored value is kept instead of pubDate.
                    if (null == compDate || true != DateUtils2.isSameDate(compDate, pubDate)) {
                        obj.date = pubDate; // 更新日期
                    } else {
                        obj.date = compDate; // 沿用旧日期，避免更新
                    }

                    // 内容
                    tempEls = node.select("div.zb_con > h5"); // 选择
                    if (null != tempEls && 0 < tempEls.size()) {
                        // bodyUrl receives the own text of the h5 element.
                        obj.bodyUrl = tempEls.get(0).ownText(); // 提取文本
                    }

                    tempEls = node.select(".boximgbg > a > img"); // 选择
                    if (null != tempEls && 0 < tempEls.size()) {
                        imgSrc = tempEls.get(0).attr("abs:src");
                        // pubTs is reused here to hold the image URL length; the cutoff check has
                        // already used it.
                        pubTs = (null == imgSrc? 0 : imgSrc.length());
                        if (0 < pubTs) {
                            obj.imageUrl = imgSrc; // 新地址
                            // Finds a jpg, jpeg or png extension in any case. The part after the
                            // dot, up to any '?', is lower-cased into an image/ type.
                            pos = AppConstants.indexOfPattern(imgSrc, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]");
                            if (0 <= pos) {
                                pos += 1;
                                end = imgSrc.indexOf("?", pos); // 获取结束位置
                                tempStr = 0 > end ? imgSrc.substring(pos) : imgSrc.substring(pos, end);
                                obj.sourceUrl = new StringBuilder().append("image/")
                                        .append(tempStr.toLowerCase(Locale.ENGLISH)).toString();
                            }
                        }
                    }

                    res.addItem(obj); // 添加子项
                    // Clearing obj leaves the item with res, so the next entry acquires a fresh
                    // one.
                    obj = null;
                }// end-for

                if (1 == innerPage) {
                    innerPage = 0;
                    // 网页翻页
                    tempEls = doc.select("div.page > span"); // 选择
                    // :contains matches the link's text, so the link must show page= followed by
                    // the current pageId.
                    tempEls = (null == tempEls) ? null : tempEls.select(("a:contains(page=" + pageId + ")"));
                    if (null != tempEls && 0 < tempEls.size()) {
                        digestSrc = tempEls.get(0).attr("abs:href");
                        // An empty href leaves innerPage at 0 and ends paging. pageId advances
                        // only when another page will be fetched.
                        nextSrc = (null == digestSrc || 0 >= digestSrc.length()) ? null : digestSrc;
                        if (null != nextSrc) {
                            innerPage = 1;
                            pageId += 1; // 增加
                        }
                    }
                }// end-if
            }while (1 == innerPage);

            if (0 == res.itemCount) {
                LabelChannelPool.release(res, "RXBKWL2AgMBuFHCzpDDAg2vJ");
            }
            else {
                items.add(res);
                r.value = items;
                r.enabled = true;
            }

            return r;
        }
    }// ~GlNewsFetcher

    /**
     * Behaves exactly as GlNewsFetcher, under its own type.
     */
    public static final class DefaultGlNewsFetcher extends GlNewsFetcher {}

    /**
     * 【概要】    解析新闻列表，可按栏目过滤
     */
    public static class NewsListFetcher implements ParserRegistry.PageParser {
        /**
         * Matched against the whole column label with matches(), which is why the patterns wrap
         * the word in .*. A null value accepts every entry.
         */
        public Pattern titleFilter = null ;

        /**
         * Works like GlNewsFetcher.parse, but a timestamp is optional. An entry without one gets a
         * null date and never triggers the cutoff.
         */
        @Override
        public final Result parse(OkHttpClient arg0, String arg1
                , final HashMap params, final Calendar dateCond) {
            final ArrayList items = new ArrayList();
            final Result r = new Result(items, false);
            Elements units, tempEls;
            String tempStr, pubTemp, titleStr, nextSrc, digestSrc = arg1;
            Element tempUnit;
            ChannelItem obj;
            Date pubDate;
            long compTs, pubTs;
            // pageId is the page just read; it is incremented before the next page link is
            // searched for.
            int pageId = 1, innerPage = 1;

            final ChannelObj res = LabelChannelPool.acquire("VKSSYkx2cvHArg6FwBvccLnj");
            res.mode = 1;
            Document doc;
            do {
                Result r1 = AppConstants.fetch(arg0, digestSrc, params);
                if (false == r1.enabled) {
                    titleStr = String.format(Locale.ENGLISH, "no stream returned:%s", digestSrc);
                    AnalyticsLogger.logWarn("425Dmx6DLnk9K5q8YZMfJKsL", "Sync", "invalidStream", titleStr);
                    Log.w("u2.l$a", "print:" + titleStr + ":425Dmx6DLnk9K5q8YZMfJKsL");
                    break;
                }

                doc = Jsoup.parse(((CursorRow) r1.value).source.toString(), digestSrc);
                units = doc.select("ul.newslist > li"); // query unit
                if (null == units || 0 >= units.size()) {
                    titleStr = String.format(Locale.ENGLISH, "no data returned:%s", digestSrc);
                    AnalyticsLogger.logWarn("2TuP5NxetAx3KrFsRtdYCjm3", "Sync", "invalidHtml", titleStr);
                    Log.w("u2.l$a", "print:" + titleStr + ":2TuP5NxetAx3KrFsRtdYCjm3");
                    break;
                }

                for (Element node : units) {
                    // The column label comes from .dd_lm; entries without one, or with empty text,
                    // are skipped.
                    tempEls = node.select(".dd_lm"); // 选择
                    if (null == tempEls || 0 >= tempEls.size()) { continue; }
                    // 标题提取
                    tempStr = tempEls.get(0).text();
                    if (null == tempStr || 0 >= tempStr.length()) { continue; }
                    // 检验标题
                    if (null != titleFilter && false == titleFilter.matcher(tempStr).matches()) {
                        continue;
                    }

                    tempEls = node.select(".dd_time"); // 选择
                    // 提取时间文本
                    if (null != tempEls && 0 < tempEls.size()) {
                        tempStr = tempEls.get(0).text();
                        // 获取时间点
                        try { // input,output should be synchronized
                            synchronized (dateTimeFormat) {
                                // The two-digit year is resolved by SimpleDateFormat to within 80
                                // years before and 20 years after the format's creation.
                                pubDate = dateTimeFormat.parse(tempStr);
                            }
                            compTs = dateCond.getTimeInMillis();
                            pubTs = pubDate.getTime();
                            // The older entry is skipped, and paging stops after this page.
                            if (compTs > pubTs) { // 超出时间，不再翻页
                                innerPage = 0;
                                continue;
                            }
                        }catch (ParseException e1) {
                            titleStr = AnalyticsLogger.describeException(e1);
                            pubTemp = new StringBuilder().append("parse ").append(tempStr).append(" with ")
                                    .append(dateTimeFormat.toLocalizedPattern()).append(" failed:")
                                    .append(digestSrc).toString();
                            AnalyticsLogger.logError("fYTGZAhTvU3EYaWEjTcLPszc", "Sync" , titleStr, pubTemp) ;
                            Log.e("u2.l$a", "error:" + pubTemp + ":fYTGZAhTvU3EYaWEjTcLPszc" +"error:" + AppConstants.stackTraceOf(e1)) ;
                            continue;
                        }
                    }else { // 无时间戳
                        // Without a timestamp the entry is still kept, with a null date and no
                        // cutoff check.
                        pubDate = null ;
                    }

                    tempEls = node.select(".dd_bt"); // 选择
                    if (null == tempEls || 0 >= tempEls.size()) { continue; }
                    // 读取属性，获取对象
                    obj = ChannelItemPool.acquire("3xgRd55TV6DH8RYmCs4MAKba");
                    obj.setLayoutAndMode(4);
                    obj.date = pubDate; // 时间点

                    // The link and title come from the first child element of the first .dd_bt
                    // match.
                    tempUnit = tempEls.get(0).child(0);
                    obj.setPrimaryUrl(tempUnit.attr("abs:href"));
                    obj.setRawValue(tempUnit.text());

                    res.addItem(obj); // 添加子项
                }

                if (1 == innerPage) {
                    innerPage = 0;
                    // 网页翻页
                    pageId += 1; // 增加
                    tempEls = doc.select("div.fy > div"); // 选择
                    // Looks for the first paging link whose text contains the new pageId, so after
                    // page 1 it searches for 2.
                    tempEls = (null == tempEls) ? null : tempEls.select(("a:contains(" + pageId + ")"));
                    if (null != tempEls && 0 < tempEls.size()) {
                        digestSrc = tempEls.get(0).attr("abs:href");
                        nextSrc = (null == digestSrc || 0 >= digestSrc.length()) ? null : digestSrc;
                        if (null != nextSrc) {
                            innerPage = 1;
                        }
                    }
                }
            }while (1 == innerPage);

            if (0 == res.itemCount) {
                LabelChannelPool.release(res, "KpYyhmxGNFM3EKuhs4de4FrB");
            }
            else {
                items.add(res);
                r.value = items;
                r.enabled = true;
            }

            return r;
        }
    }// ~NewsListFetcher

    /**
     * 【概要】    内地新闻
     */
    public static final class MainlandNewsFetcher extends NewsListFetcher {
        public MainlandNewsFetcher() {
            // Matches only one spelling of 内地, while the sibling filters accept two forms.
            titleFilter = Pattern.compile(".*内地.*");
        }
    }

    /**
     * 【概要】    军事新闻
     */
    public static final class MilitaryNewsFetcher extends NewsListFetcher {
        public MilitaryNewsFetcher() {
            // Accepts either written form of the label as two alternatives.
            titleFilter = Pattern.compile("(.*军事.*)|(.*軍事.*)");
        }
    }

    /**
     * 【概要】    侨界新闻
     */
    public static final class WorldNewsFetcher extends NewsListFetcher {
        public WorldNewsFetcher() {
            titleFilter = Pattern.compile("(.*侨界.*)|(.*僑界.*)");
        }
    }

    /**
     * 【概要】    图片新闻
     */
    public static final class PictureNewsFetcher extends NewsListFetcher {
        public PictureNewsFetcher() {
            titleFilter = Pattern.compile("(.*图片.*)|(.*圖片.*)");
        }
    }

    /**
     * 【概要】    台湾新闻
     */
    public static final class TaiwanNewsFetcher extends NewsListFetcher {
        public TaiwanNewsFetcher() {
            titleFilter = Pattern.compile("(.*台湾.*)|(.*臺灣.*)");
        }
    }

    /**
     * 【概要】    视频新闻
     */
    public static final class VideoNewsFetcher extends NewsListFetcher {
        public VideoNewsFetcher() {
            titleFilter = Pattern.compile("(.*视频.*)|(.*視頻.*)");
        }
    }

    /**
     * 【概要】    国际新闻
     */
    public static final class InternationalNewsFetcher extends NewsListFetcher {
        public InternationalNewsFetcher() {
            titleFilter = Pattern.compile("(.*国际.*)|(.*國際.*)");
        }
    }

    //----------- 日期格式 -----------//
    public static final SimpleDateFormat shortDateFormat
            = new SimpleDateFormat("yy-MM-dd", Locale.ENGLISH) ;
    /**
     * Full stamp format for NewsListFetcher, shared like shortDateFormat and locked on each parse.
     */
    public static final SimpleDateFormat dateTimeFormat
            = new SimpleDateFormat("yy.MM.dd HH:mm", Locale.ENGLISH) ;
}
