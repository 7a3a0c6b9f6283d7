package com.daldebex.mobile.android.beeReader.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.channel2.ChannelStore;
import pool.ChannelItemPool;
import app.channel3.ChannelObj;
import app.db.DatabaseHelper;
import app.util.AppConstants;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import web.resource.WebResourceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class SynchronizeRssWorkerTest {

    static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
            + "<title>Local news</title><link>%1$s</link><description>d</description>"
            + "<item><title>First story</title><link>%1$sa1</link><guid>%1$sa1</guid><pubDate>Tue, 15 Dec 2026 10:00:00 GMT</pubDate><description>one</description></item>"
            + "<item><title>Second story</title><link>%1$sa2</link><guid>%1$sa2</guid><pubDate>Tue, 15 Dec 2026 11:00:00 GMT</pubDate><description>two</description></item>"
            + "</channel></rss>";

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Serves the feed at /feed (after delaySeconds) and a small page for every other path. */
    static void serve(MockWebServer server, int delaySeconds) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/feed")) {
                    return new MockResponse().setHeader("Content-Type", "application/rss+xml")
                            .setBody(String.format(FEED, server.url("/").toString()))
                            .setHeadersDelay(delaySeconds, TimeUnit.SECONDS);
                }
                return new MockResponse().setHeader("Content-Type", "text/html")
                        .setBody("<html><body><p>page " + request.getPath() + "</p></body></html>");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** Fresh databases (the app keeps its helpers in statics), MainActivity2 started, the served feed subscribed, the network up. */
    static MainActivity2 start(MockWebServer server) {
        if (DatabaseHelper.instance != null) DatabaseHelper.instance.close();
        DatabaseHelper.instance = null;
        AppHelper.ServiceState.setState(3);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        subscribe(main, server.url("/feed").toString());
        networkUp(main);
        return main;
    }

    /** The device is on a validated Wi-Fi network with internet access. */
    static void networkUp(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        for (Network n : cm.getAllNetworks()) shadowOf(cm).setNetworkCapabilities(n, nc);
    }

    /** Subscribes the feed as SubscriptionHelper does: fetch and parse it, then store the channel. */
    static ChannelObj subscribe(Context context, String url) {
        List<ChannelObj> channels = AppConstants.fetchChannels(WebResourceHelper.getClient(context), url, new HashMap()).value;
        ChannelObj channel = channels.get(0);
        if (channel.url == null || channel.url.isEmpty()) channel.url = url;
        List items = channel.getItems();
        channel.itemCount = 0;
        ChannelItemPool.releaseList(items, "");
        channel.id = null;
        assertTrue(ChannelStore.insertChannel(channel).enabled);
        return channel;
    }

    /** Runs the main looper until every piece of work with the tag has finished (bounded). */
    static List<WorkInfo> awaitWork(Context context, String tag) throws Exception {
        List<WorkInfo> infos = null;
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            infos = WorkManager.getInstance(context).getWorkInfosByTag(tag).get();
            boolean done = !infos.isEmpty();
            for (WorkInfo info : infos) done &= info.getState().isFinished();
            if (done) return infos;
            Thread.sleep(100);
        }
        throw new AssertionError("work " + tag + " still running: " + infos);
    }

    static int count(String sql) {
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Job 1: sync all from the drawer menu runs SynchronizeRssWorker over the subscribed feed; its items are stored and the result notification is posted. */
    @Test
    public void syncAllStoresNewItemsAndNotifies() throws Exception {
        serve(server, 0);
        MainActivity2 main = start(server);

        assertTrue(shadowOf(main).clickMenuItem(R.id.channelList_menu_startSyncAll));
        assertEquals(WorkInfo.State.SUCCEEDED, awaitWork(main, "SynchronizeRss").get(0).getState());

        assertEquals(2, count("SELECT COUNT(*) FROM t0030"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(String.format(main.getString(R.string.sychronizationRss_completedWithDetails), "2", "1"),
                String.valueOf(shadowOf(nm).getNotification(259).tickerText));
    }

    /** Job 1: the progress notification's cancel action (SynchronizeRssReceiver) stops a running sync. */
    @Test
    public void cancelFromTheNotificationStopsTheSync() throws Exception {
        serve(server, 3);
        MainActivity2 main = start(server);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        assertTrue(shadowOf(main).clickMenuItem(R.id.channelList_menu_startSyncAll));
        Notification progress = null;
        for (int i = 0; i < 100 && progress == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            progress = shadowOf(nm).getNotification(258);
            Thread.sleep(50);
        }
        progress.actions[0].actionIntent.send();
        awaitWork(main, "SynchronizeRss");

        assertEquals(main.getString(R.string.sychronizationRss_completedWithCancel),
                String.valueOf(shadowOf(nm).getNotification(259).tickerText));
    }
}
