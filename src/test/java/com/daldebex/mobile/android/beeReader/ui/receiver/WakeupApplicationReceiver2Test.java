/*
 * Checks that the explicit WAKEUP_APPLICATION broadcast to WakeupApplicationReceiver2 starts
 * MainActivity2 when no activity is running. It polls the activities the Robolectric application
 * has been asked to start.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WakeupApplicationReceiver2Test {

    /** The notification's tap broadcast brings MainActivity2 up when no screen is open. */
    @Test
    public void notificationTapStartsMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent tap = new Intent(app, WakeupApplicationReceiver2.class)
                .setAction("com.daldebex.mobile.android.beeReader.intent.action.WAKEUP_APPLICATION");
        app.sendBroadcast(tap);
        Intent started = null;
        for (int i = 0; i < 1200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity takes the intent off the shadow's queue, so the first
            // non-null value is the one kept; the loop sleeps only while nothing has started and
            // stops after 1200 rounds.
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(50);
        }
        assertNotNull(started);
        // The started intent's component names the activity class that was launched.
        assertEquals(MainActivity2.class.getName(), started.getComponent().getClassName());
    }
}
