/*
 * A Robolectric test that stores one channel with three items and starts the main screen. It stars
 * and deletes rows through their buttons, then checks the item and archive tables before and after
 * each list load. The private helpers advance the main looper in 50 ms slices with short real
 * sleeps, so that loads on other threads can post back. They also read two tables as "title
 * status" strings and find a list row by its title. The star clicks are settled before any delete,
 * and each table check follows a reload.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.channel2.ChannelStore;
import app.channel2.LabelStore;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.db.DatabaseHelper;
import app.db.RssDbHelper;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rows deleted from the item list stay until the list loads again; then housekeeping
 * (ChannelItemUtils.scheduleHousekeeping) removes them and keeps the rest, the starred copies in the archive included.
 * Archive rows deleted in the Starred list go at its next load (ArchiveItemsTask); the other starred rows stay.
 */
@RunWith(RobolectricTestRunner.class)
public class HousekeepingTest {

    @Test
    public void housekeepingRemovesDeletedItemsAndKeepsStarredCopies() throws Exception {
        ChannelObj channel = new ChannelObj();
        channel.subtitle = "http://127.0.0.1/bee.xml";
        channel.itemTitle = "Bee News";
        // Attaches the publisher label created under "CP", the way ReadingFixture.subscribe
        // attaches one.
        channel.putExtra(null, 256, LabelStore.getOrCreateLabel("CP", null, "Bee Press").value.labelId, 1);
        for (String title : new String[] {"Keep story", "Gone story", "Starred story"}) {
            ChannelItem item = new ChannelItem();
            item.reset4();
            item.setLayoutAndMode(4);
            item.setPrimaryUrl("http://127.0.0.1/" + title.hashCode());
            item.setRawValue(title);
            item.date = new Date();
            channel.addItem(item);
        }
        assertTrue(ChannelStore.insertChannel(channel).enabled);
        // the list setting that shows a delete button on each row
        PreferenceStore.setBoolean(PreferenceStore.getKeyList(ChannelObj.getAllChannels(RuntimeEnvironment.getApplication()),
                PrefDefaults.PrefTable.swipeToDelete), false);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewGroup list = main.findViewById(R.id.itemViewPager).findViewById(R.id.recycler_view);
        // Waits up to a minute of wall-clock time for the first load to render the rows.
        idle(60000, () -> row(list, "Starred story") != null);

        row(list, "Starred story").findViewById(R.id.channelItemListRow_markStarred).performClick();
        row(list, "Keep story").findViewById(R.id.channelItemListRow_markStarred).performClick();
        // The condition is never true, so this runs the looper for the full half second and lets
        // the star clicks settle before the deletes.
        idle(500, () -> false);
        row(list, "Starred story").findViewById(R.id.channelItemListRow_markDeleted).performClick();
        row(list, "Gone story").findViewById(R.id.channelItemListRow_markDeleted).performClick();
        steps(120); // 6 s: the deleted rows wait for the next list load
        // Each entry is "title status". The two deleted rows are still stored with status 8, and
        // the kept row is 4 (unread).
        ReadingFixture.assertSoon(List.of("Keep story 4", "Gone story 8", "Starred story 8"), () -> items());

        main.startLoadingItems(); // the list loads again, as after a sync, and housekeeping follows
        steps(120);
        ReadingFixture.assertSoon(List.of("Keep story 4"), () -> items());
        // Rows are ordered by _id, so the item starred first comes first in the archive.
        ReadingFixture.assertSoon(List.of("Starred story 0", "Keep story 0"), () -> archive());

        // in the Starred list, one starred item is deleted from its details screen; the list's next load removes it
        main.findViewById(R.id.starredRow).performClick();
        idle(60000, () -> row(list, "Starred story") != null);
        row(list, "Starred story").performClick();
        // The details screen is ready once the archive holder has a value.
        idle(60000, () -> app.channel3.ChannelHolders.archiveHolder.getValue() != null);
        main.findViewById(R.id.channelItemDetails_toolbar_markDeleted).performClick();
        steps(120);
        // The archive row now carries status 8 but stays until the Starred list loads again.
        ReadingFixture.assertSoon(List.of("Starred story 8", "Keep story 0"), () -> archive());
        // Opening Starred again starts the load that removes the deleted archive row.
        main.findViewById(R.id.starredRow).performClick();
        steps(120);
        ReadingFixture.assertSoon(List.of("Keep story 0"), () -> archive());
    }

    /**
     * The archive and the item list live in separate databases, one behind RssDbHelper and one
     * behind DatabaseHelper.
     */
    private static List<String> archive() {
        return rows(RssDbHelper.getInstance().getReadableDatabase(), "SELECT t1010_c0040, t1010_c00b0 FROM t1010 ORDER BY _id");
    }

    private static List<String> items() {
        return rows(DatabaseHelper.getInstance().getReadableDatabase(), "SELECT t0030_c0020, t0030_c0090 FROM t0030 ORDER BY _id");
    }

    /**
     * Joins the first two columns of each row with a space. A null column appears as "null", which
     * would make the list comparisons fail.
     */
    private static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0) + " " + c.getString(1));
            }
        }
        return out;
    }

    /**
     * Runs a fixed amount of looper time: n slices of 50 ms each, so 120 gives 6 s. The 10 ms real
     * sleep per slice adds about 1.2 s of wall-clock time.
     */
    private static void steps(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10); // the list loads on its own thread
        }
    }

    /**
     * Stops as soon as the condition holds or the wall-clock time runs out. A timeout returns
     * silently, so the caller's next row() call may get null.
     */
    private static void idle(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Checks only the recycler's current children, the rows laid out now. Returns null when no row
     * shows the title.
     */
    private static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            TextView t = r.findViewById(R.id.channelItemListRow_itemTitle);
            if (t != null && title.contentEquals(t.getText())) return r;
        }
        return null;
    }
}
