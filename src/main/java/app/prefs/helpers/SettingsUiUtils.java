/*
 * Two preference-screen helpers. One fills a ListPreference's labels and stored values from an
 * ordered map. The other moves a toolbar into the first child of an activity's content frame so
 * that it sits above the preference list.
 */
package app.prefs.helpers;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.PreferenceActivity2;

import java.util.LinkedHashMap;

public final class SettingsUiUtils {
    public static void setEntriesAndValues(ListPreference preference, LinkedHashMap map) {
        // Keys become the visible entries and values the stored values; LinkedHashMap order keeps
        // index i of both arrays paired, e.g. {Small→s, Large→l} gives [Small, Large] and [s, l].
        CharSequence[] entries = new CharSequence[map.keySet().size()];
        map.keySet().toArray(entries);

        preference.setEntries(entries);
        CharSequence[] entryValues = new CharSequence[map.values().size()];
        map.values().toArray(entryValues);

        preference.setEntryValues(entryValues);
    }

    public static LinearLayout attachToolbarToContent(PreferenceActivity2 activity, Toolbar toolbar) {
        ViewGroup contentContainer = (ViewGroup) activity.findViewById(android.R.id.content);
        // Removed from the content frame first because a view that still has a parent cannot be
        // added to another one.
        contentContainer.removeView(toolbar);

        // The first child is cast to LinearLayout; a different view type there would throw
        // ClassCastException.
        LinearLayout contentView = (LinearLayout) contentContainer.getChildAt(0);

        // Skipped when the layout already contains a toolbar view, so repeated calls don't insert
        // it twice; index 0 places it above the other children.
        if (null != contentView && null == contentView.findViewById(R.id.toolbar)) {
            ViewGroup rootView = (ViewGroup) toolbar.getRootView();
            if (null != rootView) {
                rootView.removeView(toolbar);
            }
            contentView.addView(toolbar, 0);
        }

        // Null when the content frame has no child.
        return contentView;
    }
}
