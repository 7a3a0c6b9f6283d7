package com.daldebex.mobile.android.beeReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.db.tables.ItemDao;
import com.daldebex.mobile.android.beeReader.R;
import app.channel2.ChannelStore;
import app.channel2.LabelStore;
import app.channel2.ChannelItemService;
import app.channel3.ChannelHolders;
import app.channel3.ChannelItem;
import app.channel3.LabelChannelHelper;
import app.channel3.ChannelObj;
import app.database.TransactionManager;
import app.pool.ObservableHolder;
import app.prefs.PreferenceStore;
import app.channel3.LabelRecord;
import app.channel3.Result;
import app.util.AppConstants;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import web.resource.WebResourceHelper;

/** Subscribes feeds from a local server the way the subscription screen stores them, and starts the app. */
public final class ReadingFixture {
    private ReadingFixture() {
    }

    /** Reads an RSS feed served on 127.0.0.1 and stores the channel with its items, its publisher and labels. */
    @SuppressWarnings("unchecked")
    public static List<ChannelItem> subscribe(MockWebServer server, String title, String publisher, String label, String... items) {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>")
                .append(title).append("</title><link>http://example.test/</link>");
        long day = 86400000L;
        for (int i = 0; i < items.length; i++) {
            rss.append("<item><title>").append(items[i]).append("</title><link>").append(server.url("/" + items[i]))
                    .append("</link><description>Body of ").append(items[i]).append("</description><pubDate>")
                    .append(new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.ENGLISH)
                            .format(new java.util.Date(System.currentTimeMillis() - (i + 1) * day)))
                    .append("</pubDate></item>");
        }
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/xml; charset=UTF-8")
                .setBody(rss.append("</channel></rss>").toString()));
        Context ctx = RuntimeEnvironment.getApplication();
        String url = server.url("/" + title + ".xml").toString();
        Result r = AppConstants.fetchChannels(WebResourceHelper.getClient(ctx), url, new HashMap<String, String>());
        assertTrue(r.message, r.enabled);
        ChannelObj channel = ((List<ChannelObj>) r.value).get(0);
        List<ChannelItem> fetched = new ArrayList<>(channel.getItems());
        channel.getItems().clear();
        channel.itemCount = 0;
        // as AddChannelClickListener stores it (publisher and label as the label screens make them)
        channel.subtitle = url;
        channel.itemTitle = title;
        channel.count = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(2, ChannelObj.getAllChannels(ctx));
        Result<LabelRecord> pub = LabelStore.getOrCreateLabel("CP", null, publisher);
        channel.putExtra(null, 256, pub.value.labelId, 1);
        if (label != null) {
            Result<LabelRecord> lab = LabelStore.getOrCreateLabel("CU", null, label);
            channel.putExtra(null, 256, lab.value.labelId, 1);
        }
        assertTrue(ChannelStore.insertChannel(channel).enabled);
        ChannelObj stored = ChannelStore.findChannelByName(url);
        // then its items as RssSyncTask stores a sync's new items
        for (ChannelItem it : fetched) it.channelId = stored.id;
        TransactionManager tm = new TransactionManager(3);
        tm.beginTransaction("t-read");
        try {
            assertTrue(ChannelItemService.insertItems(tm, fetched).enabled);
            tm.setTransactionSuccessful();
        } finally {
            tm.endTransaction("t-read");
        }
        return fetched;
    }

    /** As in a new process: the list holders drop the previous test's cursors and screens. */
    public static void freshListHolders() {
        for (ObservableHolder<?> h : new ObservableHolder<?>[] {ChannelHolders.cursorHolder, LabelChannelHelper.retirer}) {
            h.observers.clear();
            h.value = null;
            h.pendingValue = null;
            h.action = 0;
            h.hasValue = false;
        }
    }

    private static Activity shown;
    private static final Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    /** Fires the launcher intent as LaunchApp does. */
    public static <T extends Activity> T launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(cls, launch).setup().get();
        shown = activity;
        idleUntil(() -> false, 500);
        return activity;
    }

    /** Runs the main looper until the condition holds (background loads post back), at most a few seconds. */
    public static boolean idleUntil(BooleanSupplier done, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // draw a frame as the screen would: scrollers such as the drawer's settle while drawn
            if (shown != null && !shown.isFinishing()) shown.getWindow().getDecorView().draw(frame);
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Asserts what background loads post back: idles until it is the expected value, at most a minute. */
    public static <T> void assertSoon(T expected, Supplier<T> actual) {
        idleUntil(() -> expected.equals(actual.get()), 60000);
        assertEquals(expected, actual.get());
    }

    /** The item titles (texts named like "a1") the item list shows, top to bottom. */
    public static List<String> titles(MainActivity2 a) {
        List<String> out = new ArrayList<>();
        for (String t : listTexts(a)) if (t.matches("[a-z]+\\d")) out.add(t);
        return out;
    }

    /** Scrolls the item list to its first row, lays it out, and returns its row texts. */
    static List<String> listTexts(MainActivity2 a) {
        RecyclerView rv = a.getItemListFragment().recyclerView;
        idleUntil(() -> false, 300); // a click may start a smooth scroll first
        ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        idleUntil(() -> false, 300);
        return texts(rv);
    }

    /** Item statuses as stored: 1 read, 4 unread, 8 deleted (later purged, 16777216). */
    static List<Integer> statuses(List<ChannelItem> items) {
        List<Integer> out = new ArrayList<>();
        for (ChannelItem it : items) out.add(ItemDao.getStatusById(it.id, new TransactionManager(1).readDatabase));
        return out;
    }

    /** The list row showing the title, once the list has loaded it. */
    public static View row(MainActivity2 a, String title) {
        RecyclerView rv = a.getItemListFragment().recyclerView;
        View[] found = new View[1];
        idleUntil(() -> {
            listTexts(a);
            for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(title)) found[0] = rv.getChildAt(i);
            return found[0] != null;
        }, 60000);
        if (found[0] == null) throw new AssertionError(title + " not shown: " + texts(rv));
        return found[0];
    }

    /** Starts the app and opens All from the drawer, once its list shows the stored items. */
    public static MainActivity2 openAll() throws Exception {
        MainActivity2 a = launch();
        a.findViewById(R.id.allRow).performClick();
        idleUntil(() -> !titles(a).isEmpty(), 60000);
        return a;
    }

    /** Texts of all TextViews under v, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
