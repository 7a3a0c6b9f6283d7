package app.channel;

import androidx.appcompat.widget.SearchView;

public final class SearchCloseListener implements SearchView.l_2
{

    public SearchCloseListener()
    {
    }

    /**
     * Always returns true, whatever the state.
     */
    public boolean a()
    {
        return true;
    }
}
