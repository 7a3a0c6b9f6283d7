/*
 * Lazily resolves and caches the id of the label named "$STARRED$", creating and saving that label
 * when missing; -1 marks the id as not yet resolved.
 */
package app.channel3;

import app.channel2.LabelStore;
import app.database.TransactionManager;
import pool.LabelPool;

public final class StarredLabel {

    public static final Long NO_ID = 0L;

    public static Long starredLabelId = -1L;

    /**
     * Synchronized so that concurrent first calls run one lookup. The pooled record is released
     * after its id is copied, and a failed save throws without caching anything.
     */
    public static synchronized Long getStarredLabelId() {
        if (-1L == starredLabelId.longValue()) {
            TransactionManager transactionManager = new TransactionManager(1);
            LabelRecord labelObj = LabelStore.findLabelByValue(transactionManager, "$STARRED$");
            boolean result;
            if (null != labelObj) {
                result = true;
            } else {
                labelObj = LabelPool.acquire("KFF8sLrvYPLJy95ktgHhkPwv");
                labelObj.type = "IS";
                labelObj.name = "$STARRED$";
                labelObj.displayName = "$STARRED$";
                labelObj.visibility = 1;
                result = LabelStore.saveLabel(labelObj);
            }
            if (true == result) {
                starredLabelId = labelObj.labelId;
                LabelPool.release(labelObj, "3FNbH5wH6ChVEvbDhpQKAVB9");
            } else {
                throw new RuntimeException("LABEL_STARRED not defined");
            }
        }
        return starredLabelId;
    }
}
