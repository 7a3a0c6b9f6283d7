package app.channel;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.AnalyticsLogger;
import app.channel3.ItemViewHolder;
import app.channel3.PresetChannel;

import java.util.HashMap;
import java.util.Map;

public final class PresetChannelClickListener implements AdapterView.OnItemClickListener {
    public final RecommendedFragment listView;
    public final AppCompatActivity activity;

    public PresetChannelClickListener(RecommendedFragment fragment, AppCompatActivity hostActivity) {
        listView = fragment;
        activity = hostActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecommendedFragment owner = listView;

        // Walks the list's currently attached child views from last to first, so only rows on
        // screen are deselected.
        for (int i = owner.presetChannelList.getChildCount(); 0 < i; --i) {
            View entryView = owner.presetChannelList.getChildAt(i - 1);
            Object[] cached = (Object[]) entryView.getTag();
            ItemViewHolder holder = (ItemViewHolder) cached[0];
            View title = holder.title;

            if (true == title.isSelected()) {
                title.setSelected(false);
            }
        }

        Object[] items = (Object[]) view.getTag();
        PresetChannel presetChannel = (PresetChannel) items[1];
        String label = presetChannel.copyright;

        // open channel search result dialog
        if (true == label.startsWith("about:blank")) {
            String breadcrumb = presetChannel.breadcrumb;
            Map<String, String> searchTerms = new HashMap<>(3);

            do {
                final int n = 1;
                // Takes the text after the first '?' and splits it on '&'; with no '?', indexOf
                // gives -1 and the whole string is parsed. Example:
                // about:blank?id=7&minor=name&type=3 yields the pairs id=7, minor=name and type=3.
                String[] attributes = label.substring(label.indexOf("?") + n).split("&");
                int length = attributes.length;

                for (int i = 0; i < length; ++i) {
                    String[] attribute = attributes[i].split("=");
                    String key;

                    // The id attribute carries nothing needed for the dialog and is skipped.
                    if (true == "id".equals(attribute[0])) {
                        continue;
                    }

                    // minor=name stores the breadcrumb under t5010_c0070, and any other minor
                    // value stores it under t5010_c0080. A pair without '=' has no element 1, and
                    // reading it throws ArrayIndexOutOfBoundsException.
                    if (true == "minor".equals(attribute[0])) {
                        key = "t5010_c0070";

                        if (true != "name".equals(attribute[n])) {
                            key = "t5010_c0080";
                        }

                        // Every "N/A » " occurrence is removed, so "N/A » Sports" becomes
                        // "Sports".
                        searchTerms.put(key, breadcrumb.replaceAll("N/A » ", ""));
                        continue;
                    }

                    if (true == "type".equals(attribute[0])) {
                        searchTerms.put("t5010_c0030", attribute[n]);
                        continue;
                    }

                    // Any other attribute name is logged and aborts the click with
                    // UnsupportedOperationException, so no dialog opens.
                    String message = "unknwown label string (" + attribute[0] + ')';
                    AnalyticsLogger.logError("Q4hr6QyPkCUkAW8aYpnXg35z", "UnsupportedOperation", "PresetChannelObj", message);
                    throw new UnsupportedOperationException(message + " at Q4hr6QyPkCUkAW8aYpnXg35z");
                }
            } while (false);

            // Terms that were never found pass as null, for example the breadcrumb slot that minor
            // did not fill.
            ChannelSearchDialogFragment searchDialog = new ChannelSearchDialogFragment(
                    presetChannel.author,
                    new String[] { presetChannel.siteUrl },
                    searchTerms.get("t5010_c0030"),
                    searchTerms.get("t5010_c0070"),
                    searchTerms.get("t5010_c0080")
            );
            searchDialog.show(activity.getSupportFragmentManager(), ChannelSearchDialogFragment.class.getSimpleName());
        }
    }
}
