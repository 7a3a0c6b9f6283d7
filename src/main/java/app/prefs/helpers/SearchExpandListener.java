/*
 * Reloads items when the search action view collapses, but only if search text is recorded in
 * LabelChannelHelper.currentLabelName; an empty or null name skips the reload. Both callbacks
 * return true, so the item is allowed to expand and collapse.
 */
package app.prefs.helpers;

import android.text.TextUtils;
import android.view.MenuItem;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

import app.channel3.LabelChannelHelper;

public final class SearchExpandListener implements MenuItem.OnActionExpandListener {
    private final MainActivity2 activity;

    public SearchExpandListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        String words = LabelChannelHelper.currentLabelName;
        boolean emptyStatus = TextUtils.isEmpty(words);
        if (!emptyStatus) {
            this.activity.startLoadingItems();
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }
}
