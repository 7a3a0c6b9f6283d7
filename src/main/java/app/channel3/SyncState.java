package app.channel3;

import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssWorker;

import java.util.SortedMap;

/**
 * Mutable record for one synchronization run: worker, channel, item positions by id, selected
 * position, new, updated and error counts, and running flag.
 */
public final class SyncState {
    public SyncState() {
    }

    public SynchronizeRssWorker worker = null;
    public SortedMap<Long, Integer> positionsById = null;
    public ChannelObj channel = null;
    public int selectedPosition = -1;
    public int newCount = 0;
    public int updatedCount = 0;
    public int errorCount = 0;
    public boolean running = false;
}
