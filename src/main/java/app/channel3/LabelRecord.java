/*
 * Pooled, serializable label record whose public fields back the ChannelObject accessors, with
 * populate filling any ChannelObject and special-casing the starred label. Accessor names often
 * map to differently named fields, so check the mapping before changing one. refCount is raised by
 * clearState, lowered by getLinked, and reset to zero by markInUse, which also clears the data
 * fields.
 */
package app.channel3;

import android.text.TextUtils;

import app.pool.Poolable;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public final class LabelRecord implements ChannelObject, Poolable, Serializable {

    public static final int DEFAULT_FLAGS;

    public String type = null;
    public String name = null;
    public String displayName = null;
    public String description = null;
    public String sourceName = null;
    public String remoteKey = null;
    public byte[] data = null;
    public int version = -1;
    public int syncVersion = -1;
    public int localVersion = -1;
    public int visibility = 1;
    public Date timestamp = null;
    public int priority = 0;
    public Long labelId;
    public Integer orderIndex = null;
    public String labelText = "";
    public String sortName = "";
    /**
     * Use counter read by getUseCount; being atomic, increments and decrements from different
     * threads are not lost.
     */
    public final AtomicInteger refCount = new AtomicInteger(0);

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * Resolves the starred id first, which may create the starred label on the first call. For
     * that id the subtitle becomes "IS", the category "$STARRED$", a null or empty name
     * "$STARRED$", and clearState2 is called; other ids copy the arguments unchanged.
     */
    public static void populate(ChannelObject holder, Long id, String subtitle, String category, String channelName) {
        Long starredId = StarredLabel.getStarredLabelId();
        boolean isStarredChannel = starredId.equals(id);
        holder.setObjectId(id);
        if (true == isStarredChannel) {
            holder.setSubtitle("IS");
            holder.setCategory("$STARRED$");
            if (true == TextUtils.isEmpty(channelName)) {
                channelName = "$STARRED$";
            }
            holder.setLabelName(channelName);
            holder.clearState2();
        } else {
            holder.setSubtitle(subtitle);
            holder.setCategory(category);
            holder.setLabelName(channelName);
        }
    }

    @Override
    public Long getId() {
        return labelId;
    }

    @Override
    public void setObjectId(Long id) {
        this.labelId = id;
    }

    @Override
    public String getLogTag() {
        return "LabelObj";
    }

    @Override
    public Integer getId2() {
        return orderIndex;
    }

    @Override
    public Object setId(Integer id2) {
        this.orderIndex = id2;
        return this;
    }

    /**
     * The subtitle is stored in type, so populate's "IS" and the "CP" check in LabelChannelHelper
     * both use this field.
     */
    @Override
    public String getSubtitle() {
        return type;
    }

    @Override
    public void setSubtitle(String subtitle) {
        this.type = subtitle;
    }

    @Override
    public String getLabelName() {
        return displayName;
    }

    @Override
    public void setLabelName(String title) {
        this.displayName = title;
    }

    @Override
    public String getContent() {
        return description;
    }

    @Override
    public String getSummary() {
        return sourceName;
    }

    /**
     * The category lives in name, the field StarredLabel fills with "$STARRED$".
     */
    @Override
    public String getCategory() {
        return name;
    }

    @Override
    public void setCategory(String category) {
        this.name = category;
    }

    @Override
    public String getUrl() {
        return remoteKey;
    }

    @Override
    public byte[] getIcon() {
        return data;
    }

    /**
     * The version getters cross over: getVersion returns syncVersion, getFeedType returns version,
     * and getRank returns localVersion.
     */
    @Override
    public int getVersion() {
        return syncVersion;
    }

    @Override
    public int getFeedType() {
        return version;
    }

    @Override
    public int getRank() {
        return localVersion;
    }

    /**
     * Returns visibility, while getCount and setStatus use the priority field.
     */
    @Override
    public int getPriority() {
        return visibility;
    }

    @Override
    public int getCount() {
        return priority;
    }

    @Override
    public Date getCreatedDate() {
        return timestamp;
    }

    @Override
    public void setUpdatedDate(Date modified) {
        this.timestamp = modified;
    }

    @Override
    public void setStatus(int i) {
        this.priority = i;
    }

    /**
     * Puts visibility back to its default of 1, the value getPriority reports.
     */
    @Override
    public void clearState2() {
        visibility = 1;
    }

    @Override
    public String getUsedBy() {
        return labelText;
    }

    @Override
    public Object setUsedBy(String usedBy) {
        this.labelText = usedBy;
        return this;
    }

    @Override
    public String getRecycledBy() {
        return sortName;
    }

    @Override
    public Object setRecycledBy(String recycledBy) {
        this.sortName = recycledBy;
        return this;
    }

    @Override
    public int getUseCount() {
        return refCount.get();
    }

    /**
     * Resets the record under its own lock: all data fields return to their declared defaults and
     * refCount to 0, while labelId, orderIndex, labelText and sortName are kept.
     */
    @Override
    public Object markInUse() {
        synchronized (this) {
            type = null;
            name = null;
            displayName = null;
            description = null;
            sourceName = null;
            remoteKey = null;
            data = null;
            version = -1;
            syncVersion = -1;
            localVersion = -1;
            visibility = 1;
            timestamp = null;
            priority = 0;
            refCount.set(0);
        }
        return this;
    }

    /**
     * Adds one use and returns this; getLinked takes it away again.
     */
    @Override
    public Object clearState() {
        refCount.incrementAndGet();
        return this;
    }

    @Override
    public Object getLinked() {
        refCount.decrementAndGet();
        return this;
    }
}
