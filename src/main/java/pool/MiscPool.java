package pool;

import app.channel3.ArchiveItem;
import app.pool.ObjectPool;

public final class MiscPool {
    public static final ObjectPool<ArchiveItem> pool = new ObjectPool<>(ArchiveItem.class);

    /**
     * Returns {@code p_itemObj} to the pool; the result of the release is ignored.
     *
     * @param p_itemObj your object
     * @param p_callerID caller id
     */
    public static synchronized void release(ArchiveItem p_itemObj, String p_callerID) {
        // Also locks the public pool field, so code that synchronizes on that field directly is
        // excluded too.
        synchronized (pool) {
            pool.recycle(p_itemObj, p_callerID);
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
