/*
 * One no-argument callback; RecommendedFragment implements it to redraw its list.
 */
package app.channel;

public interface Refreshable {
    void refresh();
}
