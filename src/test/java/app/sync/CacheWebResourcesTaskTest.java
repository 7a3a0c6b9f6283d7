/*
 * Checks that CacheWebResourcesTask, run on a simulated wifi connection, leaves an item's page and
 * the resources it links cached, so that a later cache-only fetch through WebResourceHelper is
 * answered without reaching the server. Each test starts a local MockWebServer and calls
 * cacheOverWifi to run the task to completion. It then checks the server's request count and the
 * code loadOffline returns. cacheOverWifi must come first, because the offline loads only read
 * what it stored.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import app.channel3.KeyValue;
import app.channel3.Result;
import app.io.IdBuffer;
import app.pool.CursorRow;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import web.resource.WebResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class CacheWebResourcesTaskTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Runs the task for one item's URLs as CacheWebResourcesWorker does for an article, on wifi. */
    private void cacheOverWifi(String link, String... urls) {
        // The shadowed active network gets wifi transport plus the internet and validated
        // capabilities, so the ConnectivityManager handed to the task below reports a working wifi
        // connection.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        // The same CSS-style selector fills both slots of the array given to the task; it picks
        // images, inputs and scripts by src, links by href, and style elements.
        String selector = "img[^data-], img[src], input[src], link[href], script[src], style";
        ArrayList<KeyValue> resourceUrls = new ArrayList<>();
        // Every test passes the article link as the first URL, and each URL goes in paired with 0.
        for (String url : urls) {
            resourceUrls.add(new KeyValue(url, 0));
        }
        // The buffer is begun before it becomes the task's listener.
        IdBuffer cachedIds = new IdBuffer();
        cachedIds.begin();
        CacheWebResourcesTask task = new CacheWebResourcesTask(1L, link, null, new String[] {selector, selector});
        task.listener = cachedIds;
        // A new empty map per call keeps URLs recorded by one run from reaching the next.
        task.urlsByHash = new ConcurrentSkipListMap<>();
        // The row carries the URL list, with the context under KEY_3 and the connectivity manager
        // under KEY_2.
        CursorRow params = new CursorRow<>(resourceUrls);
        params.put(CursorRow.KEY_3, ctx);
        params.put(CursorRow.KEY_2, cm);
        // The direct executor runs the background step on the test thread, and idling the main
        // looper then runs whatever the task posted there, so the caching is done before any
        // assertion.
        task.executeOnExecutor(Runnable::run, new CursorRow[] {params});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads a URL as the reader does offline (cache only); 5 = answered, 2 = not (504). */
    private int loadOffline(String referer, String url) {
        HashMap<String, String> headers = new HashMap<>();
        // only-if-cached makes OkHttp answer from the cache or fail with 504 without a request,
        // and the max-stale of Integer.MAX_VALUE accepts a cached entry however stale.
        headers.put("Cache-Control", "only-if-cached, max-stale=" + Integer.MAX_VALUE);
        Result<Object[]> cached = WebResourceHelper.fetchResource(WebResourceHelper.getClient(ctx), referer, url, headers);
        // Both outcomes count as enabled; whether the cache answered is read from errorCode.
        assertTrue(url, cached.enabled);
        WebResourceHelper.releaseResources(cached.value);
        return cached.errorCode;
    }

    /** A local server answering /article with the page given and any other path with an image. */
    private static MockWebServer articleServer(final MockResponse page) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/article")) {
                    // The same page object is returned for every /article request, with its
                    // content type set here.
                    return page.setHeader("Content-Type", "text/html; charset=UTF-8");
                }
                return new MockResponse().setHeader("Content-Type", "image/png").setBody("PNGDATA");
            }
        });
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    /**
     * An item's page and the image it shows are fetched over wifi by CacheWebResourcesTask
     * (set up as CacheWebResourcesWorker does for an article); loading them again as the offline
     * reader does ("only-if-cached") is answered from the cache without a request.
     */
    @Test
    public void cachedResourcesAreServedFromCache() throws Exception {
        MockWebServer server = articleServer(new MockResponse()
                .setBody("<html><head><title>A</title></head><body><p>Text</p><img src=\"/pic.png\"></body></html>"));
        try {
            String link = server.url("/article").toString();
            String image = server.url("/pic.png").toString();
            cacheOverWifi(link, link, image);
            // Two requests, one for the page and one for the image it shows.
            assertEquals(2, server.getRequestCount());
            assertEquals(5, loadOffline(link, link));
            assertEquals(5, loadOffline(link, image));
            // The count is unchanged after both offline loads, so neither one reached the server.
            assertEquals(2, server.getRequestCount());
        } finally {
            server.shutdown();
        }
    }

    /**
     * The stylesheet and image the item's page links are cached as well, but only one level
     * deep: the image the stylesheet names is not fetched.
     */
    @Test
    public void linkedResourcesAreCachedOneLevelDeep() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/story":
                        return new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8")
                                .setBody("<html><head><link rel=\"stylesheet\" href=\"/s.css\"></head>"
                                        + "<body><img src=\"/in-page.png\"></body></html>");
                    case "/s.css":
                        return new MockResponse().setHeader("Content-Type", "text/css").setBody("body{background:url(/bg.png)}");
                    default:
                        return new MockResponse().setHeader("Content-Type", "image/png").setBody("PNGDATA");
                }
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            String link = server.url("/story").toString();
            cacheOverWifi(link, link);
            assertEquals(5, loadOffline(link, server.url("/s.css").toString()));
            assertEquals(5, loadOffline(link, server.url("/in-page.png").toString()));
            // /bg.png is named only inside s.css, so it was never fetched and the cache-only load
            // gets the 504 code 2.
            assertEquals(2, loadOffline(link, server.url("/bg.png").toString()));
            // The three requests are /story, /s.css and /in-page.png; the offline loads add none.
            assertEquals(3, server.getRequestCount());
        } finally {
            server.shutdown();
        }
    }

    /** A page whose Refresh header names no target ("0;url") is cached with its image like any other. */
    @Test
    public void refreshWithoutTargetIsCachedAsAPage() throws Exception {
        // The Refresh value has no "=" and so names no target URL.
        MockWebServer server = articleServer(new MockResponse().setHeader("Refresh", "0;url")
                .setBody("<html><body><img src=\"/pic.png\"></body></html>"));
        try {
            String link = server.url("/article").toString();
            cacheOverWifi(link, link);
            assertEquals(5, loadOffline(link, link));
            assertEquals(5, loadOffline(link, server.url("/pic.png").toString()));
            // Page and image: two requests, just as for a page without the header.
            assertEquals(2, server.getRequestCount());
        } finally {
            server.shutdown();
        }
    }
}
