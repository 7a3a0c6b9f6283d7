/*
 * A poolable article record built from a ChannelItem: copyFrom copies its fields, its summaryHash
 * and a private copy of its extras, and getExtras reads extras from the database by id the first
 * time they are needed. Pool bookkeeping lives in itemCount, year, month and the counter mRc,
 * which clearState raises and getLinked lowers; markInUse wipes all of it through reset2.
 */
package app.channel3;

import app.analytics.AnalyticsLogger;
import app.database.DatabaseHelper;
import app.db.tables.CursorMapper;
import app.pool.Poolable;
import app.util.GzipSerializer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ArchiveItem extends BaseItem implements ItemWithId<ArchiveItem>, Poolable {
    public int level = 0;
    public Integer itemCount = null;
    public String year = "";
    public String month = "";
    /**
     * Read by getUseCount; reset2 sets it back to 0.
     */
    public final AtomicInteger mRc = new AtomicInteger(0);

    public ArchiveItem() {
        super();
    }

    @Override
    public int keyHash() {
        return BaseItem.joinUrl(primaryUrl, secondaryUrl).hashCode();
    }

    // Loads the extras from the database on first use.
    @Override
    public Map<Integer, Map<Long, Object>> getExtras() {
        // Once loaded (extrasPending false) the cached map is returned; a null map at that point
        // is replaced by an empty one and logged rather than re-queried.
        if (!extrasPending) {
            if (extras == null) {
                extras = new HashMap<>(0);
                AnalyticsLogger.logDebug("3nUntCQvpDV5mYQHCxLbnz4Q", "App",
                        getLogTag(), "extras:null even mShouldInitExtrasFromDB false");
            }
        } else {
            // With no id there is no row to read, so an empty map is used.
            extras = id == null ? new HashMap<>(0)
                    : CursorMapper.extrasStore.queryExtras(
                    new DatabaseHelper(1).readDatabase, id);
            extrasPending = false;
        }
        return extras;
    }

    @Override
    public String getLogTag() {
        return "ArchiveItemObj";
    }

    @Override
    public int getUseCount() {
        return mRc.get();
    }

    @Override
    public Object setId(Integer i) {
        itemCount = i;
        return this;
    }

    @Override
    public Integer getId2() {
        return itemCount;
    }

    @Override
    public Object setUsedBy(String s) {
        year = s;
        return this;
    }

    @Override
    public String getUsedBy() {
        return year;
    }

    @Override
    public Object setRecycledBy(String s) {
        month = s;
        return this;
    }

    @Override
    public String getRecycledBy() {
        return month;
    }

    @Override
    public Object markInUse() {
        reset2();
        return this;
    }

    public static void copyFrom(ChannelItem src, ArchiveItem des) {
        des.author = src.author;
        des.imageUrl = src.imageUrl;
        des.sourceUrl = src.sourceUrl;
        des.primaryUrl = src.primaryUrl;
        des.secondaryUrl = src.secondaryUrl;
        des.fallbackUrl = src.fallbackUrl;
        des.bodyUrl = src.bodyUrl;
        des.label = src.label;
        des.summary = src.summary;
        des.date = src.date;
        des.layoutType = src.layoutType;
        des.updatedDate = src.updatedDate;
        // extrasPending is copied as is, so if src has not loaded its extras, des will load them
        // by its own id, which copyFrom leaves unchanged.
        des.extrasPending = src.extrasPending;
        // The serialize/deserialize round trip gives des its own maps, so a later putExtra on one
        // item does not change the other; calling src.getExtras may first load src's extras from
        // the database.
        des.extras = src.extras == null ? null : (Map) GzipSerializer.deserialize(GzipSerializer.serialize(src.getExtras()));
        // level receives the hash setRawValue stored for src.summary.
        des.level = src.summaryHash;
    }

    public synchronized void reset2() {
        super.reset();
        level = 0;
        mRc.set(0);
    }

    @Override
    public Object clearState() {
        mRc.incrementAndGet();
        return this;
    }

    @Override
    public Object getLinked() {
        mRc.decrementAndGet();
        return this;
    }
}
