/*
 * Checks that a time zone change broadcast replaces DateUtils2.fileTimestampFormat with a new
 * format in the new default zone. The test switches the JVM default zone, sends the broadcast and
 * polls until the static field refers to another object.
 */
package com.daldebex.mobile.android.beeReader.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.analytics.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneChangedReceiverTest {

    /** TIMEZONE_CHANGED makes a new file timestamp format in the new default time zone. */
    @Test
    public void timeZoneChangeResetsTheDateFormat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SimpleDateFormat before = DateUtils2.fileTimestampFormat;
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            // Compares by reference, waiting for the field to be replaced rather than changed;
            // bounded at 3000 rounds of 20 ms, about a minute.
            for (int i = 0; i < 3000 && DateUtils2.fileTimestampFormat == before; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotSame(before, DateUtils2.fileTimestampFormat);
            assertEquals("Asia/Tokyo", DateUtils2.fileTimestampFormat.getTimeZone().getID());
        } finally {
            // Restores the saved zone even when an assertion fails, since the default zone is
            // JVM-wide and later tests would otherwise run in Tokyo time.
            TimeZone.setDefault(zone);
        }
    }
}
