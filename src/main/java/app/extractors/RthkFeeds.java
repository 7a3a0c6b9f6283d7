package app.extractors;

import java.util.ArrayList;
import java.util.List;

import app.analytics.FeedParser;

/**
 * Fix-ups FeedParser runs on the RTHK podcast feeds it lists.
 */
public final class RthkFeeds
{
	/**
	 * Nothing says what the RTHK feeds need fixed, so the parsed channels are left as they are,
	 * as FeedParser does for every feed it does not list.
	 */
	public static final class RthkFeedProcessor implements FeedParser.FeedProcessor
	{
		@Override
		public List process(ArrayList offeredCollection)
		{
			return offeredCollection;
		}
	}
}
