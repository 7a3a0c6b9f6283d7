/*
 * Supplies shared state and date parsing for the OPML handler that extends it. A static table
 * pairs each SimpleDateFormat with its pattern and locale. parseDate rewrites an input into a few
 * canonical shapes, then tries the table's formats one at a time and remembers in dateFormatIndex
 * which one matched, so the next date is tried with that format first. trimWhitespace strips
 * leading and trailing whitespace from a StringBuilder. The instance fields hold the element path,
 * depth, attributes and gathered outlines that the subclass's SAX callbacks update.
 */
package app.feed;

import android.text.TextUtils;
import android.util.Log;

import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xml.sax.ext.DefaultHandler2;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;

public abstract class OpmlParserBase extends DefaultHandler2{
	/**
	 * Entries are {pattern, locale, DateFormat} and are shared by every instance; parseDate locks
	 * each entry while parsing because a SimpleDateFormat must not be used by two threads at once.
	 */
	public static ArrayList<Object[]> dateFormats;
	public ChannelItem currentFolder=null;
	public boolean inCdata=false;
	public int depth=0;
	/**
	 * Dot-joined names of the open ancestor elements with a leading dot, e.g. ".opml.body".
	 */
	public String path="";
	public ChannelObj currentOutline=null;
	public URL baseUrl;
	/**
	 * Lowercased local name of the element opened last, or empty once it has closed; the subclass
	 * uses that emptiness to decide whether to go down or up a level.
	 */
	public String currentName="";
	public final ArrayList<ChannelObj> outlines=new ArrayList<>();
	public Date pubDate=null;
	public final StringBuilder textBuffer=new StringBuilder();
	public Map<String,String> attributes=new HashMap<>();
	public final HashMap<Integer, Map<String, String>> depthAttributes=new HashMap<>();
	/**
	 * Index into dateFormats of the format that parsed the previous date, kept per instance.
	 */
	public int dateFormatIndex=0;

	static
	{
		Locale LOCALE_AR=new Locale("ar");
		Locale LOCALE_CS=new Locale("cs", "CZ");
		Locale LOCALE_ES=new Locale("es");
		Locale LOCALE_HI=new Locale("hi", "IN");
		Locale LOCALE_IT=new Locale("it");
		Locale LOCALE_PT=new Locale("pt");
		Locale LOCALE_PT_BR=new Locale("pt", "BR");
		Locale LOCALE_PT_PT=new Locale("pt", "PT");
		Locale LOCALE_RU=new Locale("ru", "RU");
		Locale LOCALE_TR=new Locale("tr", "TR");
		Locale LOCALE_VI=new Locale("vi");

		// Rows are {pattern, locale, flag}, with the flag true exactly for patterns ending in a Z
		// zone field. Order matters: a scan in list order accepts a match that stops before the
		// end of the text, so longer patterns sit before their shorter prefixes, e.g. "yy-MM-dd
		// HH:mm:ss" before "yy-MM-dd HH:mm" before "yy-MM-dd".
		ArrayList<Object[]> dateFormats0=new ArrayList<>();

		//yyyy-MM-ddTHH:mm:ss+08:00
		dateFormats0.add(new Object[] {"yy-MM-dd'T'HH:mm:ss.SSS Z", Locale.ENGLISH, true});
		// With yy, SimpleDateFormat still reads a four-digit year such as 2013 literally; only
		// exactly two digits are mapped into a century window.
		dateFormats0.add(new Object[] {"yy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH, true});

		//yyyy-MM-ddTHH:mm:ss
		dateFormats0.add(new Object[] {"yy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"yy-MM-dd'T'HH:mm:ss Z", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"yy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"yy-MM-dd'T'HH:mm:ss", Locale.ENGLISH, false});

		//yy-MM-dd hh:mm:ss
		dateFormats0.add(new Object[] {"yy-MM-dd a hh:mm:ss", Locale.ENGLISH, false});
		dateFormats0.add(new Object[] {"yy-MM-dd a hh:mm:ss", Locale.CHINESE, false});

		dateFormats0.add(new Object[] {"yy-MM-dd HH:mm:ss.SSS Z", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"yy-MM-dd HH:mm:ss.SSSZ", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"yy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH, false});
		dateFormats0.add(new Object[] {"yy-MM-dd HH:mm:ss Z", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"yy-MM-dd HH:mm:ssZ", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"yy-MM-dd HH:mm:ss", Locale.ENGLISH, false});
		dateFormats0.add(new Object[] {"yy-MM-dd HH:mm", Locale.ENGLISH, false});
		dateFormats0.add(new Object[] {"yy-MM-dd", Locale.ENGLISH, false});

		//yy年MM月dd日
		//yy年MM月dd日 hh:mm:ss
		//yy年MM月dd日 hh:mm
		dateFormats0.add(new Object[] {"yy'\u5e74'MM'\u6708'dd'\u65e5' EEEE a hh:mm:ss", Locale.CHINESE, false});
		// The quoted escapes are the year, month and day markers shown above, with no space before
		// each, which is the spacing parseDate produces.
		dateFormats0.add(new Object[] {"yy'\u5e74'MM'\u6708'dd'\u65e5' a hh:mm:ss", Locale.CHINESE, false});
		dateFormats0.add(new Object[] {"yy'\u5e74'MM'\u6708'dd'\u65e5' HH:mm:ss", Locale.CHINESE, false});
		dateFormats0.add(new Object[] {"yy'\u5e74'MM'\u6708'dd'\u65e5' HH:mm", Locale.CHINESE, false});
		dateFormats0.add(new Object[] {"yy'\u5e74'MM'\u6708'dd'\u65e5'", Locale.CHINESE, false});

		dateFormats0.add(new Object[] {"EEE yy-MM-dd", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"EEE MMM dd yy 'at' hh:mm:ss a", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"EEE MMM dd yy 'at' hh:mm a", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"EEE MMM dd yy - hh:mm a", Locale.ENGLISH,false});
		// German locale for month and weekday names; this pairs with parseDate's rewrite of Mrz.
		dateFormats0.add(new Object[] {"EEE MMM dd yy - HH:mm", Locale.GERMAN,false});

		dateFormats0.add(new Object[] {"EEE MMM dd yy HH:mm:ss Z", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"EEE MMM dd yy hh:mm:ss a", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"EEE MMM dd yy HH:mm Z", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"EEE MMM dd yy hh:mm a", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"EEE MMM dd HH:mm:ss Z yy", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"EEE MMM dd HH:mm Z yy", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"EEE MM dd yy HH:mm:ss Z", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"EEE MM dd HH:mm:ss Z", Locale.ENGLISH, true});

		dateFormats0.add(new Object[] {"EEE dd MMM yy - HH:mm", Locale.CHINESE,false});

		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", Locale.CHINESE, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", Locale.FRENCH, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", Locale.GERMAN, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", Locale.KOREAN, true});

		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", LOCALE_CS, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", LOCALE_ES, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", LOCALE_HI, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", LOCALE_IT, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", LOCALE_PT, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", LOCALE_PT_BR, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", LOCALE_PT_PT, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", LOCALE_RU, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", LOCALE_TR, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss Z", LOCALE_VI, true});

		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ssZ", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ssZ", LOCALE_PT, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ssZ", LOCALE_PT_BR, true});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ssZ", LOCALE_PT_PT, true});

		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss", LOCALE_PT,false});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss", LOCALE_PT_BR,false});
		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm:ss", LOCALE_PT_PT,false});

		dateFormats0.add(new Object[] {"EEE dd MMM yy HH:mm", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"EEE dd MMM yy", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"EEE dd MMM yy", Locale.CHINESE,false});

		dateFormats0.add(new Object[] {"EEE ddMMMyyyyHH:mm:ss Z", Locale.ENGLISH, true});

		dateFormats0.add(new Object[] {"MMM dd yy HH:mm:ss Z", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"MMM dd yy HH:mm:ssZ", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"MMM dd yy HH:mm:ss", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"MMM dd yy HH:mm", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"MMM dd yy", Locale.ENGLISH,false});

		dateFormats0.add(new Object[] {"dd MMM yy HH:mm:ss Z", Locale.ENGLISH, true});
		dateFormats0.add(new Object[] {"dd MMM yy HH:mm:ss Z", Locale.CHINESE, true});
		dateFormats0.add(new Object[] {"dd MMM yy HH:mm:ss Z", Locale.JAPANESE, true});
		dateFormats0.add(new Object[] {"dd MMM yy HH:mm:ss Z", LOCALE_PT, true});
		dateFormats0.add(new Object[] {"dd MMM yy HH:mm:ss Z", LOCALE_PT_BR, true});
		dateFormats0.add(new Object[] {"dd MMM yy HH:mm:ss Z", LOCALE_PT_PT, true});

		dateFormats0.add(new Object[] {"dd MMM yy HH:mm:ssZ", Locale.ENGLISH, true});

		dateFormats0.add(new Object[] {"dd MMM yy HH:mm:ss", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"dd MMM yy HH:mm", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"dd MMM yy", Locale.ENGLISH,false});
		dateFormats0.add(new Object[] {"dd MMM yy", LOCALE_AR,false});
		dateFormats0.add(new Object[] {"dd MMM yy", Locale.FRENCH,false});

		dateFormats0.add(new Object[] {"dd.MM.yy", Locale.ENGLISH,false});

		// Rows without a zone field get the default time zone as it is when the class loads.
		dateFormats=new ArrayList<>();
		for(Object[] dateFormat:dateFormats0)
		{
			DateFormat format=new SimpleDateFormat((String)dateFormat[0], (Locale)dateFormat[1]);
			if(false==(Boolean) dateFormat[2])
				format.setTimeZone(TimeZone.getDefault());
			dateFormats.add(new Object[] { dateFormat[0], dateFormat[1], format});
		}
	}

	public OpmlParserBase()
	{
		depthAttributes.clear();
		attributes.clear();
		inCdata=false;

		textBuffer.delete(0,textBuffer.length());
	}

	/**
	 * Example: for "  ab \n" leftPad stops at 2 and rightPad at 4, giving "ab"; an empty or
	 * all-whitespace buffer gives "" because both indices meet.
	 */
	public static String trimWhitespace(StringBuilder sb){
		int leftPad=0;
		int rightPad=sb.length();

		while(leftPad<rightPad&&Character.isWhitespace(sb.charAt(leftPad))) {
			leftPad++;
		}
		while(rightPad>leftPad && Character.isWhitespace(sb.charAt(rightPad-1))) {
			rightPad--;
		}

		if(leftPad>rightPad) {
			return "";
		}

		return sb.substring(leftPad, rightPad);
	}

	/**
	 * Returns null for null or empty input and when no format matches. Example: "Fri, 06 Sep 2013
	 * 14:18:18 PDT" loses its comma and has PDT replaced, giving "Fri 06 Sep 2013 14:18:18 -0700",
	 * which fits "EEE dd MMM yy HH:mm:ss Z".
	 */
	public Date parseDate(String dateString) {
		if(true==TextUtils.isEmpty(dateString))
			return null;

		Date date=null;
		// The untouched input is kept for the failure warning.
		String originalString=dateString;
		//Normalise dateString: Remove day of week, commas, ordinal numbers, timezone names
		dateString=dateString.trim();

		// Remove Chinese day of week (周一,)
		dateString=dateString.replaceAll("^[周週]?([一二三四五六七日]{1}),[ ]*", "");
		// Remove day of week (日,)
		dateString=dateString.replaceAll("^([日月金木水火土]{1}),[ ]*", "");

		// Normalise commas and whitespace
		dateString=dateString.replaceAll(",[ ]*", " ");

		// Normalise EEE mm/dd/yyyy
		dateString=dateString.replaceAll("([A-Za-z]{3}) (\\d{1,2})[./](\\d{1,2})[./](\\d{4})", "$1 $4-$2-$3");
		// Normalise yyyy/mm/dd
		dateString=dateString.replaceAll("(\\d{4})[./](\\d{1,2})[./](\\d{1,2})", "$1-$2-$3");
		// Normalise dd/mm/yyyy
		dateString=dateString.replaceAll("(\\d{1,2})[./](\\d{1,2})[./](\\d{4})", "$3-$2-$1");
		// Normalise am/pm issues
		dateString=dateString.replaceAll("(\\d{1,2})((:\\d{1,2})(:\\d{1,2}])?)([ap]m)$", "$1$2 $5");

		// Rewrites Mrz in any letter case between a day and a year, e.g. "06 Mrz 2014" becomes "06
		// Mär 2014".
		dateString=dateString.replaceAll("(\\d{1,2}) +([Mm][Rr][Zz]) +(\\d{2,4})", "$1 Mär $3");

		// Remove timezone indicator part 1
		dateString=dateString.replaceAll("GMT([+-]\\d{4})$", "$1");
		// Replace timezone names with offsets
		dateString=dateString.replaceAll("HKT$", "+0800");
		// E.g. 06 Sep 2013 14:18:18 PDT
		dateString=dateString.replaceAll("PDT$", "-0700");
		// E.g. 06 Sep 2013 14:18:18 PST
		dateString=dateString.replaceAll("PST$", "-0800");

		// Remove ordinal numbers (st, nd, rd, th)
		dateString=dateString.replaceAll("(\\d{1,2})(th|st|rd|nd)", "$1");
		// Drops spaces before the year, month and day markers, e.g. "2013 年9 月6 日" becomes
		// "2013年9月6日".
		dateString=dateString.replaceAll("(\\d{2,4})[ ]+年","$1年");
		dateString=dateString.replaceAll("(\\d{1,2})[ ]+月","$1月");
		dateString=dateString.replaceAll("(\\d{1,2})[ ]+日","$1日");

		// Remove the colon of a trailing offset, e.g. +01:00, unless it follows GMT
		if(6<dateString.length())
		{
			// Example: "2013-09-06T14:18:18+08:00" ends in "+08:00" and the three characters
			// before that are ":18", so it becomes "2013-09-06T14:18:18+0800".
			String s1=dateString.substring(dateString.length()-6);
			if((0==s1.indexOf("-")||0==s1.indexOf("+"))&&3==s1.indexOf(":"))
			{
				if(false=="GMT".equals(dateString.substring(dateString.length()-9, dateString.length()-6)))
				{
					dateString=dateString.substring(0, dateString.length()-6)+s1.substring(0,3)+s1.substring(4);
				}
			}
		}

		// Try every format once, starting with the one that matched last
		boolean ordered=0==dateFormatIndex;
		// k only limits the attempts to one per format; the format is picked by dateFormatIndex,
		// which each failure advances. When the scan began at index 0, ordered is true and a match
		// on just a leading part is accepted as it is.
		for(int k=dateFormats.size();k>0;k--)
		{
			// Starts at the last successful format and wraps around. A match on only a leading
			// part from there restarts the scan once in list order from the first format.
			Object[] dateFormat=dateFormats.get(dateFormatIndex);
			try
			{
				ParsePosition pos=new ParsePosition(0);
				synchronized(dateFormat)
				{
					date=((DateFormat)dateFormat[2]).parse(dateString, pos);
				}
				// On failure, parse returns null and leaves the index at 0; turning that into a
				// ParseException sends control to the catch block, which moves on to the next
				// format.
				if(0==pos.getIndex())
					throw new ParseException("Unparseable date: "+dateString, pos.getErrorIndex());
				if(false==ordered&&pos.getIndex()<dateString.length())
				{
					// Longer patterns come first in the list, so retry in list order.
					date=null;
					ordered=true;
					dateFormatIndex=0;
					// Set to size+1 because k-- runs before the next test, leaving exactly size
					// attempts for the pass in list order.
					k=dateFormats.size()+1;
					continue;
				}
				// After a match with a Brazilian or Portugal Portuguese format, a warning with the
				// normalised text, the default locale and baseUrl goes to AnalyticsLogger and the
				// log; the date is still returned.
				warn:
				{
					String errorMessage=null;
					String desc=null;
					if(true=="pt".equals(((Locale)dateFormat[1]).getLanguage()))
					{
						if(true=="BR".equals(((Locale)dateFormat[1]).getCountry()))
						{
							desc=""+dateString+" in "+Locale.getDefault()+":"+baseUrl;
							errorMessage="QRWbVLDcaxkFj3FvpcCLTFMG";
						}
						else if(true=="PT".equals(((Locale)dateFormat[1]).getCountry()))
						{
							desc=""+dateString+" in "+Locale.getDefault()+":"+baseUrl;
							errorMessage="heqXC8RQAma2btm36R9j8JFA";
						}
					}
					if(null==errorMessage)
						break warn;
					AnalyticsLogger.logWarn(errorMessage,"Sync", "invalidDate",desc);
					Log.w("z2.c", "print:"+desc+":"+errorMessage);
				}
				// Leaves dateFormatIndex on the matching format, so the next call starts there.
				break;
			}
			catch(ParseException e)
			{
				// Moves to the next format, going from the last index back to 0.
				if(dateFormatIndex+1>=dateFormats.size())
					dateFormatIndex=0;
				else
					dateFormatIndex+=1;
			}
		}
		// date is null here only when every attempt failed; text reading Invalid Date in any
		// letter case is returned as null without a warning.
		if(null==date&&true!="Invalid Date".equalsIgnoreCase(dateString))
		{
			String desc=null;
			String errorMessage=null;
			desc="parse "+originalString+"["+dateString+"] in "+Locale.getDefault()+" failed:"+baseUrl;
			errorMessage="ZqjSTcFnCKXZ6mNU7aJk9UqR";

			AnalyticsLogger.logWarn(errorMessage,"Sync", "invalidDate",desc);
			Log.w("z2.c", "print:"+desc+":"+errorMessage);
		}
		return date;
	}
}
