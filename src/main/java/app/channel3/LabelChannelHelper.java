/*
 * Keeps the channel list's selection in static state: the bound channels and their type, a cursor
 * of associated channels, and search and position values. On first use the static block restores a
 * saved selection, or it binds the all-channels object as type 3 and saves it. setBoundedChannels
 * records a binding, getBoundedChannel reads it back, loadLabelCursor swaps the associated-channel
 * cursor, and computeChannelLabel derives an item's display text from them.
 */
package app.channel3;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.analytics.AnalyticsLogger;
import app.channel2.LabelStore;
import app.db.tables.RowMapper;
import app.pool.CursorRow;
import app.pool.ObservableHolder;
import app.prefs.PreferenceStore;
import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;
import pool.LabelPool;

import java.util.Map;
import java.util.regex.Pattern;

public final class LabelChannelHelper {

    public static final String CURSOR_HOLDER_KEY = LabelChannelHelper.class.getName() + ".cursorHolder";

    public static final CursorRetirer retirer = new CursorRetirer();

    public static int listSorting = -1;
    public static int listType = -1;

    public static ChannelObj primaryChannel = null;
    public static ChannelObj secondaryChannel = null;

    /**
     * Holds the associated-channel cursor. Its source may be null, since loadLabelCursor installs
     * an empty holder for starred or non-type-1 channels.
     */
    public static CursorRow<Cursor> cursorHolder = null;

    public static Long currentLabelId = -1L;
    public static String currentLabelName = "";

    /**
     * Holds 1, 2 or 3 once a binding is made; any other value makes getBoundedChannel throw.
     */
    public static int boundedType = -1;

    /**
     * Selection state the lists keep between loads: drawer group and child positions (-1 for
     * none), the selected item's id and the current search text.
     */
    public static int selectedGroupPosition = -1;
    public static int selectedChildPosition = -1;
    public static Long selectedItemId = -1L;
    public static String searchKeyword = "";

    /**
     * Types 2 and 3 both return the secondary channel and type 1 returns the primary. Any other
     * value, including the initial -1, is logged and thrown.
     */
    public static ChannelObj getBoundedChannel() {
        if ((3 == boundedType) || (2 == boundedType)) {
            return secondaryChannel;
        }
        if (1 == boundedType) {
            return primaryChannel;
        }
        String errMsg = "unknown bounded type (" + boundedType + ")";
        AnalyticsLogger.logError("xmWHP4ftUVTQayLtCc2AT7xG", "UnsupportedOperation", "LabelChannelObjHelper", errMsg);
        throw new UnsupportedOperationException(errMsg + " at xmWHP4ftUVTQayLtCc2AT7xG");
    }

    public static Long getCurrentLabelId() {
        return currentLabelId;
    }

    /**
     * Only a non-null type-1 channel other than the starred label gets a query; every other case
     * stores a holder with a null cursor. The old cursor is closed through replaceCursorHolder.
     */
    public static void loadLabelCursor(ChannelObj primary) {
        CursorRow<Cursor> holder;
        if ((null != primary) && (1 == primary.channelType)) {
            Long primaryKey = primary.id;
            holder = (true == StarredLabel.getStarredLabelId().equals(primaryKey)) ? new CursorRow<Cursor>(null) : ChannelListHelper.queryAssociatedChannels(primary);
        } else {
            holder = new CursorRow<Cursor>(null);
        }
        replaceCursorHolder(holder);
    }

    /**
     * Returns the display name of the first label whose type is "CP", among the ids keyed in
     * extras entry 256, or "" when there is none. Each loaded label goes back to LabelPool.
     */
    public static String getPrimaryLabelName(ChannelObj channel) {
        Map<Long, Object> map = (Map<Long, Object>) channel.loadExtras(null).get(256);
        if (null != map) {
            for (Long key : map.keySet()) {
                LabelRecord label = LabelStore.findLabelById(key);
                if (true == "CP".equals(label.type)) {
                    String str = label.displayName;
                    LabelPool.release(label, "TJbh5NMXvnUXvyeRA8vrWgAx");
                    return str;
                }
                LabelPool.release(label, "QsjXYWYTbWZFRFyHuzTFh5D5");
            }
        }
        return "";
    }

    /**
     * Works from the bounded channel. listSorting1 matters only for type 1: 0 strips the bound
     * name from the item label, and 1 looks up the associated channel that holds the item's
     * channel id. Type 256 strips the same way unless it has one channel id, type 32 yields "",
     * type 16 keeps the item label, and other types throw.
     */
    public static String computeChannelLabel(Context context, int listSorting1, BaseItem channelItem) {
        String res = "";
        ChannelObj primary = getBoundedChannel();
        int type = primary.channelType;
        if (1 == type) {
            if (true == ChannelObj.getStarredChannel(context).id.equals(primary.id)) {
                res = channelItem.label;
            } else if (0 == listSorting1) {
                // An item label equal to the bound name, ignoring case, gives "".
                if (primary.labelName.equalsIgnoreCase(channelItem.label)) {
                    return res;
                }
                // Quoting makes the names match literally. For example, name News and category
                // World give (\QNews\E|\QWorld\E), which turns "World > Sports" into "Sports".
                String labelName = Pattern.quote(primary.labelName);
                String category = primary.category;
                if (true != TextUtils.isEmpty(category)) {
                    labelName = "(" + labelName + "|" + Pattern.quote(category) + ")";
                }
                String labelPrefix = channelItem.label;
                return stripLabelPrefix(labelName, labelPrefix);
            } else if (1 == listSorting1) {
                // Sorting 1 requires a ChannelItem; other BaseItem types fail the cast.
                Long itemChannelId = ((ChannelItem) channelItem).channelId;
                CursorRow<Cursor> holder = cursorHolder;
                Cursor cursor = holder.source;
                if (null != cursor) {
                    // Holding the cursor's lock keeps replaceCursorHolder and CursorRetirer, which
                    // close cursors under it, from closing it mid-walk. A closed cursor yields "".
                    synchronized (cursor) {
                        if (true != cursor.isClosed()) {
                            RowMapper mapper = (RowMapper) holder.getObject(CursorRow.KEY_4);
                            ChannelObj channel = new ChannelObj();
                            synchronized (cursor) {
                                // walk the associated channels from the last row back to the first
                                for (int i = cursor.getCount(); i > 0 && cursor.moveToPosition(--i); ) {
                                    mapper.readRow(cursor, channel);
                                    Long[] channelArray = channel.channelIds;
                                    // A row with no ids sets the item label as a fallback, but the
                                    // walk goes on, so any later id match still wins.
                                    if (0 != channelArray.length) {
                                        for (Long id : channelArray) {
                                            if (true == id.equals(itemChannelId)) {
                                                res = channel.labelName;
                                                return res;
                                            }
                                        }
                                    } else {
                                        res = channelItem.label;
                                    }
                                }
                            }
                        }
                    }
                    return res;
                } else {
                    String errMsg = "unexpected cursor (null)";
                    AnalyticsLogger.logError("fVMKukVu4KkyLyqAtmcHUnSZ", "IllegalState", "associatedLabelChannelCursor", errMsg);
                    throw new IllegalStateException(errMsg + " at fVMKukVu4KkyLyqAtmcHUnSZ");
                }
            } else {
                String errMsg = "unknown channelListSorting (" + listSorting1 + ")";
                AnalyticsLogger.logError("5jZdVHunJcv6ECagMgnkDZNb", "UnsupportedOperation", "LabelChannelObj", errMsg);
                throw new UnsupportedOperationException(errMsg + " at 5jZdVHunJcv6ECagMgnkDZNb");
            }
        } else if (256 == type) {
            // A type-256 channel with exactly one channel id yields "".
            if (1 == primary.channelIds.length) {
                return res;
            }
            if (primary.labelName.equalsIgnoreCase(channelItem.label)) {
                return res;
            }
            String labelName = Pattern.quote(primary.labelName);
            String category = primary.category;
            if (true != TextUtils.isEmpty(category)) {
                labelName = "(" + labelName + "|" + Pattern.quote(category) + ")";
            }
            String labelPrefix = channelItem.label;
            return stripLabelPrefix(labelName, labelPrefix);
        } else if (32 == type) {
            return res;
        } else if (16 != type) {
            String errMsg = "unknown channel type (" + type + ")";
            AnalyticsLogger.logError("h9eBPhKaXeD4ZVM4KUbd5Vh4", "UnsupportedOperation", "LabelChannelObj", errMsg);
            throw new UnsupportedOperationException(errMsg + " at h9eBPhKaXeD4ZVM4KUbd5Vh4");
        }
        return channelItem.label;
    }

    /**
     * Type 3 stores only the secondary and clears the primary; types 1 and 2 store both. For type
     * 1 under channel list sorting 1, the primary's parentChannel becomes the secondary, so
     * primary must not be null then. save true persists the selection; the static block passes
     * false when restoring.
     */
    public static void setBoundedChannels(int boundedType1, ChannelObj secondary, ChannelObj primary, boolean save) {
        boundedType = boundedType1;
        if (3 == boundedType1) {
            secondaryChannel = secondary;
            primaryChannel = null;
            if (true != save) {
                return;
            }
            ChannelListHelper.saveSelectionState(boundedType1, secondary, null);
        } else if ((2 == boundedType1) || (1 == boundedType1)) {
            secondaryChannel = secondary;
            primaryChannel = primary;
            if (1 == boundedType1) {
                int pageSize = PreferenceStore.NumericSettings.getChannelListSorting();
                if (1 == pageSize) {
                    primaryChannel.parentChannel = secondaryChannel;
                }
            }
            if (true != save) {
                return;
            }
            ChannelListHelper.saveSelectionState(boundedType, secondaryChannel, primaryChannel);
        } else {
            String errMsg = "unknown bounded type (" + boundedType1 + ")";
            AnalyticsLogger.logError("zdnSFpFB5RBHCHWkBLxmFQby", "UnsupportedOperation", "LabelChannelObjHelper", errMsg);
            throw new UnsupportedOperationException(errMsg + " at zdnSFpFB5RBHCHWkBLxmFQby");
        }
    }

    // removes a leading "<prefix> > " style separator from the source text
    public static String stripLabelPrefix(String prefix, String source) {
        // prefix is regex text, so callers quote it. The separator needs spaces, one or more dash
        // or angle marks, then spaces, so "News >> Tech" becomes "Tech" but "News>Tech" stays
        // unchanged.
        return source.replaceAll("^" + prefix + "[ ]+[–»》>＞-]+[ ]+", "");
    }

    /**
     * Closes the current holder's cursor under its lock before storing the new holder, so passing
     * the current holder back would close its own cursor.
     */
    public static void replaceCursorHolder(CursorRow<Cursor> holder) {
        if (null != cursorHolder) {
            Cursor cursor = cursorHolder.source;
            if (null != cursor) {
                synchronized (cursor) {
                    cursor.close();
                    AnalyticsLogger.logDebug("99344a8FHT96wK8JbwV5KTUv", "ChannelList", "setBoundedLabelChannelObjAssociatedCursorHolder", "cursor closed");
                }
            }
        }
        cursorHolder = holder;
    }

    /**
     * On reset, closes the current value's open cursor unless the pending value has the same KEY_1
     * string, in which case the cursor stays open.
     */
    public static final class CursorRetirer extends ObservableHolder<CursorRow<Cursor>> {

        @Override
        public void onReset() {
            if (null != value) {
                if (null != pendingValue) {
                    String valueId = value.getString(CursorRow.KEY_1);
                    if (true == valueId.equals(pendingValue.getString(CursorRow.KEY_1))) {
                        return;
                    }
                }
                Cursor retiringCursor = value.source;
                if ((null != retiringCursor) && (true != retiringCursor.isClosed())) {
                    synchronized (retiringCursor) {
                        retiringCursor.close();
                        AnalyticsLogger.logDebug("m6KTLvAvhKgd7Y8baH5gqwy9", "ChannelList", "onPostUpdate", "retiringCursor closed");
                    }
                }
            }
        }
    }

    static {
        // Runs on the class's first use, so touching any field reads the saved selection and may
        // query the associated cursor.
        Result result = ChannelListHelper.loadSelectionState(AppHelper.AppContextHolder.appContext);
        if (true == result.enabled) {
            // Saved layout is [0] bounded type, [1] secondary, and [2] primary for types 1 and 2.
            // save is false since these values came from storage.
            Object[] array = (Object[]) result.value;
            int boundedType = (Integer) array[0];
            if (3 == boundedType) {
                setBoundedChannels((Integer) array[0], (ChannelObj) array[1], null, false);
            } else if ((2 == boundedType) || (1 == boundedType)) {
                setBoundedChannels((Integer) array[0], (ChannelObj) array[1], (ChannelObj) array[2], false);
            } else {
                String errMsg = "unknown bounded type (" + boundedType + ")";
                AnalyticsLogger.logError("X4wCKfPNP4FgnuGsEsx3JQ4Y", "UnsupportedOperation", "channelListFragment", errMsg);
                throw new UnsupportedOperationException(errMsg + " at X4wCKfPNP4FgnuGsEsx3JQ4Y");
            }
            // A cursor is queried only if the bounded channel itself is a non-starred type 1.
            loadLabelCursor(getBoundedChannel());
        } else {
            // With no saved selection, binds the all-channels object as type 3 and persists it.
            ChannelObj channel = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
            setBoundedChannels(3, channel, null, true);
        }
    }

    public static final String logTag = "LabelChannelObjHelper";
}
