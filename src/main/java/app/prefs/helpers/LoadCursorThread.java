package app.prefs.helpers;

import android.database.Cursor;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import app.channel3.LabelChannelHelper;
import app.pool.CursorRow;

/**
 * Queries the channel cursor at lowered priority and passes it to retirer.postNotification. This thread
 * never closes the cursor itself.
 */
public final class LoadCursorThread extends Thread {
    private final MainActivity2 activity;

    public LoadCursorThread(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        CursorRow<Cursor> cursorItem = ChannelListHelper.queryChannelCursor(this.activity);
        LabelChannelHelper.retirer.postNotification(cursorItem, 2, null);
    }
}
