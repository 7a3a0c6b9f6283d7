/*
 * Fetches one news listing page, parses it with jsoup and collects each news entry as a pooled
 * ChannelItem on one pooled ChannelObj page. Posting times written relative to now are made
 * absolute from one clock reading, and entries past the expiredDate cutoff, with an unreadable
 * time, or without a resolvable link are left out. Image URLs are attached with a type derived
 * from a jpg, jpeg or png extension. The Result is enabled and carries the page only when
 * something was added; otherwise the empty page is released to its pool and a disabled, empty
 * Result is returned.
 */
package app.news;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.pool.CursorRow;
import pool.ChannelItemPool;
import pool.LabelChannelPool;
import okhttp3.OkHttpClient;
import app.util.AppConstants;

/**
 * Has no fields, so each call to parse works only on its own locals.
 */
public final class NewsListParser implements ParserRegistry.PageParser {

        /**
         * A bad time label or number only skips the entry concerned; the loop goes on with the
         * rest.
         */
        @Override
  public Result parse(final OkHttpClient requestContext, final String pageUrl,
                      final HashMap pageInfoMap, final Calendar expiredDate) {
    final ArrayList<ChannelObj> itemList = new ArrayList();
    // Starts disabled around the empty itemList and is returned that way whenever no entry is
    // accepted.
    final Result results = new Result<>(itemList, false);
    // Every path ends by either placing this page in itemList or releasing it back to
    // LabelChannelPool.
    final ChannelObj page = LabelChannelPool.acquire("J3T4myZfGbHaC7VNJNWdaG3X");
    page.mode = 1;
    // One shared reference time for the whole page; each entry works on a clone of it.
    final Calendar today = Calendar.getInstance();
    // A failed fetch skips parsing entirely and ends at the release below.
    final Result conn = AppConstants.fetch(requestContext, pageUrl, pageInfoMap);
    if (!conn.enabled) {
      final String message = String.format(Locale.ENGLISH, "no stream returned:%s", pageUrl);
      final String logText = androidx.activity.i_2.u("mWFL3NvYeBKZTsDjbAwGSJLJ", "Sync", "invalidStream",
          message, "print:", message, ":mWFL3NvYeBKZTsDjbAwGSJLJ");
      Log.w("u2.b", logText);
    } else {
      // The casts expect a CursorRow whose source is a StringBuilder holding the page HTML.
      final String htmlText = ((StringBuilder) ((CursorRow) conn.value).source).toString();
      // Supplying pageUrl as base URI is what makes abs:href return absolute links.
      final Document document = Jsoup.parse(htmlText, pageUrl);
      // Covers div.newsitem blocks placed directly under main > div and ones wrapped in list items
      // under main > div > ul.
      final Elements articleList = document
          .select("main > div > div.newsitem, main > div > ul > li > div.newsitem, "
              + "main > div > ul > li > div.newsitem");
      if (articleList == null || articleList.size() <= 0) {
        final String message = String.format(Locale.ENGLISH, "no data returned:%s", pageUrl);
        final String logText = androidx.activity.i_2.u("AjhxAqTynVQumRvGZJ9krBDx", "Sync", "invalidHtml",
            message, "print:", message, ":AjhxAqTynVQumRvGZJ9krBDx");
        Log.w("u2.b", logText);
      } else {
        // Entries lacking a div.newsitem-time node are passed over without any log.
        for (Element articleNode : articleList) {
          /*
           * The time is given relative to now, e.g.
           * 58分鐘前 ;
           * 1小時前 ;
           * 1日前;
           * and is turned into an absolute date here.
           */
          final Elements timeList = articleNode
              .select("div.newsitem-time");
          if (timeList != null && timeList.size() > 0) {
            // Reads only the node's own text, leaving out the text of child elements.
            final String dateString = timeList.get(0).ownText();
            Calendar itemDate;
            // Kept in scope for the catch block, which puts it in the error message.
            String presentDateString = null;
            try {
              // Example: 30秒前 strips to 30, and the item is dated 30 seconds before today.
              if (true == dateString.contains("秒前")) {
                presentDateString = dateString.replaceAll("秒前", "");
                // The clone keeps today unchanged, because add modifies its receiver.
                itemDate = (Calendar) today.clone();
                itemDate.add(Calendar.SECOND,
                    Integer.parseInt(presentDateString) * (-1));
              } else if (true == dateString.contains("分鐘前")) {
                presentDateString = dateString.replaceAll("分鐘前", "");
                itemDate = (Calendar) today.clone();
                itemDate.add(Calendar.MINUTE,
                    Integer.parseInt(presentDateString) * (-1));
              } else if (true == dateString.contains("小時前")) {
                presentDateString = dateString.replaceAll("小時前", "");
                itemDate = (Calendar) today.clone();
                itemDate.add(Calendar.HOUR_OF_DAY,
                    Integer.parseInt(presentDateString) * (-1));
              } else if (true == dateString.contains("日前")) {
                presentDateString = dateString.replaceAll("日前", "");
                itemDate = (Calendar) today.clone();
                // Example: 3日前 gives three days back, and Calendar.add carries across month and
                // year boundaries.
                itemDate.add(Calendar.DAY_OF_MONTH,
                    Integer.parseInt(presentDateString) * (-1));
              } else if (true == dateString.contains("星期前")) {
                presentDateString = dateString.replaceAll("星期前", "");
                itemDate = (Calendar) today.clone();
                // A week is seven days, so 1星期前 sets the date back 7 days.
                itemDate.add(Calendar.DAY_OF_MONTH,
                    Integer.parseInt(presentDateString) * (-7));
              } else if (true == dateString.contains("個月前")) {
                presentDateString = dateString.replaceAll("個月前", "");
                itemDate = (Calendar) today.clone();
                itemDate.add(Calendar.MONTH,
                    Integer.parseInt(presentDateString) * (-1));
              } else if (true == dateString.contains("年前")) {
                presentDateString = dateString.replaceAll("年前", "");
                itemDate = (Calendar) today.clone();
                // Calendar.add clamps invalid days, so one year back from February 29 gives
                // February 28.
                itemDate.add(Calendar.YEAR, Integer.parseInt(presentDateString) * (-1));
              } else {
                // An unrecognised label is sent to analytics and logcat, and just this entry is
                // skipped.
                final String message =
                    "invalid date " + dateString + " found:" + pageUrl;
                AnalyticsLogger.logError("hz4zdALpXzskmRuQWDZs88My",
                    "Sync", "unknownDateFormat", message);
                Log.e("u2.b", "error:" + message + ":hz4zdALpXzskmRuQWDZs88My");
                /* skipping this article */
                continue;
              }
              // Strictly older than the cutoff is dropped; equal timestamps survive.
              if (expiredDate.getTimeInMillis() > itemDate.getTimeInMillis()) {
                /* skipping articles older than the cutoff */
                continue;
              }
            } catch (NumberFormatException e) {
              // Reached when the text left after removing a suffix is not a plain integer, for
              // example when it has spaces or other words.
              final String message = "parse " + presentDateString + " failed:" + pageUrl;
              final String logText = androidx.activity.i_2.i("9w83WrNyxPCCP6MSp7UGEKQ9",
                  "Sync", "invalidNumber", message, "error:", message, ":9w83WrNyxPCCP6MSp7UGEKQ9");
              Log.e("u2.b", androidx.datastore.preferences.protobuf.h_2.i("u2.b", logText, "error:")
                  .append(AppConstants.describe(e)).toString());
              continue;
            }
            /*
             * find the article
             */
            final Elements articleLinkList = articleNode
                .select("div.newsitem-entry > h6.newsitem-title > a");
            if (articleLinkList == null || articleLinkList.size() <= 0) {
              // skipping if no link return from anchor
              continue;
            }
            final String htmlUrlText = articleLinkList.get(0).attr("abs:href");
            // An empty abs:href means jsoup found no attribute or could not resolve it against the
            // base URI.
            if (htmlUrlText == null || htmlUrlText.length() <= 0) {
              continue;
            }
            // Taken from the pool only once the entry is known to be kept.
            final ChannelItem info = ChannelItemPool.acquire("R8HzYY4ZAXjDkEHZwjNvhxWJ");
            info.setLayoutAndMode(4);
            // Always assigned at this point, since every branch that leaves it unset continues.
            info.date = itemDate.getTime();
            info.setPrimaryUrl(htmlUrlText);
            info.setRawValue(articleLinkList.get(0).ownText());
            /*
             * find the picture
             */
            final Elements imageNodeList = articleNode
                .select("figure.newsitem-pic > a > img");
            if (imageNodeList != null && imageNodeList.size() > 0) {
              // Only data-src is consulted for the image address.
              final String imageUrl = imageNodeList.get(0).attr("data-src");
              if (imageUrl != null && imageUrl.length() > 0) {
                /*
                 * the image type is taken from the jpg, jpeg or png extension in the url,
                 * up to any query string
                 */
                info.imageUrl = imageUrl;
                // Example: for photo.JPEG?x=1, if matchIndex gives 5 for the dot then extStart is
                // 6, the ? sits at 10, and substring 6..10 is JPEG, which is lowercased to jpeg,
                // giving image/jpeg.
                final int extStart =
                    AppConstants.matchIndex(imageUrl, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]") + 1;
                final int extEnd = imageUrl.indexOf("?", extStart);
                String extractedExt =
                    extEnd < 0 ? imageUrl.substring(extStart) : imageUrl.substring(extStart, extEnd);
                extractedExt = extractedExt.toLowerCase(Locale.ENGLISH);
                // With no positive extStart the type stays unset, while imageUrl is still stored.
                if (extStart > 0) {
                  info.sourceUrl = "image/" + extractedExt;
                }
              }
            }
            // Each call adds to page.itemCount, which the check below uses to choose between
            // returning and releasing the page.
            page.addItem(info);
          }
        }
      }
    }
    /*
     * if the size is still 0, we will release it from the pool
     */
    if (page.itemCount == 0) {
      // No entry was added, so the page is returned to the pool and the disabled, empty Result
      // goes back to the caller.
      LabelChannelPool.release(page, "pKeMFmh5Nh75PnHsM4k6GMcd");
      return results;
    }
    /* add pages */
    itemList.add(page);
    // Only here is the Result enabled, carrying the single filled page.
    results.value = itemList;
    results.enabled = true;
    return results;
  }

}
