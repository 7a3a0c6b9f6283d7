/*
 * Process-wide static state for the channel item list: the holders for the current channel item,
 * archive item and cursor, the active adapter and its type, saved positions, and bundle keys
 * derived from the class name. createItemCursor reads cursorAdapterType to decide which holder's
 * value to return and which key to tag it with.
 */
package app.channel3;

import app.analytics.AnalyticsLogger;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemAdapter;

import java.util.TreeSet;

public final class ChannelHolders {

    public static final String archiveItemKey;
    public static final String channelItemKey;
    public static final String cursorAdapterKey;
    public static final String cursorHolderKey;
    public static final String emptyItemKey;
    public static final String lastVisitedPositionKey;
    public static volatile int archivePosition;

    public static final ChannelItemHolder channelHolder;
    public static final ChannelCursorHolder cursorHolder;
    public static volatile ChannelItemAdapter<?> cursorAdapter;
    public static final TreeSet pendingCursors;

    static {
        // Every key is prefixed with the fully qualified class name, so each one ends in its own
        // suffix after that shared prefix.
        String basename = ChannelHolders.class.getName();
        archiveItemKey = basename + ".archiveItemObjHolder";
        channelItemKey = basename + ".channelItemObjHolder";
        cursorAdapterKey = basename + ".cursorAdapterType";
        cursorHolderKey = basename + ".cursorHolder";
        emptyItemKey = basename + ".emptyItemObjHolder";
        lastVisitedPositionKey = basename + ".lastVisitedPosition";

        // archiveHolder, cursorAdapterType, channelPosition and cursorPosition are declared after
        // this block without initializers, so these assignments stand. Adding an initializer there
        // would overwrite them, because static initializers run in textual order.
        archiveHolder = new ArchiveItemHolder();
        channelHolder = new ChannelItemHolder();
        cursorHolder = new ChannelCursorHolder();
        cursorAdapter = null;
        pendingCursors = new TreeSet();

        archivePosition = -1;

        cursorAdapterType = -1; // unknown
        channelPosition = -1;
        cursorPosition = -1;
    }

    public static final ArchiveItemHolder archiveHolder;
    /** 1 = archive items, 2 = channel items, -1 = unknown */
    public static volatile int cursorAdapterType;
    public static volatile int channelPosition;

    public static volatile int cursorPosition;

    /**
     * Type 2 yields the channel holder's value with channelItemKey, and type 1 yields the archive
     * holder's value with archiveItemKey.
     */
    public static Result<BaseItem> createItemCursor() {
        Result<BaseItem> bundle = new Result<BaseItem>(true);

        String emptyMessage;
        switch (cursorAdapterType) {
        case 2:
            bundle.value = channelHolder.getValue();
            bundle.message = channelItemKey;
            break;

        case 1:
            bundle.value = archiveHolder.getValue();
            bundle.message = archiveItemKey;
            break;

        // Any other type, such as the initial -1, is accepted only while no adapter is set, giving
        // a null value with emptyItemKey. Otherwise the method logs and throws.
        default:
            if (null != cursorAdapter) {
                emptyMessage = "unknown cursor adapter type ("
                        + cursorAdapterType + ")";
                AnalyticsLogger.logError(
                        "8SyXn4NRbTQj4cMB6RNHBBJN",
                        "UnsupportedOperation", "itemCursor", emptyMessage);
                throw new UnsupportedOperationException(emptyMessage
                        + " at 8SyXn4NRbTQj4cMB6RNHBBJN");
            } else {
                bundle.value = null;
                bundle.message = emptyItemKey;
            }
            break;
        }
        return bundle;
    }
}
