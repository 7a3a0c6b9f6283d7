/*
 * Static access to one shared pool of LabelRecord objects. acquire hands out a record for a caller
 * ID. release and releaseList give records back. When the pool reports a failed release, they log
 * an analytics error and throw IllegalStateException carrying the same identifier as the log
 * entry.
 */
package pool;

import java.util.List;

import app.analytics.AnalyticsLogger;
import app.channel3.LabelRecord;
import app.pool.ObjectPool;
import app.util.AppConstants;

public final class LabelPool {
    public static final ObjectPool<LabelRecord> pool = new ObjectPool<>(LabelRecord.class);

    public static synchronized LabelRecord acquire(String p_callerID) {
        // The inner lock on pool also excludes code that synchronizes on the public pool field
        // directly, not through this class.
        synchronized (pool) {
            return pool.acquire(p_callerID);
        }
    }

    public static synchronized void releaseList(List<LabelRecord> p_labelList, String p_callerID) {
        synchronized (pool) {
            // recycleAll is expected to return zero. Any other count is treated as a failed
            // release and throws.
            if (pool.recycleAll(p_callerID, p_labelList) != 0) {
                String v_msg = "failed to free p_labelList:" + AppConstants.describeList(p_labelList);
                AnalyticsLogger.logError("cpnQhDSLAY2Z4m3kHprHDUba",
                                        "IllegalState", "LabelObj", v_msg);
                throw new IllegalStateException(v_msg + " at cpnQhDSLAY2Z4m3kHprHDUba");
            }
        }
    }

    /**
     * Returns {@code p_labelObj} to the pool.
     *
     * @param p_labelObj your object
     * @param p_callerID caller id
     * @throws IllegalStateException if the object could not be released
     */
    public static synchronized void release(LabelRecord p_labelObj, String p_callerID) {
        synchronized (pool) {
            if (!pool.recycle(p_labelObj, p_callerID)) {
                String v_msg = "failed to free p_labelObj:" + AppConstants.describeItem(p_labelObj);
                AnalyticsLogger.logError("NnTarDpBKsQSLBKF88unNXP9",
                                        "IllegalState", "LabelObj", v_msg);
                throw new IllegalStateException(v_msg + " at NnTarDpBKsQSLBKF88unNXP9");
            }
        }
    }
}
