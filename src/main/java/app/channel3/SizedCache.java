/*
 * Extends KeyValue, built from a ChannelObj and its SyncState, with an unchanging cache limit.
 */
package app.channel3;

public final class SizedCache extends KeyValue<ChannelObj, SyncState> {
    public final int limit;

    public SizedCache(ChannelObj chnlObj, int cacheLimit, SyncState syncState) {
        super(chnlObj, syncState);
        limit = cacheLimit;
    }
}
