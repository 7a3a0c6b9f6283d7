package app.channel;

/**
 * Marks the fragment whose channel tree follows the major (category/publisher) spinner that
 * SpinnerItemSelectListener reports to; the only implementer is PresetChannelFragment, which
 * SubscriptionHelper and the listener cast to.
 */
public interface ChannelFilterOwner {
}
