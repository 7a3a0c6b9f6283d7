package pool;

import java.util.List;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelObj;
import app.pool.ObjectPool;
import app.util.AppConstants;

public final class LabelChannelPool {
    public static final ObjectPool<ChannelObj> pool = new ObjectPool<>(ChannelObj.class);

    public static synchronized ChannelObj acquire(String p_callerID) {
        // The nested lock on the public pool field keeps out code that synchronizes on it
        // directly.
        synchronized (pool) {
            return pool.acquire(p_callerID);
        }
    }

    /**
     * Returns all objects in {@code p_labelChannelList} to the pool.
     *
     * @param p_labelChannelList your obj list
     * @param p_callerID caller id
     * @throws IllegalStateException if the list could not be fully released
     */
    public static synchronized void releaseList(List<ChannelObj> p_labelChannelList, String p_callerID) {
        synchronized (pool) {
            // Zero means every list element was taken back; any other value is treated as failure.
            if (pool.recycleAll(p_callerID, p_labelChannelList) != 0) {
                String v_msg = "failed to free p_labelChannelList:"
                            + AppConstants.describeList(p_labelChannelList);
                // Logged first, so the error is recorded even if the exception is caught; the
                // message carries the same tag for matching.
                AnalyticsLogger.logError("fWKj9kuA29jY3WhXpJGb28rZ",
                                        "IllegalState", "LabelChannelObj", v_msg);
                throw new IllegalStateException(v_msg + " at fWKj9kuA29jY3WhXpJGb28rZ");
            }
        }
    }

    /**
     * Returns {@code p_labelChannelObj} to the pool.
     *
     * @param p_labelChannelObj your object
     * @param p_callerID caller id
     * @throws IllegalStateException if the object could not be released
     */
    public static synchronized void release(ChannelObj p_labelChannelObj, String p_callerID) {
        synchronized (pool) {
            // The pool reported the object as not released.
            if (!pool.recycle(p_labelChannelObj, p_callerID)) {
                String v_msg = "failed to free p_labelChannelObj:"
                            + AppConstants.describeItem(p_labelChannelObj);
                AnalyticsLogger.logError("VnB6XF3ycda4x2rg523LjaWN",
                                        "IllegalState", "LabelChannelObj", v_msg);
                throw new IllegalStateException(v_msg + " at VnB6XF3ycda4x2rg523LjaWN");
            }
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
