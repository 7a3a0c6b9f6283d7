package pool;

import java.util.List;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelItem;
import app.pool.ObjectPool;
import app.util.AppConstants;

public final class ChannelItemPool {
    public static final ObjectPool<ChannelItem> pool = new ObjectPool<>(ChannelItem.class);

    public static synchronized ChannelItem acquire(String p_callerID) {
        // Also holds the pool's own monitor, keeping out callers that lock the public field
        // directly.
        synchronized (pool) {
            return pool.acquire(p_callerID);
        }
    }

    /**
     * Returns all objects in {@code p_itemList} to the pool.
     *
     * @param p_itemList your obj list
     * @param p_callerID caller id
     * @throws IllegalStateException if the list could not be fully released
     */
    public static synchronized void releaseList(List<ChannelItem> p_itemList, String p_callerID) {
        synchronized (pool) {
            // Any nonzero result from recycleAll counts as a failed release of the list.
            if (pool.recycleAll(p_callerID, p_itemList) != 0) {
                String v_msg = "failed to free p_itemList:" + AppConstants.describeList(p_itemList);
                // Logged before the throw so the failure is recorded even if a caller catches the
                // exception; the same tag ends the message.
                AnalyticsLogger.logError("X3U6m7GqegSN5bARTfbkzF6H",
                                        "IllegalState", "ChannelItemObj", v_msg);
                throw new IllegalStateException(v_msg + " at X3U6m7GqegSN5bARTfbkzF6H");
            }
        }
    }

    /**
     * Returns {@code p_itemObj} to the pool.
     *
     * @param p_itemObj your object
     * @param p_callerID caller id
     * @throws IllegalStateException if the object could not be released
     */
    public static synchronized void release(ChannelItem p_itemObj, String p_callerID) {
        synchronized (pool) {
            // A false result means the pool did not take the object back.
            if (!pool.recycle(p_itemObj, p_callerID)) {
                String v_msg = "failed to free p_itemObj:" + AppConstants.describeItem(p_itemObj);
                AnalyticsLogger.logError("mkhQ5tL3ZZaWfUExL7QPYa85",
                                        "IllegalState", "ChannelItemObj", v_msg);
                throw new IllegalStateException(v_msg + " at mkhQ5tL3ZZaWfUExL7QPYa85");
            }
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
