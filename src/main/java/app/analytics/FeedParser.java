/*
 * Parses a downloaded feed with SAX into a list of ChannelObj and, for feed addresses listed in a
 * fixed table, runs a feed-specific processor over that list. FeedHandler collects entries in its
 * delegate's outlines list, and parseFeed returns that list inside a Result. When parsing fails
 * after some entries, the partial output is kept. Otherwise the failure yields an error message
 * with an empty, disabled result. Processor failures are logged but never change the outcome.
 */
package app.analytics;

import android.util.Log;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.channel3.ChannelObj;
import app.channel3.Result;
import app.extractors.RthkFeeds.RthkFeedProcessor;
import app.extractors.UpmediaFeedProcessor;
import app.feed.FeedHandler;
import app.util.AppConstants;

public final class FeedParser
{
	/**
	 * Keys are matched by exact string equality, so an address that differs in scheme, case or
	 * query order gets no processor.
	 */
	public static final HashMap<String, Class> parserByUrl = new HashMap();
	
	static
	{
		parserByUrl.put("https://podcast.rthk.hk/podcast/radio1_12oclocknews.xml", RthkFeedProcessor.class);
		parserByUrl.put("https://podcast.rthk.hk/podcast/radio1_6oclocknews.xml", RthkFeedProcessor.class);
		parserByUrl.put("https://podcast.rthk.hk/podcast/radio1_eveningnews.xml", RthkFeedProcessor.class);
		parserByUrl.put("https://podcast.rthk.hk/podcast/radio1_hktoday.xml", RthkFeedProcessor.class);
		parserByUrl.put("https://podcast.rthk.hk/podcast/radio1_morningnews.xml", RthkFeedProcessor.class);
		parserByUrl.put("https://podcast.rthk.hk/podcast/radio1_newspaper.xml", RthkFeedProcessor.class);
				
		parserByUrl.put("https://www.upmedia.mg/createRSS.php?Type=1", UpmediaFeedProcessor.class);
		parserByUrl.put("https://www.upmedia.mg/createRSS.php?Type=12", UpmediaFeedProcessor.class);
		parserByUrl.put("https://www.upmedia.mg/createRSS.php?Type=2", UpmediaFeedProcessor.class);
		parserByUrl.put("https://www.upmedia.mg/createRSS.php?Type=24", UpmediaFeedProcessor.class);
		parserByUrl.put("https://www.upmedia.mg/createRSS.php?Type=3", UpmediaFeedProcessor.class);
		parserByUrl.put("https://www.upmedia.mg/createRSS.php?Type=5", UpmediaFeedProcessor.class);
		parserByUrl.put("https://www.upmedia.mg/createRSS.php?Type=71", UpmediaFeedProcessor.class);
		parserByUrl.put("https://www.upmedia.mg/createRSS.php?Type=9", UpmediaFeedProcessor.class);
		parserByUrl.put("https://www.upmedia.mg/createRSS.php?Type=all", UpmediaFeedProcessor.class);
	}
	
	public static Result<List<ChannelObj>> parseFeed(String url, InputSource feed)
	{
		Result<List<ChannelObj>> result = new Result<List<ChannelObj>>(true);
		FeedHandler xmlHandler = null;
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser saxParser = spf.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			// never resolve external entities from downloaded feeds
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlHandler = new FeedHandler(url);
			xmlReader.setContentHandler(xmlHandler);
		    xmlReader.parse(feed);
		    // A feed for which the handler never created a delegate yields an empty list rather
		    // than null.
		    final ArrayList arrayList = (null == xmlHandler.delegate) ? new ArrayList<ChannelObj>(0) : xmlHandler.delegate.outlines;
		    // The raw map lookup is cast without a check; a mapped class that does not implement
		    // FeedProcessor fails when assigned below and is caught there.
		    Class<FeedProcessor> extractor = parserByUrl.get(url);
		    if(null != extractor)
		    {
		    	try // we need to isolate any exception from feed-specific extractor from the framework so they won't disturb the overall result
				{
					// A fresh processor is built through its no-argument constructor on every
					// call. The return of process is ignored, so only in-place changes to the list
					// take effect.
					FeedProcessor channelPatcher = extractor.newInstance();
					channelPatcher.process(arrayList);
				}
				catch (Exception e)
				{
					final String errorTopic = AnalyticsLogger.describeException(e);
					final String errorMessage = "undefined class (" + extractor.getName() + ") for " + url;
					AnalyticsLogger.logError("AzbHX3p67gnU58gHwPKMjkFa", "Sync", errorTopic, errorMessage);

					Log.e("i3.d", "error:" + errorMessage + ":" + "AzbHX3p67gnU58gHwPKMjkFa");
					Log.e("i3.d", "error:" + AppConstants.stackTraceString(e));
				}
		    }
		    // Any edits a failing processor made before throwing remain in the returned list.
		    result.value = arrayList;
		}
		catch(Exception ex)
	    {
			// A parse failure after at least one entry still counts as success: the list is
			// returned and the result stays as first constructed.
			final List children = (null != xmlHandler && null != xmlHandler.delegate) ? xmlHandler.delegate.outlines : null;
			if(null != children && children.size() > 0)
				result.value = children; // keep whatever was parsed before the failure
			else
			{
				final String errorTopic = AnalyticsLogger.describeException(ex);
				final String errorMessage = errorTopic + ":" + url;
				AnalyticsLogger.logError("chaGhgDS43mycXaTCzcRWKnZ", "WebResource", errorTopic, errorMessage);
				Log.e("i3.d", "error:" + errorMessage + ":" + "chaGhgDS43mycXaTCzcRWKnZ");
				Log.e("i3.d", "error:" + AppConstants.stackTraceString(ex));
				// Only when nothing was parsed does the caller get an empty list, a localized
				// message and enabled set to false.
				result.value = new ArrayList<ChannelObj>(0);
				result.message = AppHelper.AppContextHolder.appResources.getString(R.string.message_error_xmlParsingFailed);
				result.enabled = false;
			}
	    }
		return result;
	}
	
	/**
	 * Contract for feed-specific patchers. parseFeed ignores the returned list, so implementations
	 * must edit the passed list in place. They also need a no-argument constructor that can be
	 * invoked reflectively.
	 */
	public static interface FeedProcessor
	{
		/** @param offeredCollection - a collection of ChannelObj */
		List process(ArrayList offeredCollection);
	}
}
