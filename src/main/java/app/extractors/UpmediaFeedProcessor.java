package app.extractors;

import java.util.ArrayList;
import java.util.List;

import app.analytics.FeedParser;

/**
 * Fix-up FeedParser runs on the upmedia.mg feeds it lists. Nothing says what those feeds need
 * fixed, so the parsed channels are left as they are, as FeedParser does for every feed it does
 * not list.
 */
public final class UpmediaFeedProcessor implements FeedParser.FeedProcessor
{
	@Override
	public List process(ArrayList offeredCollection)
	{
		return offeredCollection;
	}
}
