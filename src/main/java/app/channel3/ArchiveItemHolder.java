/*
 * On reset, casts any non-null held value to ArchiveItem and passes it to MiscPool.release.
 */
package app.channel3;

import app.pool.ObservableHolder;
import pool.MiscPool;

public final class ArchiveItemHolder extends ObservableHolder<BaseItem> {

    @Override
    public final void onReset() {
        if (null != value) {
            ArchiveItem obj = ((ArchiveItem) value);
            MiscPool.release(obj, "");
        }
    }
}
