/*
 * Hands a loaded BaseItem to a ChannelItemDetailsFragment's dataObserver when run. The observer is
 * read at run time, not at construction, so whichever listener is attached when the runnable
 * executes is the one notified.
 */
package app.prefs.helpers;

import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemDetailsFragment;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils.ItemDetailsUpdateListener;

import app.channel3.BaseItem;

public final class DeliverResultRunnable implements Runnable {

    private final ChannelItemDetailsFragment fragment;
    private final BaseItem result;

    public DeliverResultRunnable(ChannelItemDetailsFragment fragment, BaseItem result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        ItemDetailsUpdateListener observer = this.fragment.dataObserver;
        // A null observer means no listener is attached, and the result is dropped without error.
        if (observer != null) {
            BaseItem item = this.result;
            observer.onNotify(item, null);
        }
    }
}
