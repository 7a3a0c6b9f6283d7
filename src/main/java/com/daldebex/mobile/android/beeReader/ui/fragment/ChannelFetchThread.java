/*
 * Runs the add-by-URL fetch off the UI thread and reports back on it. run calls
 * SubscriptionHelper.fetchChannelDetails. A failed result becomes a posted toast plus a logged
 * warning. A successful one becomes a posted task that shows a ChannelEditFragment in add mode on
 * a clone of the fetched channel, wired to an AddChannelClickListener. On either path the progress
 * dialog host is cancelled when run ends.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.daldebex.mobile.android.beeReader.ui.activity.SubscriptionActivity2;

import app.prefs.helpers.UiHelper;
import app.dialoghost.ProgressDialogHost;
import app.channel3.ChannelObj;
import app.channel3.Result;
import pool.LabelChannelPool;
import app.util.AppConstants;

import java.util.HashMap;

public final class ChannelFetchThread extends Thread {

    public final SubscriptionActivity2 hostActivity;

    public final String channelUrl;

    public final ProgressDialogHost progressDialog;


    public ChannelFetchThread(SubscriptionActivity2 hostActivity, String channelUrl, SubscriptionActivity2 progressDialog) {
        this.hostActivity = hostActivity;
        this.channelUrl = channelUrl;
        this.progressDialog = progressDialog;
    }


    @Override
    public final void run() {
        // Background priority keeps the fetch from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        SubscriptionActivity2 activity = hostActivity;
        // Final so the Runnables posted below can read it after run continues.
        final Result fetchResult
                = SubscriptionHelper.fetchChannelDetails(activity, channelUrl);

        if (!fetchResult.enabled) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(hostActivity, fetchResult.message,
                            Toast.LENGTH_SHORT).show();
                }
            });

            String tag = SubscriptionHelper.FetchChannelClickListener.TAG;
            String message = "print:ResultMessage:" + fetchResult.message;
            HashMap logConfig = AppConstants.LOG_CONFIG;
            Log.w(tag, message);
        } else {
            activity.runOnUiThread(new Runnable() {
                {
                    int marker = SubscriptionHelper.MARKER;
                    "com.daldebex.mobile.android.beeReader.ui.fragment.t".concat(".runOnUiThread");
                }

                @Override
                public final void run() {
                    ChannelObj labelChannel = (ChannelObj) fetchResult.value;

                    FragmentActivity host = hostActivity;
                    int action = ChannelActions.ADD;
                    // The dialog works on this clone, because labelChannel is released to
                    // LabelChannelPool right after the fragment is created.
                    ChannelObj channel = labelChannel.clone();
                    SubscriptionHelper.AddChannelClickListener callback
                            = new SubscriptionHelper.AddChannelClickListener(hostActivity);
                    int marker = SubscriptionHelper.MARKER;
                    new ChannelEditFragment(action, channel, callback).show(host.getSupportFragmentManager(), "channelDetailsDialog");

                    LabelChannelPool.release(labelChannel, "");
                }
            });
        }

        // Runs once the UI work is queued, not after it runs, so the progress dialog can close
        // before the toast or dialog shows.
        UiHelper.cancelProgressDialog(progressDialog);
    }
}
