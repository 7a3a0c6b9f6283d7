/*
 * The poolable feed item: on top of BaseItem it keeps a channel id, kind, subtitle, URL and a
 * display mode derived from the layout type, loads its extras from the database by id on first
 * use, and tracks pool use in itemCount, year, month and mRc. clone makes an independent copy by a
 * serialization round trip, and markInUse wipes the object through reset4.
 */
package app.channel3;

import android.text.TextUtils;

import app.analytics.AnalyticsLogger;
import app.db.DatabaseHelper;
import app.db.tables.ItemDao;
import app.pool.Poolable;
import app.util.GzipSerializer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChannelItem extends BaseItem implements ItemWithId<ChannelItem>, Poolable {
    public int mode = 1;
    public Integer itemCount = null;
    public String year = "";
    public String month = "";
    public final AtomicInteger mRc = new AtomicInteger(0);

    // Maps a layout type to its display flags.
    public static int toFlags(int layout) {
        // Layouts 4, 1, 2 and 8 map to 4096, 256, 16 and 1; any other layout gives 0.
        if (4 == layout) {
            return 4096;
        } else if (1 == layout) {
            return 256;
        } else if (2 == layout) {
            return 16;
        } else if (8 == layout) {
            return 1;
        }
        return 0;
    }

    public ChannelItem() {
        super();
    }

    @Override
    public Object clone() {
        synchronized (this) {
            // Locking this keeps the fields stable while they are serialized; the copy starts with
            // no itemCount and a zero counter.
            ChannelItem ci = (ChannelItem) GzipSerializer.deserialize(GzipSerializer.serialize(this));
            ci.itemCount = null;
            ci.mRc.set(0);
            return ci;
        }
    }

    @Override
    public void setLayout(int layout) {
        // Routing through setLayoutAndMode keeps mode in step with layoutType.
        setLayoutAndMode(layout);
    }

    @Override
    public int keyHash() {
        return BaseItem.joinUrl(primaryUrl, secondaryUrl).hashCode();
    }

    // Loads the extras from the database on first use.
    @Override
    public Map<Integer, Map<Long, Object>> getExtras() {
        if (!extrasPending) {
            if (extras == null) {
                extras = new HashMap<>(0);
                AnalyticsLogger.logDebug("NhKZCEKKaQLeeJztQLawEh8P", "App",
                        getLogTag(), "extras:null even mShouldInitExtrasFromDB false");
            }
        } else {
            // With no id an empty map is used instead of a query.
            extras = id == null ? new HashMap<>(0)
                    : ItemDao.table.queryExtras(
                    DatabaseHelper.getInstance().getReadableDatabase(), id);
            extrasPending = false;
        }
        return extras;
    }

    @Override
    public String getLogTag() {
        return "ChannelItemObj";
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
        reset4();
        return this;
    }

    public synchronized void reset4() {
        super.reset();
        channelId = null;
        subtitle = "";
        url = "";
        // After reset, kind is -1, subtitle and url are empty and channelId is null; a new
        // instance instead starts with kind 0 and null subtitle and url.
        kind = -1;
        mode = 1;
        mRc.set(0);
    }

    public void setLayoutAndMode(int layout) {
        layoutType = layout;
        mode = toFlags(layout);
    }

    @Override
    public Object clearState() {
        // clearState raises the count getUseCount returns and getLinked lowers it; reset4 sets it
        // to 0.
        mRc.incrementAndGet();
        return this;
    }

    @Override
    public Object getLinked() {
        mRc.decrementAndGet();
        return this;
    }

    public void setRawValue(String value) {
        // An empty or null value stores "" with hash 0; otherwise the hash is String.hashCode, so
        // "ab" gives 97 × 31 + 98 = 3105.
        int hash = 0;
        if (true == TextUtils.isEmpty(value)) {
            summary = "";
        } else {
            summary = value;
            hash = value.hashCode();
        }
        summaryHash = hash;
    }

    @Override
    public String toString() {
        return "{" + "id=" + id + "}";
    }

    public int kind;
    public Long channelId;
    public String subtitle;
    public String url;
}
