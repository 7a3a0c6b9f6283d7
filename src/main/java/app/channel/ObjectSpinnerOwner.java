package app.channel;

/**
 * Marks the fragment that owns the language spinner ObjectSpinnerListener reports to; the only
 * implementer is PublisherFragment, which the listener casts to.
 */
public interface ObjectSpinnerOwner {
}
