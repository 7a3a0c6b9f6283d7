/*
 * Robolectric tests of the subscription screen as reached through a shared-text intent. The first
 * test resolves the app's own ACTION_SEND handler through the package manager. It launches that
 * activity and checks that the pager lands on the search tab with the shared URL in the field. The
 * second test serves a feed from a local MockWebServer, submits the shared address and waits for
 * the channel details dialog. It then recreates the activity and checks that the dialog is gone.
 */
package com.daldebex.mobile.android.beeReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.db.FreshState;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture;
import com.daldebex.mobile.android.beeReader.ui.service.SyncFixture;
import java.time.Duration;
import java.util.List;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivity2Test {

    @Before
    public void start() {
        // Without this reset, data stored by one test would still be there in the next.
        FreshState.reset(); // the app keeps its databases and settings in statics across tests
    }

    /** Text shared from another app opens the subscription screen's search tab with it. */
    @Test
    public void sharedTextOpensSearchWithIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setPackage(ctx.getPackageName())
                .putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1/feed.xml");
        // setPackage limits the query to this app, so exactly one of its activities must accept a
        // text/plain send; the test fails if the manifest adds or drops such a handler.
        List<ResolveInfo> targets = ctx.getPackageManager().queryIntentActivities(send, 0);
        assertEquals(1, targets.size());
        // The intent is made explicit and the class is loaded by the resolved name, so the test
        // drives whichever activity the manifest declares for the share.
        send.setClassName(ctx, targets.get(0).activityInfo.name);
        Class<? extends Activity> cls = Class.forName(targets.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, send).setup().get();
        // Half a second of main-looper time lets work posted during setup run before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ViewPager pager = activity.findViewById(R.id.subscriptionViewPager);
        // Index 3 is the search tab that the test's doc describes.
        assertEquals(3, pager.getCurrentItem());
        TextView field = activity.findViewById(R.id.txtUrl);
        assertTrue(field.isShown());
        assertEquals("http://127.0.0.1/feed.xml", field.getText().toString());
    }

    /** Adding a feed: its details dialog, open when the screen is recreated (rotation), closes without a crash. */
    @Test
    public void channelDialogClosedOnRecreation() throws Exception {
        MockWebServer server = new MockWebServer();
        // The server is shut down in the finally block even when an assertion fails.
        SyncFixture.serve(server, 0);
        try {
            // no scheme: typed URLs with one are refused (README)
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "127.0.0.1:" + server.getPort() + "/feed");
            ActivityController<SubscriptionActivity2> screen = Robolectric.buildActivity(SubscriptionActivity2.class, send).setup();
            screen.get().findViewById(R.id.button_search).performClick();
            // The dialog appears only after the feed fetch completes, so the test polls for it for
            // up to 60 s instead of checking once.
            assertTrue(ReadingFixture.idleUntil(() -> screen.get().getSupportFragmentManager().findFragmentByTag("channelDetailsDialog") != null, 60000));

            // recreate runs the destroy and create cycle that a rotation causes.
            screen.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            // After idling, the new instance's fragment manager must hold nothing under the
            // dialog's tag.
            assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("channelDetailsDialog"));
        } finally {
            server.shutdown();
        }
    }
}
