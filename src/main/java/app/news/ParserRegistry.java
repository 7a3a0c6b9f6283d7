/*
 * Maps keys of the form host#method to the class that scrapes that source. Entries are filled once
 * in a static initializer when ParserRegistry is initialized. Both parsers shown, CategoryParser
 * and ColumnParser, implement PageParser. Its single parse method takes an HTTP client, the first
 * URL, request headers and a reference time, and returns a Result. Lookups match whole keys, so a
 * source is chosen by its exact host text plus the method name after '#'.
 */
package app.news;

import app.channel3.Result;
import okhttp3.OkHttpClient;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Holds only the lookup table and the parser contract; it has no instance state.
 */
public final class ParserRegistry {

    /**
     * Contract for a source parser. In both shown implementations, enabled is true only when at
     * least one item was collected, and the value is then a list holding one ChannelObj.
     */
    public interface PageParser {
        /**
         * url is the first page to fetch, and headers is passed along with each request.
         * calendarToday is the reference time the shown parsers compare post dates against.
         */
        Result parse(OkHttpClient context, String url, HashMap<String, String> headers, Calendar calendarToday);
    }

    // Static map / registry; key format "host#parse*"
    public static final TreeMap<String, Class<?>> parsersByKey = new TreeMap<>();

    static {
        // Values are Class objects, not instances, and Class<?> accepts any class. The compiler
        // therefore does not check that an entry implements PageParser; that check falls to
        // whatever creates the parser from the class.
        parsersByKey.put("blog.stheadline.com#parseColumnist", HtmlArticleSource.HtmlParser.class);
        // Two hosts share SportsFeed; one class can appear under several keys.
        parsersByKey.put("datafeed.on.cc#parse", SportsFeedSync.SportsFeed.class);
        parsersByKey.put("hk.on.cc#parse", SportsFeedSync.SportsFeed.class);
        // The text after '#' picks a variant for the same host, and '#parse' is the plain one.
        // Because it is a prefix of the others, TreeMap orders it first among that host's keys.
        parsersByKey.put("hk.on.cc#parseChampionsLeague", SportsFeedSync.ChampionsLeagueFeed.class);
        parsersByKey.put("hk.on.cc#parseChineseSuperLeague", SportsFeedSync.ChineseSuperLeagueFeed.class);
        parsersByKey.put("hk.on.cc#parseFederalLeague", SportsFeedSync.BundesligaFeed.class);
        parsersByKey.put("hk.on.cc#parseLaLiga", SportsFeedSync.LaLigaFeed.class);
        parsersByKey.put("hk.on.cc#parseLigue1", SportsFeedSync.Ligue1Feed.class);
        parsersByKey.put("hk.on.cc#parsePremierLeague", SportsFeedSync.PremierLeagueFeed.class);
        parsersByKey.put("hk.on.cc#parseSerieA", SportsFeedSync.SerieAFeed.class);
        parsersByKey.put("hk.on.cc#parseWorldCup", SportsFeedSync.WorldCupFeed.class);
        // kknews.cc uses CategoryParser, which reads at most three listing pages and keeps posts
        // dated no earlier than calendarToday.
        parsersByKey.put("kknews.cc#parse", CategoryParsers.CategoryParser.class);
        parsersByKey.put("new.ctv.com.tw#parse", PagedNewsScraper.PagedNewsFetcher.class);
        parsersByKey.put("news.cts.com.tw#parse", NewsListScraper.NewsListFetcher.class);
        parsersByKey.put("news.ebc.net.tw#parse", NewsPageParser.BaseNewsParser.class);
        parsersByKey.put("news.ebc.net.tw#parseAstrology", NewsPageParser.HoroscopeParser.class);
        parsersByKey.put("news.ebc.net.tw#parseBusiness", NewsPageParser.FinanceParser.class);
        parsersByKey.put("news.ebc.net.tw#parseEntertainment", NewsPageParser.EntertainmentParser.class);
        parsersByKey.put("news.ebc.net.tw#parseFun", NewsPageParser.NoveltyParser.class);
        parsersByKey.put("news.ebc.net.tw#parseHealth", NewsPageParser.HealthParser.class);
        parsersByKey.put("news.ebc.net.tw#parseHouse", NewsPageParser.PropertyParser.class);
        parsersByKey.put("news.ebc.net.tw#parseLife", NewsPageParser.LifeParser.class);
        parsersByKey.put("news.ebc.net.tw#parsePolitics", NewsPageParser.PoliticsParser.class);
        parsersByKey.put("news.ebc.net.tw#parseSociety", NewsPageParser.SocietyParser.class);
        parsersByKey.put("news.ebc.net.tw#parseSport", NewsPageParser.SportsParser.class);
        parsersByKey.put("news.ebc.net.tw#parseStar", NewsPageParser.StarNewsParser.class);
        parsersByKey.put("news.ebc.net.tw#parseWorld", NewsPageParser.InternationalParser.class);
        parsersByKey.put("news.tvbs.com.tw#parse", HtmlNewsSources.HtmlListParser.class);
        parsersByKey.put("news.ustv.com.tw#parse", JsonNewsSources.JsonListParser.class);
        parsersByKey.put("news.ustv.com.tw#parseBusiness", JsonNewsSources.IndustryParser.class);
        parsersByKey.put("news.ustv.com.tw#parseEntertainment", JsonNewsSources.EntertainmentParser.class);
        parsersByKey.put("news.ustv.com.tw#parseFinance", JsonNewsSources.FinanceParser.class);
        parsersByKey.put("news.ustv.com.tw#parseLife", JsonNewsSources.LifeParser.class);
        parsersByKey.put("news.ustv.com.tw#parseMisc", JsonNewsSources.OtherParser.class);
        parsersByKey.put("news.ustv.com.tw#parseMoney", JsonNewsSources.WealthParser.class);
        parsersByKey.put("news.ustv.com.tw#parseOpinion", JsonNewsSources.ColumnParser.class);
        parsersByKey.put("news.ustv.com.tw#parsePolitics", JsonNewsSources.PoliticsParser.class);
        parsersByKey.put("news.ustv.com.tw#parseRealEstate", JsonNewsSources.RealEstateParser.class);
        parsersByKey.put("news.ustv.com.tw#parseTechnology", JsonNewsSources.TechParser.class);
        parsersByKey.put("news.ustv.com.tw#parseWorld", JsonNewsSources.InternationalParser.class);
        parsersByKey.put("std.stheadline.com#parseDaily", NewsPageFetcher.HeadingListParser.class);
        parsersByKey.put("std.stheadline.com#parseGetMoreInstantNews", NewsPageFetcher.InstantNewsLoader.class);
        parsersByKey.put("std.stheadline.com#parseGetMoreNews", NewsPageFetcher.MoreNewsLoader.class);
        parsersByKey.put("std.stheadline.com#parseMultipleColumns", NewsPageFetcher.MediaListParser.class);
        parsersByKey.put("tw.appledaily.com#parse", AppleDailyFeed.AppleDailyLoader.class);
        parsersByKey.put("www.881903.com#parse", RadioFeed.RadioLoader.class);
        // NewsListParser and ColumnNewsParser are referenced as top-level classes, not as nested
        // classes like most entries.
        parsersByKey.put("www.am730.com.hk#parse", NewsListParser.class);
        parsersByKey.put("www.am730.com.hk#parseColumnist", ColumnNewsParser.class);
        parsersByKey.put("www.ctv.com.tw#parse", PagedNewsScraper.PagedNewsFetcher.class);
        parsersByKey.put("www.dotdotnews.com#parse", DailyNewsScraper.CategoryNewsFetcher.class);
        parsersByKey.put("www.dotdotnews.com#parseCulture", DailyNewsScraper.CultureCategory.class);
        parsersByKey.put("www.dotdotnews.com#parseEntertainment", DailyNewsScraper.EntertainmentCategory.class);
        parsersByKey.put("www.dotdotnews.com#parseFinance", DailyNewsScraper.FinanceCategory.class);
        parsersByKey.put("www.dotdotnews.com#parseHongKong", DailyNewsScraper.HongKongCategory.class);
        parsersByKey.put("www.dotdotnews.com#parseMainlandTaiwan", DailyNewsScraper.CrossStraitCategory.class);
        parsersByKey.put("www.dotdotnews.com#parseSport", DailyNewsScraper.SportsCategory.class);
        parsersByKey.put("www.dotdotnews.com#parseWorld", DailyNewsScraper.InternationalCategory.class);
        parsersByKey.put("www.ftvnews.com.tw#parse", NewsListParser2.BlockPageParser.class);
        parsersByKey.put("www.ftvnews.com.tw#parseTag", NewsListParser2.ListPageParser.class);
        // JsonArticleSource is also registered directly as a class rather than a nested one.
        parsersByKey.put("www.hkcd.com#parse", JsonArticleSource.class);
        parsersByKey.put("www.hkcna.hk#parse", NewsListParsers.GlNewsFetcher.class);
        parsersByKey.put("www.hkcna.hk#parseAll", NewsListParsers.NewsListFetcher.class);
        parsersByKey.put("www.hkcna.hk#parseHongKongMacau", NewsListParsers.DefaultGlNewsFetcher.class);
        parsersByKey.put("www.hkcna.hk#parseMainland", NewsListParsers.MainlandNewsFetcher.class);
        parsersByKey.put("www.hkcna.hk#parseMilitary", NewsListParsers.MilitaryNewsFetcher.class);
        parsersByKey.put("www.hkcna.hk#parseOverseasChinese", NewsListParsers.WorldNewsFetcher.class);
        parsersByKey.put("www.hkcna.hk#parsePhoto", NewsListParsers.PictureNewsFetcher.class);
        parsersByKey.put("www.hkcna.hk#parseTaiwan", NewsListParsers.TaiwanNewsFetcher.class);
        parsersByKey.put("www.hkcna.hk#parseVideo", NewsListParsers.VideoNewsFetcher.class);
        parsersByKey.put("www.hkcna.hk#parseWorld", NewsListParsers.InternationalNewsFetcher.class);
        // i-cable uses ColumnParser, which follows numbered page links until a post is more than
        // 32 hours older than calendarToday.
        parsersByKey.put("www.i-cable.com#parse", ChineseDateColumnParsers.ColumnParser.class);
        parsersByKey.put("www.nownews.com#parse", NewsCategorySync.CategoryFeed.class);
        parsersByKey.put("www.setn.com#parse", NewsScraper.CategoryFetcher.class);
        parsersByKey.put("www.setn.com#parseAutos", NewsScraper.AutoFetcher.class);
        parsersByKey.put("www.setn.com#parseCommunity", NewsScraper.SocietyFetcher.class);
        parsersByKey.put("www.setn.com#parseEntertainment", NewsScraper.EntertainmentFetcher.class);
        parsersByKey.put("www.setn.com#parseFinance", NewsScraper.FinanceFetcher.class);
        parsersByKey.put("www.setn.com#parseHealth", NewsScraper.HealthFetcher.class);
        parsersByKey.put("www.setn.com#parseLife", NewsScraper.LifeFetcher.class);
        parsersByKey.put("www.setn.com#parseLocal", NewsScraper.LocalFetcher.class);
        parsersByKey.put("www.setn.com#parseMainlandTaiwan", NewsScraper.CrossStraitFetcher.class);
        parsersByKey.put("www.setn.com#parsePets", NewsScraper.PetsFetcher.class);
        parsersByKey.put("www.setn.com#parsePolitics", NewsScraper.PoliticsFetcher.class);
        parsersByKey.put("www.setn.com#parseSports", NewsScraper.SportsFetcher.class);
        parsersByKey.put("www.setn.com#parseTechnology", NewsScraper.TechFetcher.class);
        parsersByKey.put("www.setn.com#parseWorld", NewsScraper.InternationalFetcher.class);
        parsersByKey.put("www.singpao.com.hk#parseComment", SiteParsers.PostListParser.class);
        parsersByKey.put("www.singpao.com.hk#parseDaily", SiteParsers.DateListParser.class);
        parsersByKey.put("www.singpao.com.hk#parseInstant", SiteParsers.TimestampListParser.class);
        parsersByKey.put("www.takungpao.com.hk#parse", SectionPageParser.TimelineParser.class);
        // Although they are put last, TreeMap keeps keys in String order, so the m.hkej.com keys
        // sit between kknews.cc and new.ctv.com.tw when iterated. Insertion order has no effect on
        // lookup or iteration.
        parsersByKey.put("m.hkej.com#parse", ChineseNewsParsers.ChineseNewsFetcher.class);
        parsersByKey.put("m.hkej.com#parseChina", ChineseNewsParsers.ChinaFinanceFetcher.class);
        parsersByKey.put("m.hkej.com#parseCurrent", ChineseNewsParsers.CurrentAffairsFetcher.class);
        parsersByKey.put("m.hkej.com#parseHongKong", ChineseNewsParsers.HkFinanceFetcher.class);
        parsersByKey.put("m.hkej.com#parseInternational", ChineseNewsParsers.IntlFinanceFetcher.class);
        parsersByKey.put("m.hkej.com#parseMarket", ChineseNewsParsers.StockCommentFetcher.class);
        parsersByKey.put("m.hkej.com#parseNotice", ChineseNewsParsers.ImportantNoticeFetcher.class);
        parsersByKey.put("m.hkej.com#parseProperty", ChineseNewsParsers.RealEstateNewsFetcher.class);
        parsersByKey.put("m.hkej.com#parseStock", ChineseNewsParsers.HkStockFetcher.class);
        // Each key in this block is distinct, so no put replaces another. Putting a key that is
        // already present would overwrite its class without any error.
        parsersByKey.put("m.hkej.com#parseStockAdvice", ChineseNewsParsers.InstantStockCommentFetcher.class);
    }
}
