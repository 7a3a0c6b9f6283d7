package com.daldebex.mobile.android.beeReader.ui.fragment;

import static com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.content.DialogInterface;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.service.SyncFixture;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drawer jobs that end in ChannelListHelper's tasks. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListHelperTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        app.db.FreshState.reset(); // the drawer sorting a test picks is a stored setting
        freshListHolders();
        // FileProvider keeps each authority's roots in a static cache: drop the previous test's data directory
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Four feed kinds: an RSS feed with a channel image, one without, an Atom and an RDF feed; pages for every other path. */
    private void serveFeeds() {
        String base = server.url("/").toString();
        String date = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.ENGLISH).format(new java.util.Date());
        String iso = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
        java.util.Map<String, String> feeds = java.util.Map.of(
                "/img.xml", "<rss version=\"2.0\"><channel><title>Img</title><link>" + base + "</link><image><url>" + base + "logo.png</url><title>Img</title><link>" + base + "</link></image>"
                        + "<item><title>ri1</title><link>" + base + "ri1</link><pubDate>" + date + "</pubDate></item></channel></rss>",
                "/plain.xml", "<rss version=\"2.0\"><channel><title>Plain</title><link>" + base + "</link>"
                        + "<item><title>rn1</title><link>" + base + "rn1</link><pubDate>" + date + "</pubDate></item></channel></rss>",
                "/atom.xml", "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Atom</title><link href=\"" + base + "\"/>"
                        + "<entry><title>at1</title><link href=\"" + base + "at1\"/><updated>" + iso + "</updated></entry></feed>",
                "/rdf.xml", "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                        + "<channel><title>Rdf</title><link>" + base + "</link></channel>"
                        + "<item><title>rd1</title><link>" + base + "rd1</link><dc:date>" + iso + "</dc:date></item></rdf:RDF>");
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                String feed = feeds.get(request.getPath());
                return feed != null ? new MockResponse().setHeader("Content-Type", "application/xml; charset=UTF-8").setBody(feed)
                        : new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>page</body></html>");
            }
        });
    }

    /** Answers the drawer menu's import with an OPML document holding the outlines, and waits for the toast. */
    private static void importOpml(Activity activity, String name, String outlines, String toast) throws Exception {
        importOpml(activity, name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", outlines, toast);
    }

    private static void importOpml(Activity activity, String name, String declaration, String outlines, String toast) throws Exception {
        File opml = new File(activity.getFilesDir(), name);
        Files.write(opml.toPath(), (declaration + "<opml version=\"1.0\"><body>"
                + outlines + "</body></opml>").getBytes(StandardCharsets.UTF_8));
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(shadow.clickMenuItem(R.id.channelList_menu_import));
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Uri picked = FileProvider.getUriForFile(activity, activity.getPackageName() + ".ui.provider.CustomFileProvider", opml);
        // the provider answers the queries; the content comes straight from the file, since closing
        // a provider's ParcelFileDescriptor needs java.io opened to Robolectric on this JVM
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(opml);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(idleUntil(() -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 60000));
    }

    private String outline(String title, String path) {
        return "<outline text=\"" + title + "\" type=\"rss\" xmlUrl=\"" + server.url(path) + "\"/>";
    }

    /** Opens the drawer row showing text (a channel) and returns the item titles its list shows. */
    private static List<String> open(MainActivity2 activity, String text) {
        ExpandableListView list = activity.findViewById(R.id.expandableList);
        View v = row(activity, text);
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        idleUntil(() -> false, 500);
        return titles(activity);
    }

    /** Reopens the drawer (unanimated: nothing draws the settle frames here). */
    private static void reopenDrawer(Activity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_flow_layout);
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
    }

    /** The OPML document the picker returns adds its channels, and sync all stores their items. */
    @Test
    public void opmlImportThenSyncAll() throws Exception {
        serveFeeds();
        MainActivity2 activity = launch();
        SyncFixture.ready();
        importOpml(activity, "subs.opml", outline("Img", "/img.xml") + outline("Plain", "/plain.xml")
                + outline("Atom", "/atom.xml") + outline("Rdf", "/rdf.xml"), activity.getString(R.string.channelList_message_channelsImported, 4));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.channelList_menu_startSyncAll));
        SyncFixture.awaitWork(activity, "SynchronizeRss");

        activity.findViewById(R.id.allRow).performClick();
        assertSoon(List.of("at1", "rd1", "ri1", "rn1"), () -> titles(activity).stream().sorted().collect(java.util.stream.Collectors.toList()));
        reopenDrawer(activity);
        assertTrue(idleUntil(() -> drawer(activity).containsAll(List.of("Img", "Plain", "Atom", "Rdf")), 60000));
        assertEquals(List.of("ri1"), open(activity, "Img"));
        assertEquals(List.of("rn1"), open(activity, "Plain"));
        assertEquals(List.of("at1"), open(activity, "Atom"));
        assertEquals(List.of("rd1"), open(activity, "Rdf"));
    }

    /** A second OPML naming a stored feed and a new one imports the new one; the stored one stays one row. */
    @Test
    public void opmlReimportOfAStoredFeed() throws Exception {
        serveFeeds();
        MainActivity2 activity = launch();
        SyncFixture.ready();
        importOpml(activity, "first.opml", outline("Img", "/img.xml"), activity.getString(R.string.channelList_message_channelsImported, 1));
        importOpml(activity, "second.opml", outline("Img", "/img.xml") + outline("Plain", "/plain.xml"),
                activity.getString(R.string.channelList_message_channelsImported, 2));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.channelList_menu_startSyncAll));
        SyncFixture.awaitWork(activity, "SynchronizeRss");

        assertEquals(1, SyncFixture.count("SELECT COUNT(*) FROM t0010 WHERE t0010_c0010 = '" + server.url("/img.xml") + "'"));
        reopenDrawer(activity);
        assertTrue(idleUntil(() -> drawer(activity).containsAll(List.of("Img", "Plain")), 60000));
        assertEquals(List.of("rn1"), open(activity, "Plain"));
    }

    /** OPML import: a declaration spacing the encoding's '=' imports; a feed after a nested folder keeps its folder's label. */
    @Test
    public void opmlNestedFoldersWithSpacedEncoding() throws Exception {
        serveFeeds();
        MainActivity2 activity = launch();
        SyncFixture.ready();
        importOpml(activity, "folders.opml", "<?xml version=\"1.0\" encoding = \"UTF-8\"?>",
                "<outline text=\"LabA\"><outline text=\"LabB\">" + outline("Img", "/img.xml") + "</outline>" + outline("Plain", "/plain.xml") + "</outline>",
                activity.getString(R.string.channelList_message_channelsImported, 2));
        SyncFixture.awaitWork(activity, "SynchronizeRss"); // the import syncs what it added

        // sorted by label: one feed under each folder's label, none left unlabelled
        ((android.widget.Spinner) activity.findViewById(R.id.spChannelListSorting)).setSelection(1);
        assertSoon(List.of("LabA", "", "", "1", "LabB", "", "", "1"), () -> drawer(activity));
    }

    /** A re-import filing a stored feed under a second folder and a stored unfiled feed under it: both are labelled. */
    @Test
    public void opmlReimportIntoAFolder() throws Exception {
        serveFeeds();
        MainActivity2 activity = launch();
        SyncFixture.ready();
        importOpml(activity, "first.opml", "<outline text=\"A\">" + outline("Img", "/img.xml") + "</outline>" + outline("Plain", "/plain.xml")
                + outline("Atom", "/atom.xml"), activity.getString(R.string.channelList_message_channelsImported, 3));
        importOpml(activity, "second.opml", "<outline text=\"B\">" + outline("Img", "/img.xml") + outline("Plain", "/plain.xml") + "</outline>",
                activity.getString(R.string.channelList_message_channelsImported, 2));
        assertEquals(3, SyncFixture.count("SELECT COUNT(*) FROM t0020 WHERE t9010_c0020 = 256"));
        SyncFixture.awaitWork(activity, "SynchronizeRss"); // the imports sync what they added
    }

    /** The drawer row showing text. */
    static View row(Activity activity, String text) {
        ExpandableListView list = activity.findViewById(R.id.expandableList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in the drawer: " + texts(list));
    }

    /** Long-presses the drawer row showing text and picks the context menu item titled title, as a user does. */
    static void contextMenu(Activity activity, String text, String title) {
        ExpandableListView list = activity.findViewById(R.id.expandableList);
        // what a long press on a row ends in when no item long-click listener takes it
        assertTrue(list.showContextMenuForChild(row(activity, text)));
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                idleUntil(() -> false, 300);
                return;
            }
        }
        throw new AssertionError(title + " not in the context menu");
    }

    /** A channel is unsubscribed from the drawer's context menu. */
    @Test
    public void unsubscribeChannelFromDrawer() throws Exception {
        subscribe(server, "Alpha", "PubP", null, "a1");
        Activity activity = launch();
        assertTrue(idleUntil(() -> texts(activity.findViewById(R.id.expandableList)).contains("PubP"), 60000));
        row(activity, "PubP").findViewById(R.id.channelListRow_icon).performClick();
        assertTrue(idleUntil(() -> texts(activity.findViewById(R.id.expandableList)).contains("Alpha"), 60000));

        contextMenu(activity, "Alpha", activity.getString(R.string.text_unsubscribe));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> !texts(activity.findViewById(R.id.expandableList)).contains("Alpha"), 60000));
        assertEquals(null, app.channel2.ChannelStore.findChannelByName(server.url("/Alpha.xml").toString()));
    }

    private static List<String> drawer(Activity activity) {
        return texts(activity.findViewById(R.id.expandableList));
    }

    /** Types name into the open label dialog and saves it. */
    private static void labelDialog(Activity activity, String name) {
        androidx.fragment.app.FragmentManager fragments = ((androidx.appcompat.app.AppCompatActivity) activity).getSupportFragmentManager();
        assertTrue(idleUntil(() -> fragments.findFragmentByTag("labelDetailsDialog") != null
                && fragments.findFragmentByTag("labelDetailsDialog").getView() != null, 60000));
        app.channel.LabelDetailsDialogFragment dialog = (app.channel.LabelDetailsDialogFragment) fragments.findFragmentByTag("labelDetailsDialog");
        ((android.widget.TextView) dialog.getView().findViewById(R.id.labelDetails_labelName)).setText(name);
        dialog.positiveButton.performClick();
        idleUntil(() -> false, 300);
    }

    /** A label renamed while the label groups are open, the other group's rows stay; an empty name is refused. */
    @Test
    public void renameLabelWithGroupsOpen() throws Exception {
        subscribe(server, "Alpha", "PubP", "LabA", "a1");
        subscribe(server, "Beta", "PubQ", "LabB", "b1");
        Activity activity = launch();
        ((android.widget.Spinner) activity.findViewById(R.id.spChannelListSorting)).setSelection(1);
        assertSoon(List.of("LabA", "", "", "1", "LabB", "", "", "1"), () -> drawer(activity));
        ExpandableListView list = activity.findViewById(R.id.expandableList);
        list.expandGroup(0);
        list.expandGroup(1);
        assertSoon(List.of("LabA", "", "", "1", "PubP", "", "", "1", "LabB", "", "", "1", "PubQ", "", "", "1"), () -> drawer(activity));

        // each rename redraws the open groups; the adapter caches a group's child cursor under the text
        // of a pooled record (30 in turn), so within a few renames a group meets a cursor an earlier
        // redraw closed
        for (int i = 1; i <= 20; i++) {
            String name = "LabC" + i;
            contextMenu(activity, i == 1 ? "LabB" : "LabC" + (i - 1), activity.getString(R.string.channelList_context_editLabel));
            if (i == 1) {
                labelDialog(activity, "");
                assertEquals("Please enter a value for Label.", String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
            labelDialog(activity, name);
            assertSoon(List.of("LabA", "", "", "1", "PubP", "", "", "1", name, "", "", "1", "PubQ", "", "", "1"), () -> drawer(activity));
        }
    }

    /** A label is created and applied to a channel, renamed, given a second channel, and deleted, from the drawer. */
    @Test
    public void labelsFromTheDrawer() throws Exception {
        subscribe(server, "Alpha", "PubP", null, "a1");
        subscribe(server, "Beta", "PubP", null, "b1");
        Activity activity = launch();
        assertTrue(idleUntil(() -> drawer(activity).contains("PubP"), 60000));
        row(activity, "PubP").findViewById(R.id.channelListRow_icon).performClick();
        assertTrue(idleUntil(() -> drawer(activity).contains("Alpha"), 60000));

        // create and apply
        contextMenu(activity, "Alpha", activity.getString(R.string.text_applyLabels));
        androidx.appcompat.app.AlertDialog apply = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        apply.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleUntil(() -> false, 300);
        labelDialog(activity, "LabX");
        assertSoon(List.of("LabX"), () -> texts(apply.getListView()));
        apply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> false, 500);

        // the drawer sorted by label
        android.widget.Spinner sorting = activity.findViewById(R.id.spChannelListSorting);
        sorting.setSelection(1);
        assertTrue(idleUntil(() -> drawer(activity).contains("LabX"), 60000));
        assertSoon(List.of("LabX", "", "", "1", "Beta", "", "", "1"), () -> drawer(activity));

        // rename
        contextMenu(activity, "LabX", activity.getString(R.string.channelList_context_editLabel));
        labelDialog(activity, "LabY");
        assertTrue(idleUntil(() -> drawer(activity).contains("LabY"), 60000));
        assertTrue(!drawer(activity).contains("LabX"));

        // manage its channels: Beta joins
        contextMenu(activity, "LabY", activity.getString(R.string.text_manageChannels));
        androidx.appcompat.app.AlertDialog manage = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertSoon(List.of("Alpha", "Beta"), () -> texts(manage.getListView()));
        manage.getListView().performItemClick(manage.getListView().getChildAt(1), 1, 1);
        manage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> !drawer(activity).contains("Beta"), 60000));
        assertSoon(List.of("LabY", "", "", "2"), () -> drawer(activity));

        // delete the label; its channels stay
        contextMenu(activity, "LabY", activity.getString(R.string.text_deleteLabel));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> !drawer(activity).contains("LabY"), 60000));
        assertTrue(drawer(activity).containsAll(List.of("Alpha", "Beta")));
    }
}
