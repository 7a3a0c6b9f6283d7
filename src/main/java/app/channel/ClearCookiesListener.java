/*
 * Dialog click handler that wipes every web view cookie on a background thread. onClick starts a
 * new thread at lowered priority and gets the shared cookie jar, creating it on first use under a
 * class lock. It then removes all cookies, removes session cookies and flushes, in that order.
 */
package app.channel;

import android.content.DialogInterface;
import android.os.Process;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemDetailsFragment;

import web.resource.WebResourceHelper;

public final class ClearCookiesListener implements DialogInterface.OnClickListener {
    public final MainActivity2 activity;

    public ClearCookiesListener(MainActivity2 mainActivity2) {
        this.activity = mainActivity2;
        StringBuilder sb = ChannelItemDetailsFragment.sharedBuilder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public final void run() {
                // Priority 10 is the Android background priority, so the cookie wipe does not
                // compete with the UI thread.
                Process.setThreadPriority(10);
                MainActivity2 mainActivity2 = ClearCookiesListener.this.activity;
                WebResourceHelper.WebViewCookieJar cookieJar;
                // lazily create the shared cookie jar
                synchronized (WebResourceHelper.WebViewCookieJar.class) {
                    // The check and the assignment both happen inside the class lock, so two
                    // threads running at once cannot each build their own jar.
                    if (WebResourceHelper.WebViewCookieJar.instance == null) {
                        WebResourceHelper.WebViewCookieJar.instance = new WebResourceHelper.WebViewCookieJar();
                    }
                    cookieJar = WebResourceHelper.WebViewCookieJar.instance;
                }
                cookieJar.cookieManager.removeAllCookies(null);
                cookieJar.cookieManager.removeSessionCookies(null);
                // Flushing comes last so that both removals are written out.
                cookieJar.cookieManager.flush();
            }
        }.start();
    }
}
