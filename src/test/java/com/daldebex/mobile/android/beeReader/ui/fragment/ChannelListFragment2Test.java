/*
 * Checks that drawer selections drive the item list. It covers the All and Starred rows, a channel
 * inside an expanded publisher, another publisher row and, under label sorting, a label row. Two
 * channels are subscribed under different publishers, only the first with a label, and b1 is
 * starred through the service after launch.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import static com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture.*;

import android.widget.ExpandableListView;
import android.widget.Spinner;
import app.channel2.ChannelItemService;
import app.channel3.ChannelItem;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import java.util.List;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's All, Starred, publisher, channel and label rows select what the item list shows. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListFragment2Test {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * The flat position is turned into the child on screen by subtracting the first visible
     * position, then clicked with that position's id, as a tap would be.
     */
    private static void click(ExpandableListView drawer, int flatPosition) {
        drawer.performItemClick(drawer.getChildAt(flatPosition - drawer.getFirstVisiblePosition()), flatPosition,
                drawer.getItemIdAtPosition(flatPosition));
    }

    @Test
    public void drawerSelectionsShowTheirItems() throws Exception {
        subscribe(server, "ChanA", "PubP", "LabL", "a1", "a2");
        Thread.sleep(1100); // pubDate has whole seconds: b1 must be newer than a1, not tied with it
        List<ChannelItem> b = subscribe(server, "ChanB", "PubQ", null, "b1");
        MainActivity2 a = launch();
        ChannelItemService.starItemWithTransaction(b.get(0), true);
        ExpandableListView drawer = a.findViewById(R.id.expandableList);
        // publishers sorting: PubP, PubQ
        assertSoon(List.of("PubP", "PubQ"), () -> texts(drawer).size() > 4 ? List.of(texts(drawer).get(0), texts(drawer).get(4)) : texts(drawer));

        a.findViewById(R.id.allRow).performClick();
        // The All list starts with b1, the newest item.
        assertSoon(List.of("b1", "a1", "a2"), () -> titles(a));

        a.findViewById(R.id.starredRow).performClick();
        assertSoon(List.of("b1"), () -> titles(a));

        // Expanding group 0 puts ChanA at flat position 1 and moves PubQ down to 2.
        drawer.expandGroup(0);
        idleUntil(() -> false, 300);
        click(drawer, 1); // channel ChanA under PubP
        assertSoon(List.of("a1", "a2"), () -> titles(a));
        click(drawer, 2); // publisher PubQ
        assertSoon(List.of("b1"), () -> titles(a));

        ((Spinner) a.findViewById(R.id.spChannelListSorting)).setSelection(1); // labels sorting: LabL, ChanB
        // Under label sorting LabL comes first, so flat position 0 is the label row clicked next.
        assertSoon("LabL", () -> texts(drawer).isEmpty() ? null : texts(drawer).get(0));
        click(drawer, 0); // label LabL
        assertSoon(List.of("a1", "a2"), () -> titles(a));
    }
}
