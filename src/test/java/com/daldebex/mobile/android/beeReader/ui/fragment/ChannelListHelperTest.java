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
        app.db.FreshState.databases();
        freshListHolders();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Job 9: the OPML document the picker returns adds its channels; the reopened drawer lists them. */
    @Test
    public void opmlImportAddsItsChannels() throws Exception {
        for (int i = 0; i < 2; i++) server.enqueue(new MockResponse().setBody("<rss version=\"2.0\"><channel/></rss>"));
        Activity activity = launch();
        File opml = new File(activity.getFilesDir(), "subs.opml");
        String base = "http://127.0.0.1:" + server.getPort();
        Files.write(opml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><opml version=\"1.0\"><body>"
                + "<outline text=\"Alpha\" type=\"rss\" xmlUrl=\"" + base + "/a.xml\"/>"
                + "<outline text=\"Beta\" type=\"rss\" xmlUrl=\"" + base + "/b.xml\"/>"
                + "</body></opml>").getBytes(StandardCharsets.UTF_8));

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

        String done = activity.getString(R.string.channelList_message_channelsImported, 2);
        assertTrue(idleUntil(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 60000));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_flow_layout);
        // unanimated: nothing draws the settle frames here
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(idleUntil(() -> texts(activity.findViewById(R.id.expandableList)).containsAll(List.of("Alpha", "Beta")), 60000));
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

    /** Job 7 (its unsubscribe half): a channel is unsubscribed from the drawer's context menu. */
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

    /** Job 8: a label is created and applied to a channel, renamed, given a second channel, and deleted, from the drawer. */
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
