package app.channel;

/**
 * Adds no methods to PositionListener; only the type differs.
 */
public interface ContentCallback extends PositionListener {
}
