package app.channel;

/**
 * Marks the fragment that owns the country/language spinner FragmentSpinnerListener reports to;
 * the only implementer is PresetChannelFragment, which the listener casts to.
 */
public interface SpinnerOwner {
}
