/*
 * Subscribes three items, two of whose titles contain "bee", expands the list toolbar's search
 * item and submits "bee". It checks that the list narrows to the two matches. It then queries the
 * recent-suggestions provider the way a search box does, and expects the submitted query to come
 * back for the prefix "b".
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import static com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture.*;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.provider.ItemSearchRecentSuggestionsProvider;
import java.util.ArrayList;
import java.util.List;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A search from the item list's action bar lists the matching items and is kept as a recent suggestion. */
@RunWith(RobolectricTestRunner.class)
public class ChannelItemListFragment3SearchTest {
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
    public void queryListsMatchesAndIsKeptAsSuggestion() throws Exception {
        subscribe(server, "Chan", "Pub", null, "bee1", "wasp2", "bee3");
        MainActivity2 a = openAll();
        Toolbar bar = a.findViewById(R.id.toolbar);
        // The search item exists only once the menu is built, so the test waits for it and then
        // looks it up again.
        idleUntil(() -> bar.getMenu().findItem(R.id.channelItemList_menu_search) != null, 60000);
        MenuItem search = bar.getMenu().findItem(R.id.channelItemList_menu_search);
        search.expandActionView();
        // The condition never holds, so the full 300 ms pass and the expanded SearchView can
        // settle before its query is set.
        idleUntil(() -> false, 300);
        SearchView sv = (SearchView) search.getActionView();
        sv.setQuery("bee", true); // typed and submitted
        assertSoon(List.of("bee1", "bee3"), () -> titles(a));

        // what the search box offers when "b" is typed again
        Uri uri = Uri.parse("content://" + ItemSearchRecentSuggestionsProvider.class.getName() + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The URI uses the provider's class name as its authority, and "b" is passed as the typed
        // prefix. Each cursor row gives one stored query, and the cursor is closed on each poll.
        assertSoon(List.of("bee"), () -> {
            List<String> offered = new ArrayList<>();
            try (Cursor c = a.getContentResolver().query(uri, null, null, new String[] {"b"}, null)) {
                while (c.moveToNext()) offered.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
            return offered;
        });
    }
}
