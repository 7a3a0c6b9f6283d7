/*
 * Orders channel items by channelType ascending, then by itemTitle in natural String order. For
 * example, type 1 "B" sorts before type 2 "A".
 */
package app.sync;

import java.util.Comparator;

import app.channel3.ChannelObj;

public final class FeedItemComparator implements Comparator<ChannelObj> {

    @Override
    public int compare(ChannelObj o1, ChannelObj o2) {
        if (o1.channelType != o2.channelType) {
            return (o1.channelType - o2.channelType);
        } else {
            return o1.itemTitle.compareTo(o2.itemTitle);
        }
    }

}
