/*
 * Exercises item storage and status changes for one subscribed channel through ItemDao and
 * ChannelItemService. Before each test the databases are reset and a three-item RSS feed is
 * parsed. The channel is stored without its items, and the items are then inserted in one
 * transaction, so each test starts from three stored items with status 4. list() reads the
 * channel's page of item ids and its counts the way the item list does, and status() reads a row's
 * status back. The tests then read, flag, star, delete or date-cut items and check statuses,
 * ordering and counts.
 */
package app.channel2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import app.analytics.FeedParser;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.database.DatabaseHelper;
import app.database.JoinQuery2;
import app.database.TransactionManager;
import app.db.tables.CursorMapper;
import app.db.tables.ItemDao;
import app.prefs.PreferenceStore;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Before;
import app.db.FreshState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

/** A channel's items: stored by a sync, listed by the item list, and their status changes. */
@RunWith(RobolectricTestRunner.class)
public class ChannelItemServiceTest {

    /**
     * The items appear in a, c, b order in the document but are dated a < b < c, so the
     * newest-first check cannot pass by document order alone.
     */
    static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
            + "<title>Hive</title><link>http://127.0.0.1/</link><description>d</description>"
            + item("a", "Mon, 01 Jan 2024 10:00:00 GMT")
            + item("c", "Wed, 03 Jan 2024 10:00:00 GMT")
            + item("b", "Tue, 02 Jan 2024 10:00:00 GMT")
            + "</channel></rss>";

    /**
     * Builds one item whose link, guid and description all derive from t, so each item has
     * distinct URLs.
     */
    static String item(String t, String date) {
        return "<item><title>" + t + "</title><link>http://127.0.0.1/" + t + "</link><guid>http://127.0.0.1/g/" + t
                + "</guid><pubDate>" + date + "</pubDate><description>" + t + " text</description></item>";
    }

    ChannelObj channel;
    List<ChannelItem> items;

    /** Subscribes the channel as AddChannelClickListener does, then stores its items as RssSyncTask does. */
    @Before
    public void subscribeAndSync() throws Exception {
        FreshState.reset();
        // the drawer resolves (creates) the starred label when the app starts, before any star
        ChannelObj.getStarredChannel(RuntimeEnvironment.getApplication());
        String feedUrl = "http://127.0.0.1/hive.xml";
        ChannelObj parsed = FeedParser.parseFeed(feedUrl, new InputSource(new StringReader(FEED))).value.get(0);
        // The items are copied out, and the channel's list is cleared with itemCount set to 0, so
        // the channel row is stored alone and the items go in separately through insertItems.
        items = new ArrayList<>(parsed.getItems());
        parsed.getItems().clear();
        parsed.itemCount = 0;
        parsed.subtitle = feedUrl;
        // count takes the ShowItemsMarkedAs setting for 2, read from the all-channels root.
        parsed.count = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(2, ChannelObj.getAllChannels(RuntimeEnvironment.getApplication()));
        assertTrue(ChannelStore.insertChannel(parsed).enabled);
        // Re-read by feed URL to get the stored id, which every item needs as its channelId before
        // insertion.
        channel = ChannelStore.findChannelByName(feedUrl);
        for (ChannelItem it : items) it.channelId = channel.id;
        TransactionManager tm = new TransactionManager(3);
        tm.beginTransaction("test");
        try {
            Result<List<ChannelItem>[]> r = ChannelItemService.insertItems(tm, items);
            assertTrue(r.enabled);
            // The second list in the result must hold all three items.
            assertEquals(3, r.value[1].size());
            tm.setTransactionSuccessful();
        } finally {
            tm.endTransaction("test");
        }
        Thread.sleep(5); // the list shows items stored before its query time
    }

    /** As ChannelItemUtils loads a type-32 channel: querySearchPage (a cursor of ids), then countByStatus. */
    int[] list(List<Long> ids) {
        TransactionManager tm = new TransactionManager(RuntimeEnvironment.getApplication(), 1);
        // value[0] holds the JoinQuery2 that countByStatus reuses, and value[1] holds the cursor
        // of item ids.
        Result<Object[]> page = ItemDao.querySearchPage(tm.readDatabase, channel, new long[0], null);
        // try-with-resources closes the cursor once the ids have been collected.
        try (Cursor c = (Cursor) page.value[1]) {
            while (c.moveToNext()) ids.add(c.getLong(c.getColumnIndex("_id")));
        }
        return ItemDao.countByStatus(tm.readDatabase, (JoinQuery2) page.value[0]);
    }

    int status(ChannelItem it) {
        // Each call opens a new TransactionManager, so it sees what earlier transactions
        // committed.
        return ItemDao.getStatusById(it.id, new TransactionManager(1).readDatabase);
    }

    @Test
    public void itemsAreListedNewestFirstWithUnreadCount() {
        List<Long> ids = new ArrayList<>();
        int[] counts = list(ids); // sorted by date, newest first (SortItemsBy default 4)
        // The expected order is c, b, a, which is items 1, 2 and 0 of the document-order list.
        assertEquals(List.of(items.get(1).id, items.get(2).id, items.get(0).id), ids);
        // Both counts are 3 while no item has been read.
        assertArrayEquals(new int[] {3, 3}, counts);
    }

    @Test
    public void readAndUnreadToggle() {
        ChannelItem a = items.get(0);
        // toggleItemRead on an unread item: markRead inside a transaction
        TransactionManager tm = new TransactionManager(3);
        tm.beginTransaction("read");
        try {
            // Passing the item as the last argument marks that one item read inside the
            // transaction; exactly one entry comes back.
            assertEquals(1, ItemDao.fetchChannelItems(tm.readDatabase, tm.writeDatabase, channel, a).size());
            tm.setTransactionSuccessful();
        } finally {
            tm.endTransaction("read");
        }
        // After the commit, the row's status is 1.
        assertEquals(1, status(a));
        int[] counts = list(new ArrayList<>());
        assertArrayEquals(new int[] {2, 2}, counts); // the list shows unread items (ShowItemsMarkedAs default 4)
        // toggleItemRead on a read item
        assertTrue(ChannelItemService.setItemFlagged(a));
        assertEquals(4, status(a));
        assertEquals(4, a.layoutType);
    }

    @Test
    public void starredItemIsCopiedIntoTheArchive() {
        ChannelItem b = items.get(2);
        DatabaseHelper archive = new DatabaseHelper(1);
        // Before starring, the archive database holds no row for b.
        assertFalse(CursorMapper.findIdsByUrls(archive.readDatabase, b.primaryUrl, b.secondaryUrl, b.keyHash()).enabled);
        assertTrue(ChannelItemService.starItemWithTransaction(b, true).enabled);
        Result<long[]> found = CursorMapper.findIdsByUrls(archive.readDatabase, b.primaryUrl, b.secondaryUrl, b.keyHash());
        assertTrue(found.enabled);
        assertEquals(1, found.value.length);
        // Unstarring removes the archive row again, so a star followed by an unstar leaves the
        // archive as it was.
        assertTrue(ChannelItemService.starItemWithTransaction(b, false).enabled);
        assertFalse(CursorMapper.findIdsByUrls(archive.readDatabase, b.primaryUrl, b.secondaryUrl, b.keyHash()).enabled);
    }

    @Test
    public void deletedItemLeavesTheList() {
        ChannelItem c = items.get(1);
        // toggleItemDeleted on an unread item
        assertEquals(1, ChannelItemService.updateItemStatus(new long[] {c.id}, 8, ChannelItem.toFlags(8)));
        assertEquals(8, status(c));
        List<Long> ids = new ArrayList<>();
        assertArrayEquals(new int[] {2, 2}, list(ids));
        // c drops out of the ids and both counts fall from 3 to 2, while b and a keep their
        // newest-first order.
        assertEquals(List.of(items.get(2).id, items.get(0).id), ids);
    }

    @Test
    public void itemsBeforeADateAreMarkedRead() {
        // TimeRangeDeleteThread: items of the channel dated before the cut-off become read
        Date cutOff = new Date(1704276000000L - 1); // just before item c's date
        TransactionManager tm = new TransactionManager(3);
        tm.beginTransaction("before");
        try {
            // Only a and b are dated before the cut-off, so two rows become read.
            assertEquals(2, ItemDao.updateStatusBefore(tm.readDatabase, tm.writeDatabase, channel, cutOff));
            tm.setTransactionSuccessful();
        } finally {
            tm.endTransaction("before");
        }
        assertEquals(1, status(items.get(0)));
        assertEquals(1, status(items.get(2)));
        // c is dated one millisecond after the cut-off and keeps status 4.
        assertEquals(4, status(items.get(1)));
    }

    @Test
    public void labelWithoutChannelsMarksNothingRead() {
        // TimeRangeDeleteThread for a label no channel carries (the starred label): nothing becomes read
        ChannelObj label = ChannelObj.getStarredChannel(RuntimeEnvironment.getApplication());
        TransactionManager tm = new TransactionManager(3);
        tm.beginTransaction("before");
        try {
            // The transaction commits only when some row changed; the starred label matches no
            // channel, so the count is zero and it ends uncommitted.
            if (ItemDao.updateStatusBefore(tm.readDatabase, tm.writeDatabase, label, new Date()) > 0) tm.setTransactionSuccessful();
        } finally {
            tm.endTransaction("before");
        }
        // Every item keeps its status of 4.
        for (ChannelItem it : items) assertEquals(4, status(it));
    }
}
