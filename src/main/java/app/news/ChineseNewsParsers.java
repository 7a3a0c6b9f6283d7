/*
 * Scrapes a paged news listing into one channel of items, keeping only entries no older than a
 * cutoff and, when a category is set, only entries whose column label fits it.
 * ChineseNewsFetcher.parse fetches each page through AppConstants.fetch and parses it with Jsoup.
 * It turns each list entry into a pooled ChannelItem and follows the 下一頁 link until a fetch fails,
 * a page has no entries, an entry older than the cutoff appears, or no next link is left. Each
 * subclass only sets category in its constructor. Every parse goes through the shared static
 * chineseDateFormat under a lock, because SimpleDateFormat is not thread-safe.
 */
package app.news;

import android.util.Log;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.util.AppConstants;
import okhttp3.OkHttpClient;
import app.pool.CursorRow;
import pool.ChannelItemPool;
import pool.LabelChannelPool;

import java.text.DateFormat;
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
 * 【概要】    中文报章
 */
public final class ChineseNewsParsers {
    /**
     * 【概要】    拣选新闻
     */
    public static class ChineseNewsFetcher implements ParserRegistry.PageParser {
        /**
         * Column label filter. Null keeps every entry. Otherwise an entry passes only when its
         * label text is a substring of this value, so a label such as 財經 would also pass for 中國財經.
         */
        public String category = null ;

        /**
         * arg1 is the first page URL, and params goes unchanged to every fetch. The returned
         * Result is enabled and holds one ChannelObj only when at least one entry was added.
         * Otherwise it stays disabled with an empty list, and the channel goes back to the pool.
         */
        @Override
        public final Result parse(OkHttpClient arg0, String arg1
                , final HashMap params, final Calendar dateCond) {
            final ArrayList items = new ArrayList();
            final Result r = new Result(items, false);
            Elements units, tempEls;
            String digestSrc = arg1;
            String str1, todayTemp, previousTemp, message, imgType;
            ChannelItem obj;
            Date pubDate;
            long compTs, pubTs;
            // Day-only format used to spell out 今日 and 昨日 and to match short day texts. It is
            // local to this call, so it needs no lock.
            final DateFormat format = new SimpleDateFormat("yyyy'年'MM'月'dd'日'") ;
            int innerPage = 1;

            // Every accepted entry is added to this pooled channel, which is released again at the
            // end if it stays empty.
            final ChannelObj res = LabelChannelPool.acquire("87nhw5sxp6ypvkLWQKExZgc7");
            res.mode = 1;
            // 计算今日、昨日的日期文本
            final Calendar cal = Calendar.getInstance();
            // Only the day part of cal is formatted below, so the cleared time fields do not
            // change todayTemp or previousTemp.
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            todayTemp = format.format(cal.getTime());
            // From here cal points at yesterday, and the short-text search below keeps moving it
            // back from there across all entries.
            cal.add(Calendar.DAY_OF_MONTH, -1);
            previousTemp = format.format(cal.getTime());

            int ref, end ;
            Document doc;
            // One pass per page; innerPage is 1 only while another page should be fetched.
            do {
                Result r1 = AppConstants.fetch(arg0, digestSrc, params);
                // A failed fetch ends paging but keeps the items already collected from earlier
                // pages.
                if (false == r1.enabled) {
                    str1 = String.format(Locale.ENGLISH, "no stream returned:%s", digestSrc);
                    AnalyticsLogger.logWarn("LhMyhMJww5p2eLHMz25aKyc6", "Sync", "invalidStream", str1);
                    Log.w("u2.m$c", "print:" + str1 + ":LhMyhMJww5p2eLHMz25aKyc6");
                    break;
                }

                // A successful fetch's value is read as a CursorRow whose source holds the HTML.
                // The page URL is passed as base URI so that abs:href and abs:src resolve relative
                // links.
                doc = Jsoup.parse(((CursorRow) r1.value).source.toString(), digestSrc);
                units = doc.select("div.section_listing > ul > li"); // query unit
                // A page with no list entries also ends paging.
                if (null == units || 0 >= units.size()) {
                    str1 = String.format(Locale.ENGLISH, "no data returned:%s", digestSrc);
                    AnalyticsLogger.logWarn("GpVgx7dzTA3QLnQrJ9PcaaJD", "Sync", "invalidHtml", str1);
                    Log.w("u2.m$c", "print:" + str1 + ":GpVgx7dzTA3QLnQrJ9PcaaJD");
                    break;
                }

                for (Element node : units) {
                    // 时间戳，相对天时间
                    tempEls = node.select("div.info"); // 选择
                    if (null == tempEls || 0 >= tempEls.size()) { continue; }
                    // Removes the "| " separators from the info text, leaving the date and time
                    // text.
                    String tempStr = tempEls.get(0).ownText().replaceAll("\\| ", "");
                    if (null == tempStr || 0 >= tempStr.length()) { continue; }

                    // 提取时间文本
                    tempStr = tempStr.replaceAll("今日", todayTemp)
                            .replaceAll("昨日", previousTemp);
                    // Texts shorter than seven characters hold only part of a day. Up to five
                    // formatted days are checked, stepping cal back one day after each miss, and
                    // the first one containing the text becomes the full stamp at midnight, in the
                    // form yyyy年MM月dd日 00:00. With no match the text is left unchanged.
                    if(7 > tempStr.length()){ // 短字段
                        for(int i=0; i< 5; ++i){
                            str1 = format.format(cal.getTime());
                            if(true == str1.contains(tempStr)){
                                tempStr = str1.concat(" 00:00");
                                break;
                            }
                            cal.add(Calendar.DAY_OF_MONTH, -1);
                        }
                    }

                    // 获取时间点
                    try { // input,output should be synchronized
                        // The pattern has a two-letter year, but a year with more than two digits
                        // is taken literally when parsing, so the four-digit texts built above
                        // still parse.
                        synchronized (chineseDateFormat) {
                            pubDate = chineseDateFormat.parse(tempStr);
                        }
                        compTs = dateCond.getTimeInMillis();
                        pubTs = pubDate.getTime();
                        // The older entry is skipped, but the rest of this page is still read, so
                        // newer entries below it are kept.
                        if(compTs > pubTs){ // 超出时间，不再翻页
                            innerPage = 0;
                            continue;
                        }
                    }catch (ParseException e1) {
                        // Entries whose date cannot be parsed are logged and skipped; they do not
                        // stop paging.
                        str1 = AnalyticsLogger.describeException(e1);
                        message = new StringBuilder().append("parse ").append(tempStr).append(" with ")
                                .append(chineseDateFormat.toLocalizedPattern()).append(" failed:")
                                .append(digestSrc).toString() ;
                        AnalyticsLogger.logError("zBXVpnb6yP9LkjL2ULbzuJrd", "Sync" , str1, message) ;
                        Log.e("u2.m$c", "error:" + message + ":zBXVpnb6yP9LkjL2ULbzuJrd" +"error:" + AppConstants.stackTraceOf(e1)) ;
                        continue;
                    }

                    // 检验栏目，可不设置
                    if(null != category){
                        tempEls = node.select("div.info > a"); // 选择
                        if (null == tempEls || 0 >= tempEls.size()) { continue; }

                        // 栏目提取
                        tempStr = tempEls.get(0).ownText();
                        if (null == tempStr || 0 >= tempStr.length()) { continue; }
                        if (false == category.contains(tempStr)){ continue; }
                    }

                    // Entries without a headline link are dropped before any pooled item is taken.
                    tempEls = node.select("h4 > a"); // 选择
                    if (null == tempEls || 0 >= tempEls.size()) { continue; }
                    tempStr = tempEls.get(0).attr("abs:href");
                    if (null == tempStr || 0 >= tempStr.length()) { continue; }
                    // 读取属性，获取对象
                    obj = ChannelItemPool.acquire("6kT2mjZP7GVXcc3ZS9CL7e8P");
                    obj.setLayoutAndMode(4);
                    obj.date = pubDate; // 时间点
                    obj.setPrimaryUrl(tempStr);

                    // The title is the full text of the same headline link.
                    tempEls = node.select("h4 > a"); // 选择
                    if (null != tempEls && 0 < tempEls.size()) {
                        obj.setRawValue(tempEls.get(0).text());
                    }

                    // 预览图片
                    tempEls = node.select("span.pic32 > a > img"); // 选择
                    if (null != tempEls && 0 < tempEls.size()) {
                        tempStr = tempEls.get(0).attr("abs:src");
                        if (null != tempStr && 0 < tempStr.length()) {
                            obj.imageUrl = tempStr; // 新地址
                            // Looks for a jpg, jpeg or png style extension in any letter case; a
                            // non-negative result is used as the dot's position. The text after
                            // the dot, up to any '?', becomes the type, so a name ending .JPG?w=1
                            // gives image/jpg.
                            ref = AppConstants.indexOfPattern(tempStr, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]");
                            if (0 <= ref) {
                                ref += 1;
                                end = tempStr.indexOf("?", ref); // 获取结束位置
                                imgType = 0 > end? tempStr.substring(ref) : tempStr.substring(ref, end);
                                obj.sourceUrl = new StringBuilder().append("image/")
                                        .append(imgType.toLowerCase(Locale.ENGLISH)).toString();
                            }
                        }
                    }

                    res.addItem(obj); // 添加子项
                }

                // 遍历分页
                do {
                    // Breakable block: it stops here when the entry loop already ended paging.
                    if (1 != innerPage) { break; }
                    innerPage = 0;
                    tempEls = doc.select("div.paging_btn > button > a"); // 选择
                    // Keeps only the paging links whose text contains 下一頁.
                    tempEls = (null == tempEls) ? null : tempEls.select(("a:contains(下一頁)"));
                    if (null != tempEls && 0 < tempEls.size()) {
                        digestSrc = tempEls.get(0).attr("abs:href");
                        // An empty href ends paging, because innerPage was already set to 0.
                        digestSrc = (null == digestSrc || 0 >= digestSrc.length()) ? null : digestSrc;
                        if (null == digestSrc) { break; }
                        // 前往下一个页面
                        innerPage = 1;
                    }
                } while (false);
            } while (1 == innerPage);

            if (0 == res.itemCount) {
                LabelChannelPool.release(res, "qm8MPhtaQeHbnqvpFMwjShMA");
            }
            else {
                items.add(res);
                r.value = items;
                r.enabled = true;
            }

            return r;
        }
    }// ~ChineseNewsFetcher

    /**
     * 【概要】    中国财经
     */
    public static final class ChinaFinanceFetcher extends ChineseNewsFetcher {
        public ChinaFinanceFetcher() {
            category = "中國財經";
        }
    }

    /**
     * 【概要】    时事脉搏
     */
    public static final class CurrentAffairsFetcher extends ChineseNewsFetcher {
        public CurrentAffairsFetcher() {
            category = "時事脈搏";
        }
    }

    /**
     * 【概要】    香港财经
     */
    public static final class HkFinanceFetcher extends ChineseNewsFetcher {
        public HkFinanceFetcher() {
            category = "香港財經";
        }
    }

    /**
     * 【概要】    国际财经
     */
    public static final class IntlFinanceFetcher extends ChineseNewsFetcher {
        public IntlFinanceFetcher() {
            category = "國際財經";
        }
    }

    /**
     * 【概要】    即巿股评
     */
    public static final class StockCommentFetcher extends ChineseNewsFetcher {
        /**
         * Uses the same filter text as InstantStockCommentFetcher, so both keep the same entries.
         */
        public StockCommentFetcher() {
            category = "即\u5dff股評";
        }
    }

    //--------- 重要通告 ---------//
    public static final class ImportantNoticeFetcher extends ChineseNewsFetcher {
        public ImportantNoticeFetcher() {
            category = "重要通告";
        }
    }

    //--------- 地产新闻 ---------//
    public static final class RealEstateNewsFetcher extends ChineseNewsFetcher {
        public RealEstateNewsFetcher() {
            category = "地產新聞";
        }
    }

    //--------- 港股直击 ---------//
    public static final class HkStockFetcher extends ChineseNewsFetcher {
        public HkStockFetcher() {
            category = "港股直擊";
        }
    }

    //--------- 即巿股评 ---------//
    public static final class InstantStockCommentFetcher extends ChineseNewsFetcher {
        public InstantStockCommentFetcher() {
            category = "即\u5dff股評";
        }
    }

    //----------- 日期格式 -----------//
    public static final SimpleDateFormat chineseDateFormat
            = new SimpleDateFormat("yy'年'MM'月'dd'日' HH:mm", Locale.TRADITIONAL_CHINESE) ;
}
