/*
 * Exercises the item list's row controls on six items, checking statuses in subscription order. It
 * marks x1 read with its button, stars x2 and swipes x3 away, since swipe-to-delete is the
 * default. It then toggles the unread/all filter twice. Finally it uses the mark-items-read
 * dialog, which marks the older items read and leaves only x2 in the unread-only list.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import static com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture.*;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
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

/** The item list's row buttons, swipe, unread/all filter and mark-items-read dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChannelItemListFragment3Test {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** A finger drag across the row, left to right. */
    private static void swipe(RecyclerView rv, View row) {
        // All the events share one down time t. Ten moves advance 10 ms and 30 px each, from x=10
        // to 310 along the row's vertical centre, and the up event lands at 310 px after 120 ms.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 30, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 310, y, 0));
        // A second of idling lets the swipe finish and its status change reach the list.
        idleUntil(() -> false, 1000);
    }

    private static void menu(MainActivity2 a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Each menu action gets a second for the list to reload.
        idleUntil(() -> false, 1000);
    }

    @Test
    public void rowButtonsSwipeFilterAndMarkItemsRead() throws Exception {
        List<ChannelItem> items = subscribe(server, "Chan", "Pub", null, "x1", "x2", "x3", "x4", "x5", "x6");
        MainActivity2 a = openAll();
        assertSoon(List.of("x1", "x2", "x3", "x4", "x5"), () -> titles(a));

        row(a, "x1").findViewById(R.id.channelItemListRow_markRead).performClick();
        View star = row(a, "x2").findViewById(R.id.channelItemListRow_markStarred);
        star.performClick();
        // A starred row shows it by putting its star view in the selected state.
        assertEquals(true, star.isSelected());
        // swipe to delete is on by default: the row's delete button is hidden, a swipe deletes
        assertEquals(View.GONE, row(a, "x3").findViewById(R.id.channelItemListRow_markDeleted).getVisibility());
        swipe(a.getItemListFragment().recyclerView, row(a, "x3"));
        // x1 is read by its button, x2 stays unread (starring does not change it), and x3 is
        // deleted by the swipe.
        assertSoon(List.of(1, 4, 8, 4, 4, 4), () -> statuses(items));

        menu(a, R.id.channelItemList_menu_showItems); // all items: the read one too
        // The all-items view brings back the read x1, but the deleted x3 stays out.
        assertSoon(List.of("x1", "x2", "x4", "x5", "x6"), () -> titles(a));
        menu(a, R.id.channelItemList_menu_showItems); // unread only
        // The second toggle returns to unread only, so x1 drops out again.
        assertSoon(List.of("x2", "x4", "x5", "x6"), () -> titles(a));

        // mark read what is older than 3 days (x4..x6 are 4..6 days old)
        menu(a, R.id.channelItemList_menu_markItemsRead);
        // The dialog is reached through its fragment's tag, and the AlertDialog is taken from that
        // fragment.
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MarkItemsReadDialog")).getDialog();
        ((Spinner) d.findViewById(R.id.markItemsRead_spinner_markItemAsRead)).setSelection(2);
        // A short wait lets the spinner deliver its selection before the button is pressed.
        idleUntil(() -> false, 300);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // x4 to x6 become read; x2 is newer than the cutoff and stays unread.
        assertSoon(List.of(1, 4, 16777216, 1, 1, 1), () -> statuses(items)); // the deleted row was purged meanwhile
        // In the unread-only view, only x2 is left.
        assertSoon(List.of("x2"), () -> titles(a));
    }
}
