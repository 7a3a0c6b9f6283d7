/*
 * Copies the source item's layout type onto the target item, then updates the details fragment's
 * buttons according to the active cursor adapter type. Type 1 drives the deleted-button state and
 * enablement, type 2 delegates to ChannelItemUtils, and any other type is logged and throws.
 */
package com.daldebex.mobile.android.beeReader.ui.activity;

import app.analytics.AnalyticsLogger;
import app.channel3.BaseItem;
import app.channel3.ChannelHolders;

import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemDetailsFragment;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils;

public final class SelectItemRunnable implements Runnable {
    public final BaseItem sourceItem;
    public final BaseItem targetItem;
    public final ChannelItemDetailsFragment detailsFragment;

    public SelectItemRunnable(BaseItem it, BaseItem it2, ChannelItemDetailsFragment fragment) {
        this.sourceItem = it;
        this.targetItem = it2;
        this.detailsFragment = fragment;
    }

    @Override
    public final void run() {
        BaseItem item1 = this.sourceItem;
        // Layout 0 gives state 0 with the buttons enabled; 0x1000000 gives state 1 with the
        // buttons disabled; any other value gives state 1, enabled.
        int layout = item1.layoutType;
        this.targetItem.setLayout(layout);
        boolean result = true;
        switch (ChannelHolders.cursorAdapterType) {
            case 1: {
                int state;

                if (0 == layout) {
                    state = 0;
                } else {
                    state = 1;
                }
                this.detailsFragment.setDeletedButtonState(state);
                if (0x1000000 == layout) {
                    result = false;
                }
                this.detailsFragment.setDeletedButtonsEnabled(result);
                break;
            }
            case 2: {
                ChannelItemUtils.updateStatusButtons(this.detailsFragment, layout);
                break;
            }
            // Any type other than 1 or 2 is logged and thrown, so the fragment is left untouched.
            default:
                String msg = "unknown cursor adapter type " + "(" + ChannelHolders.cursorAdapterType + ")";
                AnalyticsLogger.logError("dU9UyMFKH89Ct5zwcEvarF58", (String) "UnsupportedOperation", (String) "itemCursor", msg);
                throw new UnsupportedOperationException(msg.concat(" at dU9UyMFKH89Ct5zwcEvarF58"));
        }
    }
}
