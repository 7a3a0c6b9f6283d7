package com.daldebex.mobile.android.beeReader.ui.activity;

import static com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.db.FreshState;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.LookAndFeelPreferenceFragment2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ReadingPreferenceFragment2;
import com.daldebex.mobile.android.beeReader.ui.fragment.SyncPreferenceFragment2;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivity2Test {
    private final MockWebServer server = new MockWebServer();
    private ShadowActivity.IntentForResult request;

    @Before
    public void start() throws Exception {
        FreshState.reset(); // the app keeps its databases and preferences in statics across tests
        freshListHolders();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
        // as the next test's new process would find it: BeeReader.onCreate applies the stored night
        // mode before @Before, and AppCompat would recreate this test's activities for a new one
        PreferenceStore.prefs.edit().clear().commit();
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /** The main menu's settings item: PreferenceActivity2 started for a result. */
    private PreferenceActivity2 settings(MainActivity2 main) {
        assertTrue(shadowOf(main).clickMenuItem(R.id.mainActivity_menu_settings));
        request = shadowOf(main).getNextStartedActivityForResult();
        PreferenceActivity2 settings = Robolectric.buildActivity(PreferenceActivity2.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Back from the settings screen: MainActivity2 gets the result it returns. */
    private void back(MainActivity2 main, PreferenceActivity2 settings) {
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idleUntil(() -> false, 500);
    }

    /** The item list once it shows the expected titles (bounded wait), else what it shows. */
    private static List<String> shows(MainActivity2 main, String... expected) {
        idleUntil(() -> List.of(expected).equals(titles(main)), 60000);
        return titles(main);
    }

    /** Selects the channel under the drawer's publisher group. */
    private static void select(MainActivity2 main, int group) {
        ExpandableListView drawer = main.findViewById(R.id.expandableList);
        assertTrue(idleUntil(() -> drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getGroupCount() > group, 60000));
        drawer.expandGroup(group);
        idleUntil(() -> false, 300);
        int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        drawer.performItemClick(drawer.getChildAt(flat - drawer.getFirstVisiblePosition()), flat, drawer.getItemIdAtPosition(flat));
        idleUntil(() -> false, 500);
    }

    /** A footer button of the main settings screen, confirmed in its dialog. */
    private static void confirm(View button) {
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Settings mode 2 as a run after the switch finds it: the return from the settings screen that
     * switched it recreates MainActivity2 (lastNightMode was stored under mode 1's key), and its
     * onCreate then ends the process with System.exit(0).
     */
    private static void modeTwoStored() {
        String key = (String) PrefDefaults.PrefTable.settingsMode[0];
        PreferenceStore.setInt(new String[] {key, key}, 2);
    }

    private static void markRead(MainActivity2 main, String title) {
        row(main, title).findViewById(R.id.channelItemListRow_markRead).performClick();
        idleUntil(() -> false, 300);
    }

    private static Fragment open(PreferenceActivity2 settings, String key) {
        settings.masterFragment.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = settings.getSupportFragmentManager().findFragmentByTag(key);
        settings.getSupportFragmentManager().popBackStackImmediate();
        return screen;
    }

    /** The settings screens open from the menu; a new item sort and night mode are stored. */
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

    /** Unread-only and the item sort, changed on the reading screen, take effect in the item list on return. */
    @Test
    public void unreadOnlyAndSortTakeEffect() throws Exception {
        subscribe(server, "ChanA", "PubP", null, "a1", "a2", "a3");
        MainActivity2 main = openAll();
        markRead(main, "a1");
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.channelItemList_menu_showItems, 0);
        assertEquals(List.of("a1", "a2", "a3"), shows(main, "a1", "a2", "a3")); // all items

        PreferenceActivity2 settings = settings(main);
        ReadingPreferenceFragment2 reading = (ReadingPreferenceFragment2) open(settings, "mainScreen.readingPreferenceFragment");
        assertTrue(reading.showItemsMarkedAsPreference.callChangeListener(Set.of("4"))); // fresh only
        assertTrue(reading.sortItemsByPreference.callChangeListener("3")); // oldest first
        back(main, settings);
        assertEquals(List.of("a3", "a2"), shows(main, "a3", "a2"));
    }

    /** In settings mode 2 a setting changed while a channel is selected applies to that channel only. */
    @Test
    public void settingsModeTwoAppliesPerChannel() throws Exception {
        subscribe(server, "ChanA", "PubP", null, "a1", "a2");
        Thread.sleep(1100); // pubDate has whole seconds: b1 newer than a1
        subscribe(server, "ChanB", "PubQ", null, "b1", "b2");
        modeTwoStored();
        MainActivity2 main = openAll();
        markRead(main, "a1");
        markRead(main, "b1");
        select(main, 0); // ChanA

        PreferenceActivity2 settings = settings(main);
        ReadingPreferenceFragment2 reading = (ReadingPreferenceFragment2) open(settings, "mainScreen.readingPreferenceFragment");
        assertEquals("ChanA", reading.channel.itemTitle);
        assertTrue(reading.showItemsMarkedAsPreference.callChangeListener(Set.of("4", "1"))); // fresh and read
        back(main, settings);
        assertEquals(List.of("a1", "a2"), shows(main, "a1", "a2"));

        select(main, 1); // ChanB keeps fresh only
        assertEquals(List.of("b2"), shows(main, "b2"));
        main.findViewById(R.id.allRow).performClick(); // so does All
        assertEquals(List.of("b2", "a2"), shows(main, "b2", "a2"));
    }

    /** Mode 2's save as default makes a channel's settings everyone's; reset drops a channel's own. */
    @Test
    public void saveAsDefaultAndReset() throws Exception {
        subscribe(server, "ChanA", "PubP", null, "a1", "a2");
        subscribe(server, "ChanB", "PubQ", null, "b1", "b2");
        modeTwoStored();
        // night mode chosen "off": save as default drops user.LastNightMode, and with the default
        // night mode (follow system) the return would recreate MainActivity2 (System.exit(0))
        PreferenceStore.setInt(PreferenceStore.getKeyList(ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext),
                PrefDefaults.PrefTable.nightMode), AppCompatDelegate.MODE_NIGHT_NO);
        MainActivity2 main = openAll();
        select(main, 0); // ChanA

        PreferenceActivity2 settings = settings(main);
        ReadingPreferenceFragment2 reading = (ReadingPreferenceFragment2) open(settings, "mainScreen.readingPreferenceFragment");
        assertTrue(reading.sortItemsByPreference.callChangeListener("3")); // ChanA: oldest first
        assertEquals(settings.masterFragment.footerView, settings.masterFragment.saveAsButton.getParent());
        confirm(settings.masterFragment.saveAsButton);
        back(main, settings);
        select(main, 1); // ChanB follows the new default
        assertEquals(List.of("b2", "b1"), shows(main, "b2", "b1"));

        settings = settings(main);
        reading = (ReadingPreferenceFragment2) open(settings, "mainScreen.readingPreferenceFragment");
        assertTrue(reading.sortItemsByPreference.callChangeListener("4")); // ChanB's own: newest first
        back(main, settings);
        assertEquals(List.of("b1", "b2"), shows(main, "b1", "b2"));

        settings = settings(main);
        confirm(settings.masterFragment.resetButton); // ChanB back to the default
        back(main, settings);
        assertEquals(List.of("b2", "b1"), shows(main, "b2", "b1"));
    }
}
