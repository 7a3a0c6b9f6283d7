/*
 * Adds no members of its own; it is a PositionListener under another type name.
 */
package app.channel;

public interface ItemSelectionCallback extends PositionListener {
}
