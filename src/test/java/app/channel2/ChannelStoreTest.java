/*
 * Stores a parsed channel the way subscribing does, then looks it up again by feed URL and by id.
 * The feed URL is kept in subtitle, which findChannelByName searches on, and insertChannel writes
 * the new id back into the channel object. A second test shows that the unique feed-URL column
 * refuses a second subscription to the same feed and keeps the first row.
 */
package app.channel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.analytics.FeedParser;
import app.channel3.ChannelObj;
import app.prefs.PreferenceStore;
import java.io.StringReader;
import app.db.FreshState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

/** Subscribing: the channel row is stored and found again by its feed URL. */
@RunWith(RobolectricTestRunner.class)
public class ChannelStoreTest {

    /**
     * A channel with no items is all these tests need.
     */
    static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
            + "<title>Bees</title><link>http://127.0.0.1/</link><description>d</description>"
            + "</channel></rss>";

    @Test
    public void subscribedChannelIsFoundByItsFeedUrl() {
        FreshState.reset();
        String feedUrl = "http://127.0.0.1/bees.xml";
        // as SubscriptionHelper.fetchChannelDetails gets it: parsed, feed URL in subtitle, no id
        ChannelObj channel = FeedParser.parseFeed(feedUrl, new InputSource(new StringReader(FEED))).value.get(0);
        channel.subtitle = feedUrl;
        // After the reset nothing is stored, so this lookup must return null.
        assertNull(ChannelStore.findChannelByName(feedUrl));

        // as AddChannelClickListener stores it
        channel.count = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(2, ChannelObj.getAllChannels(RuntimeEnvironment.getApplication()));
        assertTrue(ChannelStore.insertChannel(channel).enabled);

        ChannelObj stored = ChannelStore.findChannelByName(feedUrl);
        assertNotNull(stored);
        assertEquals("Bees", stored.itemTitle);
        // insertChannel wrote the new row's id back into channel.id.
        assertEquals(channel.id, stored.id);
        // Looking up by id finds the same row as looking up by feed URL.
        assertEquals(stored.itemTitle, ChannelStore.findChannelById(stored.id).itemTitle);
    }

    /** t0010_c0010 (feed URL) is unique: a second subscription of the same feed is refused, the first row stays. */
    @Test
    public void sameFeedUrlIsStoredOnce() {
        FreshState.reset();
        String feedUrl = "http://127.0.0.1/twice.xml";
        ChannelObj first = FeedParser.parseFeed(feedUrl, new InputSource(new StringReader(FEED))).value.get(0);
        first.subtitle = feedUrl;
        assertTrue(ChannelStore.insertChannel(first).enabled);
        ChannelObj again = FeedParser.parseFeed(feedUrl, new InputSource(new StringReader(FEED))).value.get(0);
        again.subtitle = feedUrl;
        // A different title, so the stored title shows which insert took effect.
        again.itemTitle = "Bees (1)";
        // The duplicate insert returns enabled false rather than replacing the existing row.
        assertFalse(ChannelStore.insertChannel(again).enabled);
        ChannelObj stored = ChannelStore.findChannelByName(feedUrl);
        // The row keeps the first insert's id and title.
        assertEquals(first.id, stored.id);
        assertEquals("Bees", stored.itemTitle);
    }
}
