/*
 * When the search view closes, this restarts item loading in MainActivity2. Returning false lets
 * SearchView carry out its own default close handling as well.
 */
package app.prefs.helpers;

import androidx.appcompat.widget.SearchView;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

public final class SearchCloseListener implements SearchView.OnCloseListener {
    private final MainActivity2 activity;

    public SearchCloseListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        this.activity.startLoadingItems();
        return false;
    }
}
