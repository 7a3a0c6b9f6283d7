package com.daldebex.mobile.android.beeReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import app.channel2.ChannelStore;
import app.channel2.LabelStore;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.db.DatabaseHelper;
import app.db.FreshState;
import app.prefs.PreferenceStore;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher intent brings up MainActivity2 with its drawer and item list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    @Before
    public void fresh() {
        FreshState.reset(); // the app keeps its databases, settings and list holders in statics across tests
        ReadingFixture.freshListHolders();
    }

    /**
     * Fresh install: drawer and an empty item list. Then a channel with items is stored, the app
     * is left (back) and started again: the drawer lists the channel, and opening it lists its items.
     */
    @Test
    public void startShowsDrawerThenStoredChannelOpensToItsItems() throws Exception {
        ActivityController<? extends Activity> first = start();
        Activity activity = first.get();
        idleUntil(() -> "0".equals(text(activity, R.id.allRow_rows)));
        assertEquals("Starred", text(activity, R.id.starredRow_title));
        assertEquals("All channels", text(activity, R.id.allRow_title));
        assertEquals(0, channelList(activity).getCount());
        assertEquals(0, itemList(activity).getChildCount());
        first.pause().stop().destroy();

        // two channels of one publisher, stored the way a subscription stores them
        store("Bee News", "First story", "Second story");
        store("Wasp News", "Other story");

        Activity again = start().get();
        ExpandableListView drawer = channelList(again);
        idleUntil(() -> drawer.getCount() > 0);
        assertTrue(hasText(drawer, "Bee Press"));
        assertEquals("3", text(again, R.id.allRow_rows));
        drawer.expandGroup(0);
        idleUntil(() -> rowOf(drawer, "Bee News") >= 0);

        int row = rowOf(drawer, "Bee News");
        int position = drawer.getFirstVisiblePosition() + row;
        ViewGroup items = itemList(again);
        drawer.performItemClick(drawer.getChildAt(row), position, drawer.getItemIdAtPosition(position));
        idleUntil(() -> hasText(items, "First story") && hasText(items, "Second story")
                && !hasText(items, "Other story"));
    }

    /** The start after an update from database version 120: a channel's sync interval set in basic mode moves from the settings to its extras (key 259). */
    @Test
    public void startAfterUpdateKeepsAChannelsSyncInterval() throws Exception {
        store("Bee News");
        long id = ChannelStore.findChannelByName("http://127.0.0.1/" + "Bee News".hashCode() + ".xml").id;
        DatabaseHelper.getInstance().getWritableDatabase().setVersion(120);
        FreshState.databases();
        PreferenceStore.prefs.edit().putInt("basic." + id + ".SyncInterval", 30).commit();

        start();
        assertEquals(30, ChannelStore.findFirstByRange(id, 259L).value);
    }

    private static void store(String title, String... itemTitles) {
        ChannelObj channel = new ChannelObj();
        channel.subtitle = "http://127.0.0.1/" + title.hashCode() + ".xml"; // the feed URL
        channel.itemTitle = title;
        channel.putExtra(null, 256, LabelStore.getOrCreateLabel("CP", null, "Bee Press").value.labelId, 1);
        for (String itemTitle : itemTitles) {
            ChannelItem item = new ChannelItem();
            item.reset4();
            item.setLayoutAndMode(4);
            item.setPrimaryUrl("http://127.0.0.1/" + itemTitle.hashCode());
            item.setRawValue(itemTitle);
            item.date = new Date();
            channel.addItem(item);
        }
        assertTrue(ChannelStore.insertChannel(channel).enabled);
    }

    private static ActivityController<? extends Activity> start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launch).setup();
    }

    /** The app loads its lists on its own threads and posts back: run the main looper until done. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // frames lay out the views
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static int rowOf(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) return i;
        }
        return -1;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ExpandableListView channelList(Activity a) {
        return a.findViewById(R.id.drawer_channelListFragment).findViewById(R.id.expandableList);
    }

    private static ViewGroup itemList(Activity a) {
        return a.findViewById(R.id.itemViewPager).findViewById(R.id.recycler_view);
    }
}
