package com.daldebex.mobile.android.beeReader.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.analytics.DateUtils2;
import app.channel2.ChannelStore;
import pool.ChannelItemPool;
import app.channel3.ChannelObj;
import app.db.DatabaseHelper;
import app.prefs.PreferenceStore;
import app.util.AppConstants;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.receiver.SynchronizeRssOnScheduleAlarmReceiver;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.HashMap;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import web.resource.WebResourceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** A feed served on 127.0.0.1 and subscribed, the network up, work waited for: what the sync tests share. */
public final class SyncFixture {

    private SyncFixture() {
    }

    public static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
            + "<title>Local news</title><link>%1$s</link><description>d</description>"
            + "<item><title>First story</title><link>%1$sa1</link><guid>%1$sa1</guid><pubDate>Tue, 15 Dec 2026 10:00:00 GMT</pubDate><description>one</description></item>"
            + "<item><title>Second story</title><link>%1$sa2</link><guid>%1$sa2</guid><pubDate>Tue, 15 Dec 2026 11:00:00 GMT</pubDate><description>two</description></item>"
            + "</channel></rss>";

    /** Serves the feed at /feed (after delaySeconds) and a small page for every other path. */
    public static void serve(MockWebServer server, int delaySeconds) throws Exception {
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

    /** The feed at /feed; each item page /aN shows an image /aN.png, the pages sent after delaySeconds. */
    public static void serveWithImages(MockWebServer server, int delaySeconds) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/feed")) {
                    return new MockResponse().setBody(String.format(FEED, server.url("/")));
                }
                if (path.endsWith(".png")) return new MockResponse().setHeader("Content-Type", "image/png").setBody("PNG");
                return new MockResponse().setHeader("Content-Type", "text/html").setBodyDelay(delaySeconds, TimeUnit.SECONDS)
                        .setBody("<html><body><p>page " + path + "</p><img src=\"" + path + ".png\"></body></html>");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /**
     * WorkManager keeps its instance in statics across Robolectric's per-test applications (and its
     * workers would get the earlier test's context): drop it, so the next WorkManager.getInstance
     * initialises from this test's BeeReader.
     */
    public static void freshWorkManager() throws Exception {
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorkManagerImpl.setDelegate(null);
    }

    /** Fresh databases and WorkManager (the app keeps them in statics), the served feed subscribed, the network up. */
    public static void prepare(MockWebServer server) throws Exception {
        subscribe(ready(), server.url("/feed").toString());
    }

    /** Fresh databases and WorkManager, the network up: a sync may run. */
    public static Context ready() throws Exception {
        // the start's periodic SchedulerWorker would otherwise sync on its own when a test makes a sync due
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelUniqueWork("SchedulerWorker").getResult().get();
        freshWorkManager();
        if (DatabaseHelper.instance != null) DatabaseHelper.instance.close();
        DatabaseHelper.instance = null;
        AppHelper.ServiceState.setState(3);
        Context app = RuntimeEnvironment.getApplication();
        networkUp(app);
        return app;
    }

    /** prepare, with MainActivity2 started first. */
    public static MainActivity2 start(MockWebServer server) throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        prepare(server);
        return main;
    }

    /** Makes the scheduled sync due and sends its alarm, as the system does with no screen open. */
    public static void alarm(Context context) {
        PreferenceStore.CacheSettings.setExpiryDate(DateUtils2.getUtcCalendar());
        context.sendBroadcast(new Intent(context, SynchronizeRssOnScheduleAlarmReceiver.class)
                .setAction("com.daldebex.mobile.android.beeReader.intent.action.SynchronizeRssOnScheduleAlarmReceiver"));
    }

    /** The device is on a validated Wi-Fi network with internet access. */
    public static void networkUp(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
        for (Network n : cm.getAllNetworks()) shadowOf(cm).setNetworkCapabilities(n, nc);
    }

    /** Subscribes the feed as SubscriptionHelper does: fetch and parse it, then store the channel with AddChannelClickListener's item count. */
    public static ChannelObj subscribe(Context context, String url) {
        List<ChannelObj> channels = AppConstants.fetchChannels(WebResourceHelper.getClient(context), url, new HashMap()).value;
        ChannelObj channel = channels.get(0);
        List items = channel.getItems();
        channel.itemCount = 0;
        ChannelItemPool.releaseList(items, "");
        channel.id = null;
        channel.count = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(2, ChannelObj.getAllChannels(context));
        assertTrue(ChannelStore.insertChannel(channel).enabled);
        return channel;
    }

    /** Runs the main looper until every piece of work with the tag has finished (bounded). */
    public static List<WorkInfo> awaitWork(Context context, String tag) throws Exception {
        List<WorkInfo> infos = null;
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // delayed work comes due
            infos = WorkManager.getInstance(context).getWorkInfosByTag(tag).get();
            boolean done = !infos.isEmpty();
            for (WorkInfo info : infos) done &= info.getState().isFinished();
            if (done) {
                shadowOf(Looper.getMainLooper()).idle(); // what the work posted before it ended
                return infos;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("work " + tag + " still running: " + infos);
    }

    public static int count(String sql) {
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
