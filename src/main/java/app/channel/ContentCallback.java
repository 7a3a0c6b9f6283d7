package app.channel;

/**
 * Adds no methods to BaseContentCallback; only the type differs.
 */
public interface ContentCallback extends BaseContentCallback {
}
