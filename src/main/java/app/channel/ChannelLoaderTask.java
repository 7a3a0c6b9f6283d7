/*
 * When run, posts a notification through LabelChannelHelper.retirer with a new CursorRow wrapping
 * null, type 1 and no parameter map.
 */
package app.channel;

import app.channel3.LabelChannelHelper;
import app.pool.CursorRow;

public final class ChannelLoaderTask implements Runnable {
    public final int type;

    public ChannelLoaderTask() {
        type = 1;
    }

    @Override
    public final void run() {
        CursorRow cursorWraper = new CursorRow<>(null);
        LabelChannelHelper.retirer.postNotification(cursorWraper, type, null);
    }
}
