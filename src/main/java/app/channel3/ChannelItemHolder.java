package app.channel3;

import app.pool.ObservableHolder;
import pool.ChannelItemPool;

/**
 * On reset, casts any non-null held value to ChannelItem and returns it through
 * ChannelItemPool.release.
 */
public final class ChannelItemHolder extends ObservableHolder<BaseItem> {
    @Override
    public final void onReset() {
        if (null != value) {
            ChannelItem obj = ((ChannelItem) value);
            ChannelItemPool.release(obj, "7eXa2kVPrdD9sTuhsecpcSYt");
        }
    }
}
