/*
 * Checks that ArchiveItemsTask removes archive rows set to status 8 while leaving other starred
 * rows in place. The state is built in order: fresh databases, then the starred label, then a
 * parsed channel stored with its two items, then both items starred. Starring copies each item
 * into the archive database, as ChannelItemServiceTest shows. One archive row is then updated to
 * status 8 and the archive-pending preference is set. Only after that is the task run
 * synchronously, and both items' archive rows are looked up by URL.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.analytics.FeedParser;
import app.channel2.ChannelItemService;
import app.channel2.ChannelStore;
import app.channel3.ArchiveItem;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.database.DatabaseHelper;
import app.database.DatabaseTransaction;
import app.database.TransactionManager;
import app.db.FreshState;
import app.db.tables.CursorMapper;
import app.prefs.PreferenceStore;
import java.io.StringReader;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

/** Archive housekeeping: rows the starred list marked deleted go, starred rows stay. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveItemsTaskTest {

    static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Arc</title>"
            + "<item><title>keep</title><link>http://127.0.0.1/keep</link></item>"
            + "<item><title>drop</title><link>http://127.0.0.1/drop</link></item></channel></rss>";

    /**
     * Looks up an item's archive rows by primaryUrl, secondaryUrl and keyHash; enabled is false
     * when no row matches, which the final check uses for the removed row.
     */
    static Result<long[]> archived(ChannelItem it) {
        return CursorMapper.findIdsByUrls(new DatabaseHelper(1).readDatabase, it.primaryUrl, it.secondaryUrl, it.keyHash());
    }

    @Test
    public void deletedArchiveRowsGoStarredStay() throws Exception {
        FreshState.reset();
        // The starred label must exist before any item is starred.
        ChannelObj.getStarredChannel(RuntimeEnvironment.getApplication());
        // a channel with two items (subscription, then a sync), both starred
        ChannelObj ch = FeedParser.parseFeed("http://127.0.0.1/arc.xml", new InputSource(new StringReader(FEED))).value.get(0);
        // An unmodifiable copy that later steps use independently of the channel's own list.
        List<ChannelItem> items = List.copyOf(ch.getItems());
        // subtitle carries the feed URL that insertChannel stores with the channel.
        ch.subtitle = "http://127.0.0.1/arc.xml";
        assertTrue(ChannelStore.insertChannel(ch).enabled);
        TransactionManager tm = new TransactionManager(3);
        // The same tag is passed to beginTransaction and endTransaction; setTransactionSuccessful
        // is reached only if the insert succeeded, so a failed insert ends the transaction without
        // committing it.
        tm.beginTransaction("sync");
        try {
            assertTrue(ChannelItemService.insertItems(tm, items).enabled);
            tm.setTransactionSuccessful();
        } finally {
            tm.endTransaction("sync");
        }
        ChannelItem keep = items.get(0), drop = items.get(1);
        assertTrue(ChannelItemService.starItemWithTransaction(keep, true).enabled);
        assertTrue(ChannelItemService.starItemWithTransaction(drop, true).enabled);

        // ChannelItemUtils.toggleArchiveItemDeleted on a starred row, then the details screen's flag
        ArchiveItem row = new ArchiveItem();
        // The first archive id found for the dropped item identifies the row whose status is
        // changed.
        row.id = archived(drop).value[0];
        DatabaseTransaction archive = new DatabaseHelper(2);
        archive.beginTransaction("del");
        try {
            // The update must report success before the archive transaction is marked successful.
            assertTrue(CursorMapper.updateStatus(archive.writeDatabase, row, 8));
            archive.setTransactionSuccessful();
        } finally {
            archive.endTransaction("del");
        }
        PreferenceStore.SyncState.setArchivePending(true);

        // the starred list's next load posts the task, stamped with its load time
        Thread.sleep(2);
        // run is called directly on the test thread, so its effects are visible as soon as it
        // returns.
        new ArchiveItemsTask(new Date()).run();

        assertFalse(archived(drop).enabled);
        // The kept item still has exactly one archive row.
        assertEquals(1, archived(keep).value.length);
    }
}
