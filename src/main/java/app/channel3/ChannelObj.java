/*
 * Channel record whose channelType decides how it is initialised, which icon it shows, how it
 * compares and how it prints. Instances come from LabelChannelPool through createChannel, or are
 * lazily built singletons for the all-channels and starred entries. refCount, usedBy and
 * recycledBy support pool bookkeeping: markInUse wipes every type-specific field, clearState
 * increments the count and getLinked decrements it. clone makes a serialized copy that has no
 * objectId and a zero count.
 */
package app.channel3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.analytics.AnalyticsLogger;
import app.channel2.ChannelStore;
import app.database.TransactionManager;
import app.image.BitmapScaler;
import app.pool.Poolable;
import app.util.GzipSerializer;
import app.util.ResourceUtils;
import com.daldebex.mobile.android.beeReader.R;
import pool.LabelChannelPool;

import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChannelObj extends BaseChannelItem
        implements ChannelObject, Poolable {

    /**
     * Channel type: 16 (all channels), 32 (single channel), 1 (label), 256 (publisher)
     */
    public int channelType = 0x0020;

    /**
     * isSameChannel compares this array against another channel's as a set, skipping null entries.
     */
    public Long[] publisherIds = new Long[0];

    /**
     * For publisher channels, the first entry selects the favicon in getChannelDrawable, and an
     * empty array falls back to the generic RSS drawable.
     */
    public Long[] channelIds = new Long[0];

    /**
     * faviconBytes must be non-null because its length is read first. Bytes that decode to a
     * bitmap with non-zero sides are scaled to the favicon_size dimension. Otherwise the theme's
     * extra RSS channel drawable is decoded instead.
     */
    public static BitmapDrawable createFaviconDrawable(Context context, byte[] faviconBytes) {
        Bitmap rssFaviconBitmap_;
        Bitmap tmpBitmap = BitmapFactory.decodeByteArray(faviconBytes, 0, faviconBytes.length);
        int height;
        if (null != tmpBitmap && tmpBitmap.getWidth() != 0 && tmpBitmap.getHeight() != 0) {
            height = context.getResources().getDimensionPixelSize(R.dimen.favicon_size);
            // round down to a multiple of 16
            height -= height % 16;
            rssFaviconBitmap_ = BitmapScaler.scale(tmpBitmap, height);
        } else {
            // On this branch, height holds a resource id rather than a pixel size.
            height = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableExtraRssChannel, context, "R.attr.myDrawableExtraRssChannel");
            rssFaviconBitmap_ = BitmapFactory.decodeResource(context.getResources(), height);
        }
        return new BitmapDrawable(context.getResources(), rssFaviconBitmap_);
    }

    public ChannelObj parentChannel = null;

    /**
     * getChannelDrawable recognises the ZERO_ID given here and shows the home icon for it.
     */
    public static void initAllChannels(Context context, ChannelObj channel) {
        initChannel(context, channel, 16,
                SpecialIds.ZERO_ID, "", "",
                context.getString(R.string.channelObj_title_allChannels));
    }

    /**
     * The returned object is a pooled instance that the caller owns. Its category is always empty.
     */
    public static ChannelObj createChannel(Context context, int channelType, Long id,
                                           String subtitle, String title) {
        String callerId = "YSvNHvFPHGhETCwcagWuSsSM";
        ChannelObj channel = LabelChannelPool.acquire(callerId);
        initChannel(context, channel, channelType, id, subtitle, "", title);
        return channel;
    }

    /**
     * Labels delegate to LabelRecord.populate, and publishers store id, subtitle, category and
     * title directly in this class's fields. Types 32 and 16 pass only id and title to
     * BaseChannelItem.configureLabel. channelType is assigned before the check, so a rejected
     * unknown type still remains on the object when the exception is thrown.
     */
    public static void initChannel(Context context, ChannelObj channel, int channelType, Long id,
                                   String subtitle, String category, String title) {

        channel.channelType = channelType;

        if (1 == channelType) {
            LabelRecord.populate(channel, id, subtitle, category, title);
        } else if (256 == channelType) {
            channel.id = id;
            channel.subtitle2 = subtitle;
            channel.category = category;
            channel.labelName = title;
        } else if (32 == channelType || 16 == channelType) {
            BaseChannelItem.configureLabel(context, channel, id, title);
        } else {
            String errorMessage = "unknown channel type (" + channelType + ")";
            String messageId = "mjJNDfyBUfY2C7AEmacDJ98F";
            AnalyticsLogger.logError(messageId,
                    "UnsupportedOperation", "LabelChannelObj", errorMessage);
            throw new UnsupportedOperationException(errorMessage + " at " + messageId);
        }
    }

    public ChannelObj() {
    }

    /**
     * Labels get the outline label drawable. Publishers use the favicon of the channel named by
     * channelIds[0]. Type 16 accepts only the ZERO_ID all-channels entry, and type 32 uses a
     * preset resource or its own favicon. Every fallback is the generic RSS drawable.
     */
    public static Drawable getChannelDrawable(Context context, ChannelObj channel) {
        int drawableResId;
        Drawable drawable;
        if (1 == channel.channelType) {
            drawableResId = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableActionLabelOutline, context, "R.attr.myDrawableActionLabelOutline");
            drawable = context.getDrawable(drawableResId);
            return drawable;
        } else if (256 == channel.channelType) {
            if (channel.channelIds.length > 0) {
                // The lookup result is dereferenced without a null check, so ChannelStore must
                // return a channel for this id.
                ChannelObj channelFromDb = ChannelStore.findChannelById(channel.channelIds[0]);
                byte[] faviconBytes = channelFromDb.getIcon();
                if (null == faviconBytes) {
                    drawableResId = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableExtraRssChannel, context, "R.attr.myDrawableExtraRssChannel");
                    drawable = context.getDrawable(drawableResId);
                } else {
                    drawable = ChannelObj.createFaviconDrawable(context, faviconBytes);
                }
                // The looked-up channel goes back to the pool on both favicon branches, once only
                // its bytes have been used.
                LabelChannelPool.release(channelFromDb, "ZC2hTEjcBRUTUWWY5WN3k2mm");
                return drawable;
            } else {
                drawableResId = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableExtraRssChannel, context, "R.attr.myDrawableExtraRssChannel");
                drawable = context.getDrawable(drawableResId);
                return drawable;
            }
        } else if (16 == channel.channelType) {
            if (true == SpecialIds.ZERO_ID.equals(channel.id)) {
                drawableResId = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableActionHome, context, "R.attr.myDrawableActionHome");
                drawable = context.getDrawable(drawableResId);
                return drawable;
            } else {
                // Any other id under type 16 throws after logging. Matching the starred channel's
                // id raises IllegalStateException, and anything else raises
                // UnsupportedOperationException. Calling getStarredChannel here may build that
                // singleton as a side effect.
                ChannelObj starredChannel = ChannelObj.getStarredChannel(context);
                if (true == starredChannel.id.equals(channel.id)) {
                    String errorMessage = "unexpected channel ID ("
                            + (null != channel.id ? channel.toString() : "null")
                            + ") with preset on";
                    AnalyticsLogger.logError("TuMmbXWtyVSV7aZQfU3gafwt",
                            "IllegalState", "LabelChannelObj", errorMessage);
                    throw new IllegalStateException(errorMessage + " at TuMmbXWtyVSV7aZQfU3gafwt");
                }
                String errorMessage = "unknown channel ID ("
                        + (null != channel.id ? channel.toString() : "null")
                        + ") with preset on";
                AnalyticsLogger.logError("TvDm9mLaRtrgZPaDdK6vW83P",
                        "UnsupportedOperation", "LabelChannelObj", errorMessage);
                throw new UnsupportedOperationException(errorMessage + " at TvDm9mLaRtrgZPaDdK6vW83P");
            }
        } else if (32 == channel.channelType) {
            // For type 32, total serves as a drawable resource id, and -1 means no preset icon.
            if (-1 != channel.total) {
                drawableResId = channel.total;
                drawable = context.getDrawable(drawableResId);
                return drawable;
            } else {
                byte[] faviconBytes = channel.getIcon();
                if (null != faviconBytes) {
                    drawable = ChannelObj.createFaviconDrawable(context, faviconBytes);
                } else {
                    drawableResId = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableExtraRssChannel, context, "R.attr.myDrawableExtraRssChannel");
                    drawable = context.getDrawable(drawableResId);
                }
                return drawable;
            }
        } else {
            String errorMessage = "unknown channel type (" + channel.channelType + ")";
            AnalyticsLogger.logError("XgATZbtcg9afHP9nzFW9e3yp",
                    "UnsupportedOperation", "LabelChannelObj", errorMessage);
            throw new UnsupportedOperationException(errorMessage + " at XgATZbtcg9afHP9nzFW9e3yp");
        }
    }

    /**
     * The instance is completed in tmp before being stored, so callers of this synchronized method
     * never see a half-initialised one. It is built with new rather than taken from the pool.
     */
    public static synchronized ChannelObj getAllChannels(Context context) {

        if (null == defaultInstance) {
            ChannelObj tmp = new ChannelObj();
            initAllChannels(context, tmp);
            defaultInstance = tmp;
        }
        return defaultInstance;
    }

    /**
     * Read directly, this may still be null until getAllChannels has run.
     */
    public static ChannelObj defaultInstance;
    /**
     * For publisher channels, initChannel writes subtitle, category and title into these three
     * fields. toString prints labelName as the label or publisher name.
     */
    public String subtitle2 = null;
    public String category = null;
    public String labelName = null;

    /**
     * Uses the same lazy, class-locked pattern for a type 1 label carrying the id from
     * StarredLabel.getStarredLabelId, a fixed subtitle and the localised starred title.
     */
    public static synchronized ChannelObj getStarredChannel(Context context) {
        if (null == starredChannel) {
            ChannelObj tmp = new ChannelObj();
            initChannel(context, tmp, 1,
                    StarredLabel.getStarredLabelId(),
                    "CS",
                    "",
                    context.getString(R.string.channelObj_title_starred));
            starredChannel = tmp;
        }
        return starredChannel;
    }

    @Override
    public void setLabelName(String val) { labelName = val; }

    @Override
    public void setSubtitle(String val) { this.subtitle2 = val; }

    @Override
    public void setCategory(String val) { this.category = val; }

    public static ChannelObj starredChannel;
    /**
     * This pool identity is set through setId and read through getId2. clone clears it, and
     * toString prints it only when it is non-null.
     */
    public Integer objectId = null;

    @Override
    public String getLabelName() { return this.labelName; }

    /**
     * Like LabelRecord.clearState2, restores the priority that getPriority returns to 1.
     */
    @Override
    public void clearState2() { priority = 1; }

    @Override
    public String getCategory() { return this.category; }

    /**
     * Passes no TransactionManager to loadExtras, so the same type checks apply.
     */
    @Override
    public Map<Integer, Map<Long, Object>> getExtras() {
        return loadExtras(null);
    }

    @Override
    public int getUseCount() {
        return this.refCount.get();
    }

    @Override
    public ChannelObj setId(Integer val) { objectId = val; return this; }

    @Override
    public String getSubtitle() { return subtitle2; }

    @Override
    public String getLogTag() { return "LabelChannelObj"; }

    /**
     * usedBy and recycledBy are only stored and returned here, and resetState leaves both
     * untouched.
     */
    public String usedBy = "";

    /**
     * Wipes the object through resetState, so the type returns to 32 and refCount returns to 0.
     */
    @Override
    public ChannelObj markInUse() {
        resetState();
        return this;
    }

    /**
     * Reloads only when extrasStale is set: types 16 and 32 reach the base loader, while labels,
     * publishers and unknown types are logged and throw. When the extras are not stale, the cached
     * map is returned whatever the type.
     */
    @Override
    public Map<Integer, Map<Long, Object>> loadExtras(TransactionManager storage) {
        if (extrasStale) {
            if (16 == channelType || 32 == channelType) {
                /* do nothing */
            } else if (1 == channelType || 256 == channelType) {
                String errorMessage = "unexpected channel type (" + channelType + ")";
                String messageId = "vjJByJtEa34sSWzfMBQWdz9m";
                AnalyticsLogger.logError(
                        messageId, "IllegalState", "LabelChannelObj", errorMessage);
                throw new IllegalStateException(errorMessage + " at " + messageId);
            } else {
                String errorMessage = "unknown channel type (" + channelType + ")";
                String messageId = "7QvuaASqBMDcNXjx4DfKccRL";
                AnalyticsLogger.logError(
                        messageId, "UnsupportedOperation", "LabelChannelObj", errorMessage);
                throw new UnsupportedOperationException(errorMessage + " at " + messageId);
            }
            super.loadExtras(storage);
        }
        return this.extras;
    }

    @Override
    public ChannelObj clone() {
        // Copies through a GzipSerializer round trip. The copy then gets a null objectId and a
        // zero refCount, so it does not inherit this instance's pool identity or count.
        ChannelObj copy = (ChannelObj) GzipSerializer.deserialize(GzipSerializer.serialize(this));
        copy.objectId = null;
        copy.refCount.set(0);
        return copy;
    }

    @Override
    public ChannelObj setUsedBy(String value) {
        this.usedBy = value;
        return this;
    }

    @Override
    public String getUsedBy() {
        return this.usedBy;
    }

    /**
     * Increments refCount, and getLinked is the matching decrement.
     */
    @Override
    public ChannelObj clearState() {
        refCount.incrementAndGet();
        return this;
    }

    /**
     * The types must match first. Labels compare only their ids. Publishers need equal ids and
     * equal array lengths, plus the same non-null values in both id arrays. Types 32 and 16 need
     * equal loaded flags and ids. For types 1 and 256, this.id must be non-null.
     */
    public boolean isSameChannel(ChannelObj other) {
        if (this.channelType == other.channelType) {
            if (1 == channelType) {
                if (true == this.id.equals(other.id)) {
                    return true;
                }
            } else if (256 == channelType) {
                if (false == this.id.equals(other.id)) {
                    return false;
                }
                // A single set serves both array checks, because it is empty whenever the
                // publisher check passes. Order and duplicates are ignored: [5,5,7] against
                // [7,5,7] passes, since the lengths match and removing 7 and 5 empties the set.
                TreeSet<Long> ids = new TreeSet<>();

                if (this.publisherIds.length != other.publisherIds.length) {
                    return false;
                }
                for (Long v : this.publisherIds) {
                    if (null != v) ids.add(v);
                }
                for (Long v : other.publisherIds) {
                    if (null != v) ids.remove(v);
                }
                if (0 != ids.size()) {
                    return false;
                }

                if (this.channelIds.length != other.channelIds.length) {
                    return false;
                }
                for (Long v : this.channelIds) {
                    if (null != v) ids.add(v);
                }
                for (Long v : other.channelIds) {
                    if (null != v) ids.remove(v);
                }
                if (0 == ids.size()) {
                    return true;
                }
            } else if (32 == channelType || 16 == channelType) {
                // When the loaded flags differ, control falls through to the final false.
                if (this.loaded == other.isLoaded()) {
                    return this.id.equals(other.getId());
                }
            } else {
                String errorMessage = "unknown channel type (" + channelType + ")";
                String messageId = "PpYaAv2Fpf6zcV3sHYqDuueM";
                AnalyticsLogger.logError(
                        messageId, "UnsupportedOperation", "LabelChannelObj", errorMessage);
                throw new UnsupportedOperationException(errorMessage + " at " + messageId);
            }
        }
        return false;
    }

    /**
     * clearState adds 1 and getLinked subtracts 1, while resetState and clone set the count to 0.
     * getUseCount reports the current value.
     */
    public final AtomicInteger refCount = new AtomicInteger(0);

    /**
     * Synchronized on this instance. It restores type 32, empty id arrays and null parent and
     * names, calls reset3, then zeroes refCount. objectId, usedBy and recycledBy keep their
     * values.
     */
    public synchronized void resetState() {
        channelType = 32;
        publisherIds = new Long[0];
        channelIds = new Long[0];
        parentChannel = null;
        subtitle2 = null;
        category = null;
        labelName = null;
        reset3();
        refCount.set(0);
    }

    @Override
    public ChannelObj setRecycledBy(String value) {
        this.recycledBy = value;
        return this;
    }

    @Override
    public String getRecycledBy() {
        return this.recycledBy;
    }

    public String recycledBy = "";

    /**
     * An unknown type drops the last character. For example, "{" becomes "}", and "{objectId=3,"
     * ends as "{objectId=3}".
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        if (null == objectId) {
            result.append("{");
        } else {
            result.append("{objectId=");
            result.append(objectId);
            result.append(",");
        }
        if (1 == channelType) {
            result.append("id=L");
            result.append(null != id ? id : "null");
            result.append(",LabelName=");
            result.append(labelName);
        } else if (256 == channelType) {
            result.append("id=L");
            result.append(null != id ? id : "null");
            result.append(",PublisherName=");
            result.append(labelName);
            result.append(";PublisherId=L");
            // publisherIds[0] and [1] are read unguarded, so a publisher channel needs at least
            // two entries for toString.
            result.append(publisherIds[0]);
            result.append(",LabelId=L");
            result.append(publisherIds[1]);
            result.append(";ChannelIds=");
            for (int i = 0; i < channelIds.length; ++i) {
                if (i != 0) result.append(",");
                result.append(null != channelIds[i] ? channelIds[i] : "null");
            }
        } else if (32 == channelType || 16 == channelType) {
            result.append("id=");
            result.append(null != id ? id : "null");
            result.append(",Title=");
            result.append(itemTitle);
        } else {
            result.deleteCharAt(result.length() - 1);
        }
        result.append("}");
        return result.toString();
    }

    @Override
    public Integer getId2() {
        return objectId;
    }

    /**
     * Decrements refCount, pairing with clearState.
     */
    @Override
    public ChannelObj getLinked() {
        refCount.decrementAndGet();
        return this;
    }
}
