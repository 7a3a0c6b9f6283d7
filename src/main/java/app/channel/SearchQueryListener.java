package app.channel;

import android.text.TextUtils;

import androidx.appcompat.widget.SearchView;

import app.analytics.AnalyticsLogger;

public final class SearchQueryListener implements SearchView.m_2
{

    public final PublisherFragment fragment;

    public SearchQueryListener(PublisherFragment tvfragment)
    {
        super();
        fragment = tvfragment;
    }

    /**
     * Filters the channel adapter on each call and logs only non-empty queries. Returning true
     * marks the call handled.
     */
    public boolean l(String query)
    {
        fragment.channelAdapter.getFilter().filter(query);
        if (!TextUtils.isEmpty(query))
        {
            AnalyticsLogger.logDebug("RCRBKLGBFUX4WcvjXMvht83F", "Search", "onQueryTextChange", query);
        }
        return true;
    }

    /**
     * Same filtering as l, without logging.
     */
    public void v(String query)
    {
        fragment.channelAdapter.getFilter().filter(query);
    }

}
