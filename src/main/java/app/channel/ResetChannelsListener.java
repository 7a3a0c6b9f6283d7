/*
 * Dialog click handler that clears the web cache for the details fragment's web view through the
 * item-utils helper, on a new background thread.
 */
package app.channel;

import android.content.DialogInterface;
import android.os.Process;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemDetailsFragment;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils;

public final class ResetChannelsListener implements DialogInterface.OnClickListener {
    public final MainActivity2 activity;
    public final ChannelItemDetailsFragment fragment;

    public ResetChannelsListener(ChannelItemDetailsFragment channelItemDetailsFragment, MainActivity2 mainActivity2) {
        this.fragment = channelItemDetailsFragment;
        this.activity = mainActivity2;
        StringBuilder sb = ChannelItemDetailsFragment.sharedBuilder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public final void run() {
                // Background priority keeps the cache clearing from competing with the UI thread.
                // The fragment's web view field is read only when the thread runs.
                Process.setThreadPriority(10);
                ChannelItemUtils.clearWebCache(ResetChannelsListener.this.activity, ResetChannelsListener.this.fragment.webView);
            }
        }.start();
    }
}
