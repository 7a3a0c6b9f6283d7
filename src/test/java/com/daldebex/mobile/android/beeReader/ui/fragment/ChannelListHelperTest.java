package com.daldebex.mobile.android.beeReader.ui.fragment;

import static com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowToast;

/** Drawer jobs that end in ChannelListHelper's tasks. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListHelperTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        freshDatabases();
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
        assertTrue(idleUntil(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 8000));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_flow_layout);
        // unanimated: nothing draws the settle frames here
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(idleUntil(() -> texts(activity.findViewById(R.id.expandableList)).containsAll(List.of("Alpha", "Beta")), 5000));
    }
}
