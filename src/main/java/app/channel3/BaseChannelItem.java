/*
 * A channel record whose scalar fields are set directly, while its extras, icon blob and item list
 * are filled on demand: the flags extrasStale, blobStale and itemsPending start true, the first
 * getter that needs the data loads it and clears its flag, and reset3 restores every field and
 * sets all three flags again so a reused object reloads. configureLabel turns an instance into one
 * of the two special labels or a normal one, and the loaded flag it sets decides whether
 * loadExtras reads the database. ChannelLayoutKinds maps an extras group and name to a layout
 * kind.
 */
package app.channel3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.AnalyticsLogger;
import app.channel2.ChannelStore;
import app.database.DatabaseTransaction;
import app.database.QuerySpec;
import app.database.SqliteOperations;
import app.database.TransactionManager;
import app.db.DatabaseHelper;
import app.db.tables.ItemTable;
import app.util.ResourceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseChannelItem implements ArticleItem, ItemWithId<BaseChannelItem>, Serializable {
    public static final int NONE = 0;
    public int level = NONE;
    /**
     * Boolean.TRUE is one shared object, so addItem and getItems on every instance synchronize on
     * the same monitor.
     */
    public final Boolean lock = Boolean.TRUE;

    @Override
    public String getName() {
        return name;
    }

    /**
     * Both special ids get the same treatment: they are marked loaded, so loadExtras returns an
     * empty map instead of querying, and when the context is an AppCompatActivity, total receives
     * the drawable resource id resolved from the theme attribute. A null itemId matches neither
     * constant and takes the last branch.
     */
    public static void configureLabel(Context context, ArticleItem it, Long itemId, String value) {
        if (SpecialIds.ZERO_ID.equals(itemId)) {
            it.setObjectId(SpecialIds.ZERO_ID);
            it.setTitle(value);
            it.setLoaded(true);
            if (context instanceof AppCompatActivity) {
                it.setTotal(ResourceUtils.resolveAttributeResourceId(com.daldebex.mobile.android.beeReader.R.attr.myDrawableActionLabelOutline, context, "R.attr.myDrawableActionLabelOutline"));
            }
        } else if (SpecialIds.UNSET_ID.equals(itemId)) {
            it.setObjectId(SpecialIds.UNSET_ID);
            it.setTitle(value);
            it.setLoaded(true);
            if (context instanceof AppCompatActivity) {
                it.setTotal(ResourceUtils.resolveAttributeResourceId(com.daldebex.mobile.android.beeReader.R.attr.myDrawableActionLabelOutline, context, "R.attr.myDrawableActionLabelOutline"));
            }
        } else {
            // Normal ids stay unloaded so their extras are read from the database by id.
            it.setObjectId(itemId);
            it.setTitle(value);
            it.setLoaded(false);
        }
    }

    /**
     * label is stored in t0010_c0040, tag in t0010_c0020 and icon in t0010_c0050.
     */
    @Override
    public String getContent() {
        return label;
    }

    @Override
    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public byte[] getIcon() {
        // getIcon, getVersion and getFeedType share one lazy read: the first call fetches blob,
        // width and height together, and later calls return the cached fields.
        if (blobStale) {
            loadBlobFromDb();
        }
        return data;
    }

    @Override
    public int getVersion() {
        if (blobStale) {
            loadBlobFromDb();
        }
        // getVersion returns width, read from t0010_c00b0.
        return width;
    }

    public String name = "";
    public byte[] data = null;
    public int width = -1;
    public int height = -1;
    @Override
    public int getFeedType() {
        if (blobStale) {
            loadBlobFromDb();
        }
        // getFeedType returns height, read from t0010_c00a0.
        return height;
    }

    /**
     * mode is stored in t0010_c0200.
     */
    @Override
    public int getReadCount() {
        return mode;
    }

    @Override
    public void reset() {
        mode = 1;
    }

    @Override
    public String getLink() {
        return tag;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void setLoaded(boolean isLoaded) {
        loaded = isLoaded;
    }

    public final int getPreferredHeight() {
        // Looks up the value stored under 257 for this id through ChannelStore; when there is
        // none, 480 is used, otherwise the value is cast to int.
        ValueSupplier item = ChannelStore.findFirstByRange(id, 257L);
        return item == null ? 480 : (int) item.value;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * The channel's code, its feed URL, stored in the unique t0010_c0010. It is kept in subtitle,
     * where the parsers, the import and the edit screen put it; author holds the feed language.
     */
    @Override
    public String getAuthor() {
        return subtitle;
    }

    @Override
    public void setAuthor(String val) {
        subtitle = val;
    }

    /**
     * createdAt is stored in t0010_c00d0, date in t0010_c00e0 and updatedAt, the time of the last
     * save, in t0010_c0230.
     */
    @Override
    public Date getLastUpdated() {
        return createdAt;
    }

    @Override
    public Date getCreatedDate() {
        return updatedAt;
    }

    @Override
    public void setUpdatedDate(Date date) {
        this.updatedAt = date;
    }

    /**
     * Puts count back to -1, the value the field starts with and reset3 restores.
     */
    public void resetCount() {
        count = -1;
    }

    /**
     * level is stored in t0010_c00f0 and slot in t0010_c0210.
     */
    @Override
    public int getSortOrder() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The hash is the sort level itself, the same value getSortOrder returns, so items with equal
     * level hash alike.
     */
    public int keyHash() {
        return level;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public void setObjectId(Long id) {
        this.id = id;
    }

    @Override
    public int getRank() {
        return slot;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public Long getId() {
        return id;
    }

    public int count = -1;
    public String label = null;
    public int priority = 1;
    public int mode = 1;
    public int slot;

    @Override
    public String getSummary() {
        return icon;
    }

    @Override
    public Date getPublishedDate() {
        return date;
    }

    @Override
    public int getStatus() {
        return status;
    }

    /**
     * Like LabelRecord, setStatus writes the value getCount returns (t0010_c0240, the column
     * ItemTable.updateStatus writes), not status.
     */
    @Override
    public void setStatus(int i) {
        count = i;
    }

    public String tag = null;
    public String url = null;
    public String author = null;
    public Date createdAt = null;
    public Date updatedAt = null;
    public int status = -1;
    public String description = null;
    public String icon = null;
    public String subtitle = null;
    public Date date = null;
    public Long id;
    public boolean loaded = false;

    public String itemTitle = "";
    @Override
    public String getTitle() {
        return itemTitle;
    }

    @Override
    public void setTitle(String title) {
        itemTitle = title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    public final Integer getExtra(Integer key, Long innerKey) {
        // Reads through the abstract getExtras; a missing group or name yields null, and a stored
        // value that is not an Integer throws ClassCastException.
        Map<Long, Object> vMap = getExtras().get(key);
        return vMap == null ? null : (Integer) vMap.get(innerKey);
    }

    public final void addItem(ChannelItem it) {
        // Both the add and the increment happen under lock, so two concurrent addItem calls do not
        // interleave.
        synchronized (lock) {
            getItems().add(it);
            ++itemCount;
        }
    }

    @Override
    public List<ChannelItem> getItems() {
        // The first call after construction or reset3 only creates an empty list; nothing is read
        // from the database here.
        if (itemsPending) {
            synchronized (lock) {
                items = new ArrayList<>();
                itemsPending = false;
            }
        }
        return items;
    }

    public final void putExtra(TransactionManager dM, Integer key, Long innerKey, Object newVal2) {
        // A null group or name is ignored silently; otherwise the group's inner map is created on
        // first use, so putExtra(dM, 1, 5L, v) on empty extras leaves {1={5=v}}.
        if (key != null && innerKey != null) {
            // Going through loadExtras lets the caller's transaction serve the first read instead
            // of a new TransactionManager.
            Map<Integer, Map<Long, Object>> eMap = loadExtras(dM);
            Map<Long, Object> vMap = eMap.get(key);
            if (vMap == null) {
                vMap = new HashMap<>();
                eMap.put(key, vMap);
            }
            vMap.put(innerKey, newVal2);
        }
    }

    @Override
    public abstract Map<Integer, Map<Long, Object>> getExtras();

    // Loaded special items (see configureLabel) get empty extras instead of reading the database.
    public Map<Integer, Map<Long, Object>> loadExtras(TransactionManager dM) {
        if (extrasStale) {
            // A null id also gives an empty map, since there is no row to read.
            if (!loaded && id != null) {
                DatabaseTransaction transaction = dM;
                // Without a caller transaction, a new TransactionManager(1) supplies the read
                // database.
                if (transaction == null) {
                    transaction = new TransactionManager(1);
                }
                extras = ItemTable.config.queryExtras(transaction.readDatabase, id);
            } else {
                extras = new HashMap<>(0);
            }
            // The flag is cleared whichever branch ran, so later calls return the cached map until
            // reset3 sets it again.
            extrasStale = false;
        } else {
            // A null map after loading is replaced by an empty one and logged, not re-queried.
            if (extras == null) {
                extras = new HashMap<>(0);
                AnalyticsLogger.logDebug(
                        "W6wfaRqED4Q9aUspEWQgeCtd",
                        "App",
                        "BaselChannelObj",
                        "extras:null even mShouldInitExtrasFromDB false");
            }
        }
        return extras;
    }

    /**
     * Restores every field to its reset value and sets extrasStale, blobStale and itemsPending, so
     * the next reads of extras, icon data and items start over; slot becomes -1, although a new
     * instance starts at 0.
     */
    public final synchronized void reset3() {
        id = null;
        subtitle = null;
        description = null;
        itemTitle = "";
        name = "";
        icon = null;
        author = null;
        url = null;
        tag = null;
        data = null;
        height = -1;
        width = -1;
        label = null;
        createdAt = null;
        updatedAt = null;
        status = -1;
        count = -1;
        priority = 1;
        mode = 1;
        date = null;
        slot = -1;
        extras = null;
        items = null;
        itemCount = NONE;
        level = NONE;
        total = -1;
        loaded = false;
        extrasStale = true;
        blobStale = true;
        itemsPending = true;
    }

    public final void removeExtra(Integer key, Long innerKey) {
        if (key != null && innerKey != null) {
            // Like getExtra, this goes through the abstract getExtras, and an absent group or a
            // null key is a no-op.
            Map<Long, Object> vMap = getExtras().get(key);
            if (vMap != null) {
                vMap.remove(innerKey);
            }
        }
    }

    public final void loadBlobFromDb() {
        Long itemId = id;
        // With a null id nothing is queried and blobStale stays true, so each getter repeats this
        // check and returns the current data, width and height.
        if (itemId != null) {
            long longValue = itemId;
            SQLiteDatabase database = DatabaseHelper.getInstance().getReadableDatabase();
            QuerySpec query = new QuerySpec(4, null);
            // Each index is taken from queryCount just before its column is added, so cursor
            // indices follow the add order; reorder both together.
            final int blobIndex = query.queryCount++;
            String[] aliases = query.tableAliases;
            query.addColumn(aliases[0], "t0010_c0090");
            final int widthIndex = query.queryCount++;
            query.addColumn(aliases[0], "t0010_c00b0");
            final int heightIndex = query.queryCount++;
            query.addColumn(aliases[0], "t0010_c00a0");
            query.addIdSelection(" = ", longValue);

            Cursor cursor = SqliteOperations.query(
                    database,
                    query);
            if (cursor != null) {
                try {
                    // Only the first row is read; with no row or a null cursor the fields keep
                    // their current values, but blobStale is still cleared below, so no retry
                    // happens.
                    if (cursor.moveToPosition(0)) {
                        byte[] blob = cursor.getBlob(blobIndex);
                        int width = cursor.getInt(widthIndex);
                        int height = cursor.getInt(heightIndex);
                        loadBlob(blob, width, height);
                    }
                } finally {
                    cursor.close();
                }
            }
            blobStale = false;
        }
    }

    /**
     * Fills the blob fields directly and clears blobStale, so the getters skip the database read.
     */
    public final void loadBlob(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
        blobStale = false;
    }

    public static final class ChannelLayoutKinds {
        /**
         * Unknown names throw for icv 1, 2 and 3 but only log a warning for icv 2304, which then
         * returns NONE like any unlisted icv. For example icv 2 with name 260 gives 4, and icv 3
         * with name 2 gives 8.
         */
        public static int layoutFor(int icv, long extrasName) {
            if (1 == icv) {
                if (513L == extrasName) {
                    return 3;
                } else {
                    String msg = "unknown extrasName (" + extrasName + ")";
                    AnalyticsLogger.logError("rTRU9ef85FjXNHWgnBXrLXVz", "UnsupportedOperation", "BaselChannelObj", msg);
                    throw new UnsupportedOperationException(msg + " at rTRU9ef85FjXNHWgnBXrLXVz");
                }
            } else if (2 == icv) {
                if (259L == extrasName || 258L == extrasName) {
                    return 3;
                } else if (261L == extrasName || 260L == extrasName) {
                    return 4;
                } else if (257L == extrasName) {
                    return 3;
                } else {
                    String msg = "unknown extrasName (" + extrasName + ")";
                    AnalyticsLogger.logError("t8GFTrmdd3zutWHdghBDeGEz", "UnsupportedOperation", "BaselChannelObj", msg);
                    throw new UnsupportedOperationException(msg + " at t8GFTrmdd3zutWHdghBDeGEz");
                }
            } else if (3 == icv) {
                if (4L == extrasName) {
                    return 7;
                } else if (2L == extrasName) {
                    return 8;
                } else if (3L == extrasName) {
                    return 3;
                } else {
                    String msg = "unknown extrasName (" + extrasName + ")";
                    AnalyticsLogger.logError("uXps4Z9UbkYZGTaqx4xhnzny", "UnsupportedOperation", "BaselChannelObj", msg);
                    throw new UnsupportedOperationException(msg + " at uXps4Z9UbkYZGTaqx4xhnzny");
                }
            } else if (256 == icv) {
                return 3;
            } else if (2304 == icv) {
                if (65537L == extrasName) {
                    return 7;
                } else {
                    String msg = "print:p_nExtrasName:" + extrasName + ", which is undefined";
                    Log.w("x2.b", msg);
                }
            }
            return NONE;
        }
    }

    /**
     * Null until loadExtras fills it; extrasStale tells whether that has happened.
     */
    public Map<Integer, Map<Long, Object>> extras = null;
    public ArrayList items = null;
    /**
     * Raised by addItem and set to NONE by reset3.
     */
    public int itemCount = 0;
    /**
     * Stays -1 unless configureLabel stores a resolved drawable id for a special label or setTotal
     * is called.
     */
    public int total = -1;
    public boolean extrasStale = true;
    public boolean blobStale = true;
    public boolean itemsPending = true;
}
