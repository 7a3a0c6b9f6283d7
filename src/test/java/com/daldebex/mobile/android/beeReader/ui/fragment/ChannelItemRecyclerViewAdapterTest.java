/*
 * Turns swipe-to-delete off and mark-read-on-scroll on for the all-channels list by writing the
 * preference keys the settings screen uses. This happens before the list is opened. The test then
 * clicks the delete button this setting shows on a row, and scrolls the list to check that rows
 * scrolled past are marked read.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import static com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture.*;

import androidx.recyclerview.widget.RecyclerView;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import java.util.List;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two list settings: with swipe-to-delete off the row has a delete button; mark-read-on-scroll. */
@RunWith(RobolectricTestRunner.class)
public class ChannelItemRecyclerViewAdapterTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void deleteButtonWithSwipeOffAndMarkReadOnScroll() throws Exception {
        List<ChannelItem> items = subscribe(server, "Chan", "Pub", null, "x1", "x2", "x3", "x4", "x5", "x6", "x7", "x8");
        // the two settings as the settings screen stores them
        ChannelObj all = ChannelObj.getAllChannels(RuntimeEnvironment.getApplication());
        // Both values must be stored before openAll, so that the list is built with them.
        PreferenceStore.setBoolean(PreferenceStore.getKeyList(all, PrefDefaults.PrefTable.swipeToDelete), false);
        PreferenceStore.setBoolean(PreferenceStore.getKeyList(all, PrefDefaults.PrefTable.markAsReadOnScroll), true);
        MainActivity2 a = openAll();

        row(a, "x2").findViewById(R.id.channelItemListRow_markDeleted).performClick();
        // Only x2 changes, to the deleted value; the rest stay unread.
        assertSoon(List.of(4, 8, 4, 4, 4, 4, 4, 4), () -> statuses(items));

        // scrolling three rows (98 px each) past the top marks the rows gone by read
        RecyclerView rv = a.getItemListFragment().recyclerView;
        // Ten 30 px steps scroll 300 px in total, with 50 ms of idling after each step. At 98 px
        // per row that passes three rows, x1 to x3. x1 and x3 turn read, while x2 keeps its
        // deleted value.
        for (int i = 0; i < 10; i++) {
            rv.scrollBy(0, 30);
            idleUntil(() -> false, 50);
        }
        assertSoon(List.of(1, 8, 1, 4, 4, 4, 4, 4), () -> statuses(items));
    }
}
