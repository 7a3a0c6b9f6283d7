/*
 * Contract for a screen that hosts a channel list view, exposing its scroll position, a key, the
 * list view and a reload action.
 */
package app.channel;

import android.widget.ListView;

public interface ChannelListHost {
    int getScrollPosition();

    String getKey();

    ListView getListView();

    void reload();
}
