/*
 * Adds no members of its own; it is a ChannelListHost under another type name.
 */
package app.channel;

public interface SelectionCallback extends ChannelListHost {
}
