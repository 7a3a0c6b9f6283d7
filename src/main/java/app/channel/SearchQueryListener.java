/*
 * Filters the publisher fragment's channel adapter when search text changes or is submitted. Only
 * non-empty changes are also logged to analytics with the query.
 */
package app.channel;

import android.text.TextUtils;

import androidx.appcompat.widget.SearchView;

import app.analytics.AnalyticsLogger;

public final class SearchQueryListener implements SearchView.OnQueryTextListener
{

    public final PublisherFragment fragment;

    public SearchQueryListener(PublisherFragment tvfragment)
    {
        super();
        fragment = tvfragment;
    }

    @Override
    public boolean onQueryTextChange(String query)
    {
        fragment.channelAdapter.getFilter().filter(query);
        if (!TextUtils.isEmpty(query))
        {
            AnalyticsLogger.logDebug("RCRBKLGBFUX4WcvjXMvht83F", "Search", "onQueryTextChange", query);
        }
        // Returning true marks the event as handled, so SearchView takes no default action.
        return true;
    }

    /**
     * Same filtering as onQueryTextChange, without logging.
     */
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        fragment.channelAdapter.getFilter().filter(query);
        return true;
    }

}
