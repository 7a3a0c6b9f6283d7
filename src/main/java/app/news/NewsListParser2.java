/*
 * Scrapes paged news listings into one pooled channel of dated items, using two HTML layouts. Both
 * parsers run the same loop: fetch a page with AppConstants.fetch, select the story entries with
 * jsoup, and parse each entry's timestamp under a lock on the shared dateFormat. Entries older
 * than the cutoff Calendar are skipped, and the rest become pooled ChannelItems with link, title,
 * image URL and image MIME type. Seeing any entry older than the cutoff stops paging once the
 * current page is done. The channel is returned in an enabled Result if it holds items, and
 * otherwise goes back to its pool.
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
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class NewsListParser2 {

	/*===============================章段：公用常數之定義===============================*/

	public static final SimpleDateFormat dateFormat=new SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.ENGLISH);

	/*===============================章段：公用函數之定義===============================*/

	public static final class ListPageParser implements ParserRegistry.PageParser {

		/**
		 * Starts at url and follows the page's own pager links. On a failed fetch or an empty page
		 * it keeps the items already gathered. It returns the list and a disabled Result when no
		 * item was collected.
		 */
		@Override
		public final Result parse(OkHttpClient stream, String url, HashMap params, Calendar cls) {
			// Stays 1 while every dated entry is at or after the cutoff. A value of 0 lets the
			// current page finish and then stops paging.
			int next = 1;
			final ArrayList lst=new ArrayList();
			// Starts disabled and holds the still-empty list, so every exit that collects nothing
			// returns a disabled result.
			final Result result=new Result<>(lst,false);
			// The pooled channel is owned here until the end of the method, where it is either
			// released back to LabelChannelPool or handed out inside the result.
			ChannelObj cx=LabelChannelPool.acquire("pXHMwFH5Zz2ESEacsaDjP5fX");
			cx.mode=1;
			// Counts the pages already followed. Since url is page 1, the page wanted next is
			// revisit+2.
			int revisit=0;
			String iterUrl=url;
			while(true) {
				//fetch from server
				Result ret=AppConstants.fetch(stream,iterUrl, params);
				if(!ret.enabled) {
					String msg=String.format(Locale.ENGLISH,"no stream returned:%s",iterUrl);
					AnalyticsLogger.logWarn("dfZxB59Lm2Z48KDpbEUsWQMq","Sync","invalidStream",msg);
					Log.w("u2.i$b","print:"+msg+":dfZxB59Lm2Z48KDpbEUsWQMq");
					break;
				}
				// Using iterUrl as the base URI lets the later "abs:" attribute lookups resolve
				// relative href and src values against the current page.
				Element root=Jsoup.parse(((StringBuilder)((CursorRow)ret.value).source).toString(), iterUrl);
				Elements elems=root.select("section.news-list > ul > li > a");
				if(elems== null || elems.size() <= 0){
					String msg=String.format(Locale.ENGLISH,"no data returned:%s",iterUrl);
					AnalyticsLogger.logWarn("UFAtMVVBvqkwMARQd2tqgKMr","Sync","invalidHtml",msg);
					Log.w("u2.i$b","print:"+msg+":UFAtMVVBvqkwMARQd2tqgKMr");
					break;
				}

				for(Element elem : elems){
					Elements times=elem.select("div.time");
					if(times== null || times.size() <= 0){
						continue;
					}
					// ownText takes only the element's own text, leaving out any text inside child
					// elements.
					String stamp=times.get(0).ownText();
					if(stamp== null || stamp.length() <= 0){
						continue;
					}
					Date kx;
					try {
						synchronized(dateFormat){
							kx=dateFormat.parse(stamp);
						}
					} catch (ParseException e) {
						String reason=AnalyticsLogger.describeException(e);
						StringBuilder builder=androidx.activity.i_2.n("parse ",stamp," with ");
						String detail=androidx.activity.i_2.k(dateFormat,builder," failed:",url == null ? null : iterUrl);
						String message=androidx.activity.i_2.i("etpMYhst8Kau2EkRzgz59NcP","Sync",reason,detail,
								"error:",detail,":etpMYhst8Kau2EkRzgz59NcP");
						Log.e("u2.i$b",androidx.datastore.preferences.protobuf.h_2.i("u2.i$b",message,"error:")
								.append(AppConstants.throwableToString(e)).toString());
						// An unparsable stamp drops only this entry; the rest of the page and
						// paging carry on.
						continue;
					}
					// An older entry is skipped instead of ending the loop, because later entries
					// on the same page may still be newer. Clearing next only stops further pages
					// from being fetched.
					if(cls.getTimeInMillis() > kx.getTime()){
						next=0;
						continue;
					}
					String link=elem.attr("abs:href");
					if(link == null || link.length() <= 0){
						continue;
					}
					// The item is acquired only after the link check passes, so every acquired
					// item is added to cx.
					ChannelItem childx=ChannelItemPool.acquire("WztvwVVnamD5Da2TM5gSVQAr");
					childx.setLayoutAndMode(4);
					childx.date=kx;
					childx.setPrimaryUrl(link);
					Elements parts=elem.select("h2.title");
					if(parts!= null && parts.size() > 0){
						childx.setRawValue( parts.get(0).text() );
					}
					parts=elem.select("div.img-block > img");
					if(parts!= null && parts.size() > 0){
						String src=parts.get(0).attr("abs:src");
						if(src!= null && src.length() > 0){
							childx.imageUrl=src;
							//## construct mime-type
							int start=AppConstants.indexOfRegex(src, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]" )+1;
							// The search for "?" begins at start so that the query string after
							// the extension is cut off.
							int end=src.indexOf("?",start);
							String ext;
							if(end < 0){
								ext=src.substring(start);
							}
							else{
								ext=src.substring(start,end);
							}
							if(start > 0){
								childx.sourceUrl="image/"+ext.toLowerCase(Locale.ENGLISH);
							}
						}
					}
					cx.addItem(childx);
				}
				//## next page: the pager link ending with the next page number
				Elements pages;
				// The assignments inside the condition pick the pager anchor whose href ends with
				// the next page number and store it in iterUrl. After page 1, revisit is 0, so it
				// looks for an href ending in "2". The loop ends if next was cleared or no such
				// link exists.
				if(1 != next || (pages=root.select("li.page-item").select("a.page-link[href$="+(revisit+2)+"]")) == null
					|| pages.size() <= 0 || (iterUrl=pages.get(0).attr("abs:href")) == null || iterUrl.length() <= 0){
					break;
				}
				revisit++;
			}
			// An empty channel is returned to its pool and never reaches the caller.
			if(cx.itemCount == 0){
				LabelChannelPool.release(cx,"b42eyuZxyjVERgY4GSKWm8KR");
			}else{
				lst.add(cx);
				result.value=lst;
				result.enabled=true;
			}
			return result;
		}
	}

	/**
	 * Runs the same fetch, date and cutoff loop over a block layout. The link comes from the
	 * entry's content anchor, and the description text is stored in bodyUrl. The next page URL is
	 * built by appending the page number to the starting url instead of reading the pager.
	 */
	public static final class BlockPageParser implements ParserRegistry.PageParser {

		@Override
		public  final Result parse(OkHttpClient stream, String url, HashMap params, Calendar cls) {
			int next=1;
			final ArrayList lst=new ArrayList();
			final Result result=new Result<>(lst,false);
			ChannelObj cx=LabelChannelPool.acquire("Zq2CSX2fB5Yn5B3jGeMt8dDS");
			cx.mode=1;
			int revisit=0;
			String iterUrl=url;
			while(true) {
				//fetch from server
				Result ret=AppConstants.fetch(stream,iterUrl, params);
				if(!ret.enabled) {
					String msg=String.format(Locale.ENGLISH,"no stream returned:%s",iterUrl);
					AnalyticsLogger.logWarn("BXaPf5rWQHx4EGPnPdcdvKXv","Sync","invalidStream",msg);
					Log.w("u2.i$a","print:"+msg+":BXaPf5rWQHx4EGPnPdcdvKXv");
					break;
				}
				Elements elems=Jsoup.parse(((StringBuilder)((CursorRow)ret.value).source).toString(), iterUrl)
						.select("div.news-list > ul > li > div.news-block");
				if(elems== null || elems.size() <= 0){
					String msg=String.format(Locale.ENGLISH,"no data returned:%s",iterUrl);
					AnalyticsLogger.logWarn("zJs6ERjXaLmh2eLhLKTUHm44","Sync","invalidHtml",msg);
					Log.w("u2.i$a","print:"+msg+":zJs6ERjXaLmh2eLhLKTUHm44");
					break;
				}
				for(Element jlem : elems){
					Elements times=jlem.select("div.time");
					if(times== null || times.size() <= 0){
						continue;
					}
					String stamp=times.get(0).ownText();
					if(stamp== null || stamp.length() <= 0){
						continue;
					}
					Date kx;
					try {
						synchronized(dateFormat){
							kx=dateFormat.parse(stamp);
						}
					} catch (ParseException e) {
						String reason=AnalyticsLogger.describeException(e);
						StringBuilder builder=androidx.activity.i_2.n("parse ",stamp," with ");
						// The failure detail includes iterUrl, the page actually being parsed.
						String detail=androidx.activity.i_2.k(dateFormat,builder," failed:",iterUrl);
						String message=androidx.activity.i_2.i("sfQU6Uqp3ckqC8Kp4UU5K2qV","Sync",reason,detail,
								"error:",detail,":sfQU6Uqp3ckqC8Kp4UU5K2qV");
						Log.e("u2.i$a",androidx.datastore.preferences.protobuf.h_2.i("u2.i$a",message,"error:")
								.append(AppConstants.throwableToString(e)).toString());
						continue;
					}
					if(cls.getTimeInMillis() > kx.getTime()){
						next=0;
						continue;
					}
					// Entries without a content anchor or href are skipped before any pooled item
					// is acquired.
					Elements links=jlem.select("div.content > a");
					if(links== null || links.size() <= 0){
						continue;
					}
					String link=links.get(0).attr("abs:href");
					if(link == null || link.length() <= 0){
						continue;
					}
					ChannelItem childx=ChannelItemPool.acquire("2XWGEK34nKVgYPPSjuZM6AGj");
					childx.setLayoutAndMode(4);
					childx.date=kx;
					childx.setPrimaryUrl(link);
					// The title is looked up inside the selected link elements, not the whole
					// entry.
					Elements parts=links.select("h2.title");
					if(parts!= null && parts.size() > 0){
						childx.setRawValue( parts.get(0).text() );
					}
					parts=jlem.select("div.content > div.desc");
					if(parts!= null && parts.size() > 0){
						childx.bodyUrl=parts.get(0).text();
					}
					parts=jlem.select("a.img-block > img");
					if(parts!= null && parts.size() > 0){
						String src=parts.get(0).attr("abs:src");
						if(src!= null && src.length() > 0){
							childx.imageUrl=src;
							//## construct mime-type
							int start=AppConstants.indexOfRegex(src, "\\.([Jj][Pp][Ee]*|[Pp][Nn])[Gg]" )+1;
							int end=src.indexOf("?",start);
							String ext;
							if(end < 0){
								ext=src.substring(start);
							}
							else{
								ext=src.substring(start,end);
							}
							if(start > 0){
								childx.sourceUrl="image/"+ext.toLowerCase(Locale.ENGLISH);
							}
						}
					}
					cx.addItem(childx);
				}
				//## next page: the base url followed by the page number
				if(1 != next || (iterUrl=url+(revisit+2)) == null	|| iterUrl.length() <= 0){
					break;
				}
				revisit++;
			}
			// An empty channel goes back to LabelChannelPool. Otherwise the channel becomes the
			// only element of the returned list.
			if(cx.itemCount == 0){
				LabelChannelPool.release(cx,"n55pZzwdty45RR3BzuVvUAQ5");
			} else {
				lst.add(cx);
				result.value = lst;
				result.enabled = true;
			}
			return result;
		}
	}

}
