/*
 * Dialog click handler that does its work on a lowered-priority background thread. It first clears
 * the web cache for the details fragment's web view through the item-utils helper, then wipes all
 * cookies from the shared cookie jar. The jar is created on first use under a class lock, and the
 * cookie steps are the same as in the cookie-only handler.
 */
package app.channel;

import android.content.DialogInterface;
import android.os.Process;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemDetailsFragment;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils;

import web.resource.WebResourceHelper;

public final class ResetAppDataListener implements DialogInterface.OnClickListener {
    public final MainActivity2 activity;
    public final ChannelItemDetailsFragment fragment;

    public ResetAppDataListener(ChannelItemDetailsFragment channelItemDetailsFragment, MainActivity2 mainActivity2) {
        this.fragment = channelItemDetailsFragment;
        this.activity = mainActivity2;
        StringBuilder sb = ChannelItemDetailsFragment.sharedBuilder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public final void run() {
                Process.setThreadPriority(10);
                // The activity and the fragment's web view are read on the worker thread when it
                // runs, not when the button is pressed.
                ChannelItemUtils.clearWebCache(ResetAppDataListener.this.activity, ResetAppDataListener.this.fragment.webView);
                WebResourceHelper.WebViewCookieJar cookieJar;
                // lazily create the shared cookie jar
                synchronized (WebResourceHelper.WebViewCookieJar.class) {
                    if (WebResourceHelper.WebViewCookieJar.instance == null) {
                        WebResourceHelper.WebViewCookieJar.instance = new WebResourceHelper.WebViewCookieJar();
                    }
                    cookieJar = WebResourceHelper.WebViewCookieJar.instance;
                }
                // Cookies are removed only after the cache call returns, because both steps run in
                // order on the same thread.
                cookieJar.cookieManager.removeAllCookies(null);
                cookieJar.cookieManager.removeSessionCookies(null);
                cookieJar.cookieManager.flush();
            }
        }.start();
    }
}
