package com.daldebex.mobile.android.beeReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.LookAndFeelPreferenceFragment2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ReadingPreferenceFragment2;
import com.daldebex.mobile.android.beeReader.ui.fragment.SyncPreferenceFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivity2Test {

    private static Fragment open(PreferenceActivity2 settings, String key) {
        settings.masterFragment.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = settings.getSupportFragmentManager().findFragmentByTag(key);
        settings.getSupportFragmentManager().popBackStackImmediate();
        return screen;
    }

    /** Job 4: the settings screens open from the menu; a new item sort and night mode are stored. */
    @Test
    public void settingsScreensStoreAndApply() {
        ActivityController<MainActivity2> mainController = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 main = mainController.get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) { }

        assertTrue(shadowOf(main).clickMenuItem(R.id.mainActivity_menu_settings));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PreferenceActivity2 settings = Robolectric.buildActivity(PreferenceActivity2.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.masterFragment.isAdded());

        LookAndFeelPreferenceFragment2 lookAndFeel = (LookAndFeelPreferenceFragment2) open(settings, "mainScreen.lookAndFeelPreferenceFragment");
        ReadingPreferenceFragment2 reading = (ReadingPreferenceFragment2) open(settings, "mainScreen.readingPreferenceFragment");
        assertTrue(open(settings, "mainScreen.syncPreferenceFragment") instanceof SyncPreferenceFragment2);

        ListPreference sortItemsBy = reading.findPreference("reading.sortItemsBy");
        assertTrue(sortItemsBy.callChangeListener("2"));
        ChannelObj all = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
        assertEquals(2, PreferenceStore.getInt((Integer) PrefDefaults.PrefTable.sortItemsBy[2],
                PreferenceStore.getKeyList(all, PrefDefaults.PrefTable.sortItemsBy)));

        int night = PreferenceStore.NumericSettings.getNightMode() == 2 ? 1 : 2;
        ListPreference nightMode = lookAndFeel.findPreference("lookAndFeel.nightMode");
        assertTrue(nightMode.callChangeListener(Integer.toString(night)));
        assertEquals(night, PreferenceStore.NumericSettings.getNightMode());
    }
}
