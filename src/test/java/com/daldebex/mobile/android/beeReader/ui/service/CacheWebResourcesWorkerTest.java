package com.daldebex.mobile.android.beeReader.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.work.WorkInfo;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After a sync, CacheWebResourcesWorker caches the items' pages and images for reading offline. */
@RunWith(RobolectricTestRunner.class)
public class CacheWebResourcesWorkerTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** SyncFixture's feed and pages with images, synced from the drawer menu with the pages cached. */
    private MainActivity2 start() throws Exception {
        SyncFixture.serveWithImages(server, 0);
        MainActivity2 main = SyncFixture.start(server);
        // the sync settings' offline web content box, for all channels
        PreferenceStore.setBoolean(PreferenceStore.getKeyList(ChannelObj.getAllChannels(main), PrefDefaults.PrefTable.cacheWebPage), true);
        assertTrue(shadowOf(main).clickMenuItem(R.id.channelList_menu_startSyncAll));
        SyncFixture.awaitWork(main, "SynchronizeRss");
        return main;
    }

    /** The page and its image are read from the cache by the details screen once the server is gone and the device offline. */
    @Test
    public void detailsShowTheCachedPageOffline() throws Exception {
        MainActivity2 main = start();
        assertEquals(WorkInfo.State.SUCCEEDED, SyncFixture.awaitWork(main, CacheWebResourcesWorker.class.getName()).get(0).getState());
        String link = server.url("/a2").toString();
        server.shutdown();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);

        ViewGroup items = main.findViewById(R.id.itemViewPager).findViewById(R.id.recycler_view);
        View row = null;
        for (int i = 0; i < 3000 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20); // the list loads on its own thread
            row = rowWith(items, "Second story");
        }
        row.performClick();
        WebView web = null;
        for (int i = 0; i < 3000 && (web == null || !link.equals(shadowOf(web).getLastLoadedUrl())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            web = main.findViewById(R.id.channelItemDetails_description);
        }
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // the WebView asks its client for the page, then for the image
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, link);
        assertEquals("<html><body><p>page /a2</p><img src=\"/a2.png\"></body></html>", new String(page.getData().readAllBytes()));
        WebResourceResponse image = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, link + ".png");
        assertEquals("PNG", new String(image.getData().readAllBytes()));
    }
    private static View rowWith(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = rowWith(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return v.getParent() instanceof androidx.recyclerview.widget.RecyclerView ? v : found;
            }
        }
        return null;
    }
}
