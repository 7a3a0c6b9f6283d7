/*
 * Holds one preset channel's descriptive fields and the helpers that parse and show it. parseQuery
 * turns the text after '?' into a map of publisher name, category list and title list, and rejects
 * keys it does not know. getDisplayName and displayTitle choose which stored text to show. reset
 * puts every field back to its initial value so one instance can be refilled.
 */
package app.channel3;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.analytics.AnalyticsLogger;

public final class PresetChannel {
    public Long     timestamp = -1L;
    public String   title = "";
    public String   displayName = ""; // 优先于原标题显示
    public String   category = "";
    public String   author = "";
    public String   siteName = "";
    public String   siteUrl = "";
    public String   breadcrumb = "";
    public String   description = "";
    public String   language = "";
    public String   copyright = "";
    public String   feedUrl = "";
    public String   summary = "";
    public int      itemCount = -1;
    public int      rank = -1;
    public int      flags = 0x00;

    /**
     * Works in three passes: split the query backwards at '&', reverse the pieces into input
     * order, then sort each key=value pair into the map. Repeated category or title keys gather
     * into one list each.
     */
    public static HashMap parseQuery(final String input) {
        final HashMap<String, Object> queries = new HashMap<>();

        // If there is no '?', indexOf gives -1 and +1 makes 0, so the whole input is parsed.
        final String metadataStrings = input.substring(input.indexOf("?") + 1);

        final ArrayList<String> metadataBuffer = new ArrayList<>();
        int i = metadataStrings.length();
        char ch_prev2 = 0;
        char ch_prev = 0;
        char ch = 0;
        final StringBuilder sb = new StringBuilder();
        // scan backwards; split at each '&' that has no white space on either side
        while (i-- > 0) {
            ch_prev2 = ch_prev;
            ch_prev = ch;
            ch = metadataStrings.charAt(i);
            // The '&' needs a non-space on both sides. The check runs one step late, with ch_prev2
            // holding the character after the '&' and ch the character before it. A trailing '&'
            // also splits, because ch_prev2 is still 0, and this adds an empty entry that later
            // reaches the unknown-key branch.
            if ((' ' != ch_prev2) && ('&' == ch_prev) && (' ' != ch)) {
                // sb now begins with the '&' inserted on the previous step; dropping it leaves
                // just the pair to its right.
                sb.deleteCharAt(0);
                metadataBuffer.add(sb.toString());
                sb.setLength(0);
            }
            sb.insert(0, ch);
        }
        // the first entry
        metadataBuffer.add(sb.toString());

        final int metadataBufferSize = metadataBuffer.size();
        final String[] metadataStack = new String[metadataBufferSize];
        i = metadataBufferSize;
        // The backward scan collected pairs last-first. For "title=A&category=B" the buffer is
        // ["category=B", "title=A"], and this loop writes stack[0]="title=A" and
        // stack[1]="category=B".
        while (i-- > 0) {
            metadataStack[metadataBufferSize - i - 1] = metadataBuffer.get(i);
        }

        final ArrayList<String> categories = new ArrayList<>();
        final ArrayList<String> channelNames = new ArrayList<>();

        final int length = metadataStack.length;
        for (i = 0; i < length; i++) {
            final String metadataStr = metadataStack[i];
            // The value used is kv[1], the text between the first and second '=', so anything
            // after a second '=' is dropped.
            final String[] kv = metadataStr.split("=");
            if (true == "id".equals(kv[0])) {
                continue;
            } else if (true == "publisherName".equals(kv[0])) {
                queries.put("t5010_c00C0", kv[1]);
            } else if (true == "category".equals(kv[0])) {
                // The list goes into the map on its first use, and later adds change that same
                // list object, so the map sees every category.
                if (0 == categories.size()) {
                    queries.put("t5010_c00E0", categories);
                } // else, going on
                categories.add(kv[1]);
            } else if (true == "title".equals(kv[0])) {
                if (0 == channelNames.size()) {
                    queries.put("t5010_c0110", channelNames);
                } // else, going on
                channelNames.add(kv[1]);
            } else {
                // An unknown key is logged and then thrown, so one bad pair stops the whole parse
                // and no map is returned.
                String msg = "unknwown metadata string (" + metadataStr + ")";
                AnalyticsLogger.logError("xSg8ThGVfXuhR2kqWTEeKkq6", "UnsupportedOperation", "PresetChannelObj", msg);
                throw new UnsupportedOperationException(msg + " at xSg8ThGVfXuhR2kqWTEeKkq6");
            }
        }

        return queries;
    }

    public final String getDisplayName() {
        // An empty or null displayName falls back to title.
        return (true == TextUtils.isEmpty(displayName))? title: displayName;
    }

    /**
     * Sets the same values as the field initializers, including -1 for itemCount and rank and -1L
     * for timestamp.
     */
    public final void reset() {
        author = "";
        siteUrl = "";
        description = "";
        itemCount = -1;
        title = "";
        displayName = "";
        summary = "";
        siteName = "";
        feedUrl = "";
        language = "";
        breadcrumb = "";
        copyright = "";
        category = "";
        rank = -1;
        timestamp = -1L;
        flags = 0x00;
    }

    public static String displayTitle(final PresetChannel presetChannel) {
        final String websiteTitles = "Blog City|Blogger|Bloglovin|MySinaBlog|痞客邦|Tumblr|Twitter|Typepad|WordPress|YouTube";
        String title = presetChannel.siteName;
        // contains tests for a substring, so siteName "Blog" or an empty siteName also matches and
        // the breadcrumb is used.
        if (true == websiteTitles.contains(title)) {
            title = presetChannel.breadcrumb;
            final int suffix = title.indexOf(" » ");
            // "Name » Posts" gives "Name". Requiring suffix > 0 leaves a breadcrumb that starts
            // with " » " unchanged.
            if (suffix > 0) {
                title = title.substring(0, suffix);
            } // else, going on
        } // else, going on

        return title;
    }
}
