/*
 * Drives one item's details page through the toolbar: opening it from the list, next and previous
 * navigation, the read, starred and deleted marks, and the share, copy-link, browse and email
 * actions. Three items are served locally and the second is opened. Stepping next once and then
 * previous twice ends on x1, which every later action targets. Started activities are taken from
 * the shadow's queue after any permission requests are skipped. Chooser intents are unwrapped to
 * the intent they wrap.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import static com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.widget.Toolbar;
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
import org.robolectric.shadows.ShadowStatFs;

/** An item's details page, its navigation, marks and the intents that send it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelItemDetailsFragmentTest {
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
     * The last URL loaded into the details WebView; the test uses it to tell which item is shown.
     */
    private static String shownUrl(MainActivity2 a) {
        return shadowOf(a.getItemDetailsFragment().webView).getLastLoadedUrl();
    }

    /**
     * Fires the toolbar item without idling; callers wait afterwards through assertSoon or
     * idleUntil.
     */
    private static void menu(MainActivity2 a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /** Taps an action-bar item of the details page and returns the activity it started. */
    private static Intent started(MainActivity2 a, int id) {
        menu(a, id);
        // A one-element array lets the lambda pass the found intent back out.
        Intent[] started = new Intent[1];
        assertTrue(idleUntil(() -> {
            // Permission request starts can sit in the queue ahead of the wanted activity, so they
            // are drained until another intent or none is left.
            while ((started[0] = shadowOf(a).getNextStartedActivity()) != null
                    && started[0].getAction().endsWith("REQUEST_PERMISSIONS")) {
                // the notification permission the start asks for
            }
            return started[0] != null;
        }, 60000));
        return started[0];
    }

    /**
     * Fails unless the intent is a chooser, then returns the intent it wraps.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void detailsShowTheItemStepMarkAndSend() throws Exception {
        List<ChannelItem> items = subscribe(server, "Chan", "Pub", null, "x1", "x2", "x3");
        String x1 = server.url("/x1").toString();
        MainActivity2 a = openAll();
        row(a, "x2").performClick();
        assertTrue(idleUntil(() -> a.getItemDetailsFragment() != null && server.url("/x2").toString().equals(shownUrl(a)), 60000));
        // x2 sits at pager index 1, matching its place among the three items.
        assertEquals(1, a.itemPager.getCurrentItem());
        // Only the opened item changes; x1 and x3 keep the unread value.
        assertSoon(List.of(4, 1, 4), () -> statuses(items)); // opening marks it read

        // Next goes to x3, then two previous steps reach x1; showing x1 marks it read too, as the
        // status check after them shows.
        menu(a, R.id.channelItemDetails_menu_next);
        assertSoon(server.url("/x3").toString(), () -> shownUrl(a));
        menu(a, R.id.channelItemDetails_menu_previous);
        assertSoon(server.url("/x2").toString(), () -> shownUrl(a));
        menu(a, R.id.channelItemDetails_menu_previous);
        assertSoon(x1, () -> shownUrl(a));
        assertSoon(1, () -> statuses(items).get(0));

        menu(a, R.id.channelItemDetails_menu_markRead); // toggles x1 back to unread
        assertSoon(4, () -> statuses(items).get(0));
        // The star state is read from the menu title, which switches to the unstar label once the
        // item is starred.
        menu(a, R.id.channelItemDetails_menu_markStarred);
        assertSoon(a.getString(R.string.menu_item_markUnstarred),
                () -> ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.channelItemDetails_menu_markStarred).getTitle().toString());
        menu(a, R.id.channelItemDetails_menu_markDeleted);
        assertSoon(8, () -> statuses(items).get(0));

        // The share chooser wraps a plain ACTION_SEND whose text is the item's link.
        Intent share = chosen(started(a, R.id.channelItemDetails_menu_share));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(x1, share.getStringExtra(Intent.EXTRA_TEXT));
        menu(a, R.id.channelItemDetails_menu_copyLink);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // This gives null until a clip exists, so assertSoon keeps polling.
        assertSoon(x1, () -> clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null);
        Intent browse = chosen(started(a, R.id.channelItemDetails_menu_browse));
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse(x1), browse.getData());
        ShadowStatFs.registerStats(a.getFilesDir(), 10000, 10000, 10000); // free space for the attachment
        Intent email = chosen(started(a, R.id.channelItemDetails_menu_email));
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("x1", email.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is read back through the content resolver as UTF-8 and must hold the
        // item's body.
        assertTrue(new String(a.getContentResolver().openInputStream(attachment).readAllBytes(), "UTF-8").contains("Body of x1"));
    }
}
