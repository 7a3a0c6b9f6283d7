/*
 * Holds one cursor row and, when reset, closes the underlying Android Cursor and logs a debug
 * line. It skips the close when the pending replacement row has the same KEY_1 string, so a cursor
 * that is being installed again stays open.
 */
package app.channel3;

import android.database.Cursor;

import app.analytics.AnalyticsLogger;
import app.pool.CursorRow;
import app.pool.ObservableHolder;

public final class ChannelCursorHolder extends ObservableHolder<CursorRow<Cursor>> {
    @Override
    public final void onReset() {
        if (null != value) {
            // keep the cursor open when the pending row refers to the same one
            if (null != pendingValue) {
                String thisKey = value.getString(CursorRow.KEY_1);
                String thatKey = pendingValue.getString(CursorRow.KEY_1);
                // equals is called on the current row's KEY_1, so that value must be non-null
                // whenever a pending row exists.
                if (true == thisKey.equals(thatKey))
                    return;
            }
            Cursor cursor = value.source;
            if (null != cursor) {
                cursor.close();
                AnalyticsLogger.logDebug("RZn7xKtcfjRcV8hTnhpnz7z4",
                        "ChannelItemList", "onPostUpdate", "cursor closed");
            }
        }
    }
}
