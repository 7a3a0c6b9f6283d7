/*
 * Works out a cutoff by subtracting the dialog's day, hour and minute picker values from the
 * current UTC time. It then updates item status before that cutoff for the selected channel in one
 * transaction, and may start a follow-up refresh thread.
 */
package app.channel;

import android.os.Process;
import android.util.Log;

import com.daldebex.mobile.android.beeReader.ui.activity.BackupRestoreHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.channel3.ChannelObj;
import app.database.TransactionManager;
import app.db.tables.ItemDao;

public final class TimeRangeDeleteThread extends Thread
{

    public final Thread nextThread;
    public final MarkItemsReadDialog dialog;

    public TimeRangeDeleteThread(MarkItemsReadDialog markitemsreaddialog, BackupRestoreHelper.ChannelRefreshThread channelThread)
    {
        super();
        dialog = markitemsreaddialog;
        nextThread = channelThread;
    }

    public void run()
    {
        Process.setThreadPriority(10);
        // Example: at 10:45:20 UTC with pickers at 1 day, 2 hours and 30 minutes, the cutoff is
        // 08:15:00 UTC the previous day, with seconds zeroed.
        Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // All three pickers must be non-null here.
        nowCal.add(Calendar.DAY_OF_MONTH, dialog.dayPicker.getValue() * -1);
        nowCal.add(Calendar.HOUR_OF_DAY, dialog.hourPicker.getValue() * -1);
        nowCal.add(Calendar.MINUTE, dialog.minutePicker.getValue() * -1);
        nowCal.set(Calendar.SECOND, 0);
        Date nowBefore = nowCal.getTime();
        ChannelObj boundedChannel = dialog.selectedChannel;
        TransactionManager txManager = new TransactionManager(3);
        String txid = "sEvYgedBt3DjCELezTgBq6we";
        txManager.beginTransaction(txid);
        try {
            int updated = ItemDao.updateStatusBefore(txManager.readDatabase, txManager.writeDatabase, boundedChannel, nowBefore);

            // The transaction commits only if at least one row changed. With zero updates it is
            // not marked successful, so endTransaction rolls it back.
            if(updated > 0)
                txManager.setTransactionSuccessful();
            else
                Log.w("q2.b", "print:manager:transaction rollbacked");
        }
        finally
        {
            txManager.endTransaction(txid);
        }

        // The follow-up thread starts only after the transaction has ended, so it sees the final
        // state.
        if(nextThread != null)
        {
            ((BackupRestoreHelper.ChannelRefreshThread)nextThread).channel = dialog.selectedChannel;
            nextThread.start();
        }
    }

}
