/*
 * Subinterface of the channel list host contract that adds no members.
 */
package app.channel;

public interface ExtendedChannelListHost extends ChannelListHost {
}
