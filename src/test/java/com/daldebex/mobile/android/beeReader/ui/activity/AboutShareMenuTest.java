/*
 * Exercises the about dialog and the share menu against Robolectric's record of started
 * activities, reading each intent off the shadow in the order the clicks produce them.
 */
package com.daldebex.mobile.android.beeReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.daldebex.mobile.android.beeReader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutShareMenuTest {

    /** About dialog from the menu; its feedback button mails the app's address, rate opens the store; share app sends the store link. */
    @Test
    public void aboutFeedbackRateAndShareApp() {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Runs the tasks posted during setup, so the first-start screens are already queued before
        // the drain loop below.
        shadowOf(Looper.getMainLooper()).idle();
        // a first start opens the subscription screen and asks for the notification permission
        while (shadowOf(activity).getNextStartedActivity() != null) { }

        assertTrue(shadowOf(activity).clickMenuItem(R.id.mainActivity_menu_about));
        // The latest dialog is taken to be the one the menu click just opened.
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // Only checks that the version text contains 1.0, so any version string with that
        // substring passes.
        assertTrue(String.valueOf(((android.widget.TextView) about.findViewById(R.id.about_versionName)).getText()).contains("1.0"));

        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handler run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, so the mailto send is unpacked from
        // it.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto:", send.getDataString());
        assertEquals(activity.getString(R.string.application_emailTo), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.mainActivity_menu_shareApp));
        // As with the mail, the share send is read from inside the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
