/*
 * Returning true from onClose tells SearchView the close was handled, so it skips its own
 * clear-and-collapse step.
 */
package app.channel;

import androidx.appcompat.widget.SearchView;

public final class SearchCloseListener implements SearchView.OnCloseListener
{

    public SearchCloseListener()
    {
    }

    @Override
    public boolean onClose()
    {
        return true;
    }
}
