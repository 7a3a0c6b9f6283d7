/*
 * Runnable that clears the given web view's cache; passing true also removes the cached files on
 * disk.
 */
package app.channel;

import android.webkit.WebView;

public final class ClearWebCacheTask implements Runnable {
    public final WebView webView;

    public ClearWebCacheTask(WebView webView) {
        this.webView = webView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.webView.clearCache(true);
    }
}
