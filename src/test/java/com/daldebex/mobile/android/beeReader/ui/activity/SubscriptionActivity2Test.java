package com.daldebex.mobile.android.beeReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.daldebex.mobile.android.beeReader.R;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivity2Test {

    /** Text shared from another app opens the subscription screen's search tab with it. */
    @Test
    public void sharedTextOpensSearchWithIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setPackage(ctx.getPackageName())
                .putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1/feed.xml");
        List<ResolveInfo> targets = ctx.getPackageManager().queryIntentActivities(send, 0);
        assertEquals(1, targets.size());
        send.setClassName(ctx, targets.get(0).activityInfo.name);
        Class<? extends Activity> cls = Class.forName(targets.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, send).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ViewPager pager = activity.findViewById(R.id.subscriptionViewPager);
        assertEquals(3, pager.getCurrentItem());
        TextView field = activity.findViewById(R.id.txtUrl);
        assertTrue(field.isShown());
        assertEquals("http://127.0.0.1/feed.xml", field.getText().toString());
    }
}
