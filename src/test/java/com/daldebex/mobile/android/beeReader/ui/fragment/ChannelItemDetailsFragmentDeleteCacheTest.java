/*
 * Checks the three buttons of the item-details delete dialog against the shared HTTP disk cache
 * and the WebView cookie store. One item is subscribed and opened, and then the server is switched
 * to answer every path with a small HTML page. Each round of the loop first refills the cache by
 * fetching the page through the app's OkHttp client and sets a cookie, so both are present at its
 * start. It then opens the dialog from the toolbar, clicks one button and waits for the expected
 * mix of cleared and kept stores.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import static com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.CookieManager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import java.io.IOException;
import java.net.InetAddress;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import web.resource.WebResourceHelper;

/** The details page's delete dialog; "cache" empties the web cache, "cookies" drops the cookies, "both" resets the two. */
@RunWith(RobolectricTestRunner.class)
public class ChannelItemDetailsFragmentDeleteCacheTest {
    /**
     * One server per test instance; the test starts it itself, and stop shuts it down afterwards.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * True when the disk cache lists at least one URL; an IOException is turned into a test
     * failure so the method can be used inside lambdas.
     */
    private static boolean cached() {
        try {
            return WebResourceHelper.diskCache.urls().hasNext();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void deleteCacheCookiesOrBoth() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        subscribe(server, "Chan", "Pub", null, "x1");
        MainActivity2 a = openAll();
        row(a, "x1").performClick();
        String page = server.url("/x1").toString();
        assertTrue(idleUntil(() -> a.getItemDetailsFragment() != null
                && page.equals(shadowOf(a.getItemDetailsFragment().webView).getLastLoadedUrl()), 60000));
        // Replaces the feed responses, so the fetches repeated in the loop keep getting an HTML
        // page.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "text/html").setBody("<p>page</p>");
            }
        });
        CookieManager cookies = CookieManager.getInstance();
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            // try-with-resources closes the response once its body has been read in full.
            try (Response r = WebResourceHelper.getClient(a).newCall(new Request.Builder().url(page).build()).execute()) {
                r.body().string(); // cached as the app caches pages
            }
            cookies.setCookie(page, "s=1");
            assertTrue(cached());
            ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.channelItemDetails_menu_deleteCacheAndCookie, 0);
            // The dialog shows asynchronously, so the test waits for it before taking a button.
            assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60000));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // The expected effects per button: NEGATIVE gives cache=true and cookie=false, so the
            // wait needs the cache empty and the cookie still set. POSITIVE keeps the cache and
            // clears the cookie. NEUTRAL clears both.
            boolean cache = button != DialogInterface.BUTTON_POSITIVE, cookie = button != DialogInterface.BUTTON_NEGATIVE;
            assertTrue(idleUntil(() -> cache != cached() && cookie == (cookies.getCookie(page) == null), 60000));
        }
    }
}
