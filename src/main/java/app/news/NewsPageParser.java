/*
 * Scrapes news listings whose timestamps leave out the year, can keep only entries of one
 * category, and puts the kept entries into one pooled channel. BaseNewsParser.parse fetches each
 * page and gives every month/day stamp this year or last year. It drops entries older than the
 * cutoff or outside the category, and fills pooled ChannelItems with link, title, summary, image
 * URL and image MIME type. It then follows the pager link carrying the next page number. The
 * subclasses differ only in the category string their constructors set; a null category keeps
 * every entry.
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

public final class NewsPageParser {

	/*===============================章段：公用常數之定義===============================*/


	public static final SimpleDateFormat dateFormat=new SimpleDateFormat("yy/MM/dd HH:mm", Locale.ENGLISH);

	/*===============================章段：公用函數之定義===============================*/

	public static class BaseNewsParser implements ParserRegistry.PageParser {

		/**
		 * When set, an entry is kept only if its tag text is contained in this string. A tag that
		 * is just a substring of category also passes.
		 */
		public String category=null;

		@Override
		public final Result parse(OkHttpClient stream,String url,HashMap params,Calendar cls) {
			final ArrayList lst=new ArrayList();
			final Result result=new Result<>(lst,false);
			ChannelObj cx=LabelChannelPool.acquire("xnkeV43GN6hJsMHRWuvQNa5S");
			cx.mode=1;
			final Calendar mCraft=Calendar.getInstance();
			// Both year strings and the month are computed once per call from the current clock.
			// The month is zero-padded, e.g. "03" for March, so the later string comparison with
			// the stamp's two-digit month orders the months correctly.
			String year=String.valueOf(mCraft.get(Calendar.YEAR)-1);
			String syear=String.valueOf(mCraft.get(Calendar.YEAR));
			String month=String.format(Locale.ENGLISH,"%02d",mCraft.get(Calendar.MONTH)+1);
			String iterUrl=url;
			int next=1;
			int revisit=0;
			while(true) {
				Result ret=AppConstants.fetch(stream,iterUrl, params);
				if(!ret.enabled) {
					// url is reused to hold the log message; it is not read again once iterUrl has
					// taken its value.
					url=String.format(Locale.ENGLISH,"no stream returned:%s",iterUrl);
					AnalyticsLogger.logWarn("npkQXfKFnZnQLRgGvU8XFcsV","Sync","invalidStream",url);
					Log.w("u2.h","print:"+url+":npkQXfKFnZnQLRgGvU8XFcsV");
					break;
				}
				Element root=Jsoup.parse(((StringBuilder)((CursorRow)ret.value).source).toString(), iterUrl);
				Elements elems=root.select("div.news-list-box > div.white-box > a");
				if(elems == null || elems.size() <= 0){
					url=String.format(Locale.ENGLISH,"no data returned:%s",iterUrl);
					AnalyticsLogger.logWarn("6dhFKnsAYDzD46mGPkqQg2Tc","Sync","invalidHtml",url);
					Log.w("u2.h","print:"+url+":6dhFKnsAYDzD46mGPkqQg2Tc");
					break;
				}
				for(Element elem : elems){
					Elements spans=elem.select("div.text > span.small-gray-text");
					if(spans == null || spans.size() <= 0){
						continue;
					}
					String stamp=spans.get(0).ownText();
					if(stamp == null || stamp.length() <= 0){
						continue;
					}
					Date kx;
					try {
						// A stamp month not later than the current month gets this year, and a
						// later month gets last year. For example, in March a stamp starting "12/"
						// is given last year, while one starting "03/" is given this year.
						if(month.compareTo(stamp.substring(0,2)) >= 0){
							//# the same year as current month
							stamp=syear+"/"+stamp;
						}
						else {
							//# a month after the current one belongs to last year
							stamp=year+"/"+stamp;
						}
						synchronized(dateFormat) {
							kx=dateFormat.parse(stamp);
						}
					}catch(ParseException ex){
						String reason=AnalyticsLogger.describeException(ex);
						StringBuilder builder=androidx.activity.i_2.n("parse ",stamp," with ");
						String detail=androidx.activity.i_2.k(dateFormat,builder," failed:",iterUrl);
						String message=androidx.activity.i_2.i("Gvjje5KXmW4FPhb8P8ycGwx5","Sync",reason,detail,
								"error:",detail,":Gvjje5KXmW4FPhb8P8ycGwx5");
						Log.e("u2.h",androidx.datastore.preferences.protobuf.h_2.i("u2.h",message,"error:")
								.append(AppConstants.throwableToString(ex)).toString());
						continue;
					}
					// An older entry is skipped and marks the end of paging, but the rest of this
					// page is still scanned.
					if(cls.getTimeInMillis() > kx.getTime()){
						next=0;
						continue;
					}
					// With a category set, an entry that has no category tag or whose tag text is
					// not contained in category is dropped.
					if(category != null){
						Elements tags=elem.select("div.pic > div.news-category");
						if(tags == null || tags.size() <= 0){
							continue;
						}
						String tag=tags.get(0).ownText();
						if(tag == null || tag.length() <= 0 || !category.contains(tag)){
							//## categories mismatched
							continue;
						}
					}
					String link=elem.attr("abs:href");
					if(link == null || link.length() <= 0){
						continue;
					}
					ChannelItem childx=ChannelItemPool.acquire("pwX7fetPeb66um5hrYMfz2EU");
					childx.setLayoutAndMode(4);
					childx.date=kx;
					childx.setPrimaryUrl(link);
					Elements parts=elem.select("div.text > span.title");
					if(parts != null && parts.size() > 0){
						childx.setRawValue( parts.get(0).text() );
					}
					parts=elem.select("div.text > span.summary");
					if(parts != null && parts.size() > 0){
						childx.bodyUrl=parts.get(0).text();
					}
					parts=elem.select("div.pic > div.target-img > img");
					if(parts != null && parts.size() > 0){
						String src=parts.get(0).attr("abs:src");
						if(src != null && src.length() > 0){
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
				// Stops after this page once any entry was older than the cutoff.
				if(1 != next ){
					break;
				}
				// next page
				elems=root.select("div.page-area > div > a");
				if(elems == null || elems.size() <= 0){
					break;
				}
				String pageUrl=null;
				for(Element ox : elems){
					// Pager children that are not anchors are ignored.
					if(!"a".equals(ox.nodeName()) ){
						continue;
					}
					String href=ox.attr("abs:href");
					if(href == null || href.length() <= 0){
						continue;
					}
					//## pick the link carrying the next page number
					if(true != href.contains(Integer.toString(revisit+2)) ){
						continue;
					}
					pageUrl=href;
					break;
				}
				// No matching pager link means there are no more pages.
				if(!(pageUrl != null && pageUrl.length() > 0) ){
					//## no piled pages
					break;
				}
				iterUrl=pageUrl;
				revisit++;
			}
			// An empty channel is released back to its pool. Otherwise it is returned as the only
			// element of an enabled result.
			if(cx.itemCount == 0){
				LabelChannelPool.release(cx,"waQDYpCn6kb9uDMMXWP3KqcR");
			}
			else {
				lst.add(cx);
				result.value = lst;
				result.enabled = true;
			}
			return result;
		}
	}

	/*===============================章段：子類別之功能定義===============================*/

	public static final class HoroscopeParser extends BaseNewsParser {

		/**
		 * Each constructor below only assigns category, so all these parsers share
		 * BaseNewsParser.parse and differ just in which tag text they accept.
		 */
		public HoroscopeParser(){
			super.category="星座";
		}
	}

	public static final class FinanceParser extends BaseNewsParser {

		public FinanceParser(){
			super.category="財經";
		}
	}

	public static final class EntertainmentParser extends BaseNewsParser {

		public EntertainmentParser(){
			super.category="娛樂";
		}
	}

	public static final class NoveltyParser extends BaseNewsParser {

		public NoveltyParser(){
			super.category="新奇";
		}
	}

	public static final class HealthParser extends BaseNewsParser {

		public HealthParser(){
			super.category="健康";
		}
	}

	public static final class PropertyParser extends BaseNewsParser {

		public PropertyParser(){
			super.category="房產";
		}
	}

	public static final class LifeParser extends BaseNewsParser {

		public LifeParser(){
			super.category="生活";
		}
	}

	public static final class PoliticsParser extends BaseNewsParser {

		public PoliticsParser(){
			super.category="政治";
		}
	}

	public static final class SocietyParser extends BaseNewsParser {

		public SocietyParser(){
			super.category="社會";
		}
	}

	public static final class SportsParser extends BaseNewsParser {

		public SportsParser(){
			super.category="體育";
		}
	}

	public static final class StarNewsParser extends BaseNewsParser {

		public StarNewsParser(){
			super.category="E星聞";
		}
	}

	public static final class InternationalParser extends BaseNewsParser {

		public InternationalParser(){
			super.category="國際";
		}
	}

}
