package app.flow;

/**
 * A screen part that redraws itself after the settings change. MainActivity2 keeps these in
 * refreshListeners and calls refresh() on each; ChannelListFragment2, ChannelItemListFragment3 and
 * ChannelItemDetailsFragment add themselves.
 */
public interface RefreshListener {
    void refresh();
}
