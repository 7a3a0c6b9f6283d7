/*
 * When run, posts a notification through LabelChannelHelper.retirer, passing the CursorRow and the
 * parameter map given at construction together with a fixed type of 1.
 */
package app.channel;

import app.channel3.LabelChannelHelper;
import app.pool.CursorRow;

import java.util.HashMap;
import java.util.Map;

public final class ChannelLoadRunnable implements Runnable {
    public final CursorRow task;
    public final Map params;
    public final int type;

    public ChannelLoadRunnable(CursorRow cursor, HashMap parameters) {
        task = cursor;
        params = parameters;
        type = 1;
    }

    @Override
    public final void run() {
        LabelChannelHelper.retirer.postNotification(task, type, (Map<String, String>) params);
    }
}
