/*
 * Holds the two ids, -1 and 0, that configureLabel treats specially.
 */
package app.channel3;

public final class SpecialIds {
    public static final Long UNSET_ID = -1L;

    public static final Long ZERO_ID = 0L;
}
