/*
 * Holds a single attribute resource id in a one-element array.
 */
package app.res;

public final class AttrIds {
    public static final int[] attrIds = {
        2130969686
    };
}
