package app.channel3;

import app.pool.CursorRow;

import java.util.concurrent.ConcurrentMap;

/**
 * Mutable record of a channel's cached pages by key, last update time and active flag.
 */
public final class LoadState {
    public LoadState() {
    }

    public ConcurrentMap<String, CursorRow<Result<byte[]>>> pages = null;
    public ChannelObj channel = null;
    public long lastUpdated = -1;
    public boolean active = true;
}
