/*
 * Button handler that walks a queue of channels through a confirmation dialog one at a time. Each
 * click takes the head entry off the queue and, when unsubscribing, releases its channel to the
 * pool. It then starts the completion callback on a new thread. Afterwards it dismisses the dialog
 * if the queue is empty, or updates it for the next channel.
 */
package app.channel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import java.util.concurrent.ConcurrentLinkedQueue;

import app.channel3.ChannelObj;
import app.channel3.KeyValue;
import pool.LabelChannelPool;

public final class UnsubscribeDialogClickListener implements View.OnClickListener {
    /**
     * The constructor does not set this field, so it must be assigned before any click reaches
     * onClick.
     */
    public AlertDialog dialog;
    public final AppCompatActivity context;
    public final Runnable onComplete;
    public final ConcurrentLinkedQueue queue;
    public final boolean unsubscribe;

    public UnsubscribeDialogClickListener(ConcurrentLinkedQueue concurrentLinkedQueue, boolean z, Runnable callback, AppCompatActivity context) {
        this.queue = concurrentLinkedQueue;
        this.unsubscribe = z;
        this.onComplete = callback;
        this.context = context;
        "com.daldebex.mobile.android.beeReader.ui.fragment.t".concat("..ButtonNegative");
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // With an empty queue the release and the callback are skipped, but the peek below still
        // runs and dismisses the dialog.
        KeyValue keyValue = (KeyValue) this.queue.poll();
        if (keyValue != null) {
            if (this.unsubscribe) {
                LabelChannelPool.release((ChannelObj) keyValue.key, "FBLznfLnpLZMjXVDBCSAaXhY");
            }
            Runnable runnable = this.onComplete;
            if (runnable != null) {
                // The callback runs once for each removed entry, each time on its own thread, so
                // runs can overlap with later clicks.
                new Thread(runnable).start();
            }
        }
        // Peeking rather than polling leaves the next channel in the queue, so the following click
        // handles it.
        KeyValue keyValue2 = (KeyValue) this.queue.peek();
        if (keyValue2 == null) {
            this.dialog.dismiss();
            return;
        }
        ChannelObj channelObj = (ChannelObj) keyValue2.key;
        Context context = this.context;
        // show the next channel's icon in the dialog
        Drawable drawable = ChannelObj.getChannelDrawable(context, channelObj);
        this.dialog.setIcon(drawable);
        this.dialog.setTitle(ChannelListHelper.getChannelName(channelObj));
        // set the confirmation message
        CharSequence message = context.getText(R.string.channelList_message_confirm2Unsubscribe);
        // When the message view is not built yet, only the stored text is updated.
        this.dialog.setMessage(message);
        // The dialog is shown again each time entries remain, with the next channel's icon, title
        // and message.
        this.dialog.show();
    }
}
