package app.channel;

/**
 * Marks the fragment whose channel list follows the country spinner LabelSpinnerListener reports
 * to; the only implementer is RecommendedFragment, which the listener casts to.
 */
public interface ContentUpdateListener {
}
