/*
 * Adds nothing to PositionListener's single onPositionChanged callback.
 */
package app.channel;

public interface PositionCallback extends PositionListener {
}
