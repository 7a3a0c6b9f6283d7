/*
 * Settings screen that shows a MasterPreferenceFragment and, on request, its reading,
 * look-and-feel or sync sub-screens. It needs a two-element ChannelObj array, serialized with
 * GzipSerializer under channelObjsKey. It reads that array from the launch intent, or from the
 * saved state when recreated, and logs and throws if it is missing. When a sub-screen opens, the
 * run count chooses one of the two channels, which is passed with the whole array in the
 * fragment's arguments. The array is written back on save and added to new intents that lack it.
 * While resumed, the activity registers itself in AppHelper.ActivityHolder, and its context uses
 * the stored font scale.
 */
package com.daldebex.mobile.android.beeReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.datastore.preferences.protobuf.h_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelObj;
import app.prefs.helpers.UiHelper;
import app.prefs.PreferenceStore;
import app.util.GzipSerializer;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.BeeReader;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.BasePreferenceFragment2;
import com.daldebex.mobile.android.beeReader.ui.fragment.LookAndFeelPreferenceFragment2;
import com.daldebex.mobile.android.beeReader.ui.fragment.MasterPreferenceFragment;
import com.daldebex.mobile.android.beeReader.ui.fragment.ReadingPreferenceFragment2;
import com.daldebex.mobile.android.beeReader.ui.fragment.SyncPreferenceFragment2;

import java.util.HashMap;

import app.util.AppConstants;

/**
 * Also receives PreferenceFragmentCompat callbacks when a nested preference screen is tapped.
 */
public class PreferenceActivity2 extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * Extra and bundle key for a string naming who started or saved the activity; it appears in
     * error messages.
     */
    public static final String callerKey;
    public static final String channelObjsKey;
    /**
     * Always two slots; onPreferenceStartScreen indexes them by run count.
     */
    public ChannelObj[] channelObjs = new ChannelObj[2];
    public Toolbar toolbar;
    /**
     * Found again by the tag "master" after recreation, so a second copy is not added.
     */
    public MasterPreferenceFragment masterFragment;

    static {
        String name = PreferenceActivity2.class.getName();
        callerKey = h_2.e(name, ".caller");
        channelObjsKey = h_2.e(name, ".channelObjs");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ChannelObj[] ar;
        // A first launch reads the channels from the intent; a recreation reads them from the
        // saved bundle.
        if (null == savedInstanceState) {
            Intent intent = super.getIntent();
            byte[] byteArrayExtra = intent.getByteArrayExtra(channelObjsKey);
            ar = (ChannelObj[]) GzipSerializer.deserialize(byteArrayExtra);
            // A null result is logged with the caller and thrown, so the activity never reaches
            // super.onCreate without channels.
            if (null == ar) {
                ar = null;
                this.channelObjs[0] = null;
                this.channelObjs[1] = null;
                String callerString = intent.getStringExtra(callerKey);
                // A caller "X" adds " from X" to the message; an empty or missing caller adds
                // nothing.
                if (!TextUtils.isEmpty(callerString)) {
                    callerString = " from " + callerString;
                } else {
                    callerString = "";
                }
                String msg = "found no " + channelObjsKey + " in intent" + callerString;
                AnalyticsLogger.logError("ra5SVzVyFMjyQAyeBmDJW5ZS", "IllegalArgument", "preferenceActiivty", msg);
                throw new IllegalArgumentException(msg.concat(" at ra5SVzVyFMjyQAyeBmDJW5ZS"));
            }

        } else {
            // Refills the static context holder before the bundle is read.
            AppHelper.AppContextHolder.init(BeeReader.instance);
            byte[] byteArray = savedInstanceState.getByteArray(channelObjsKey);

            ar = (ChannelObj[]) GzipSerializer.deserialize(byteArray);
            if (null == ar) {
                ar = null;
                this.channelObjs[0] = null;
                this.channelObjs[1] = null;
                String callerString = savedInstanceState.getString(callerKey);
                if (!TextUtils.isEmpty(callerString)) {
                    callerString = " from " + callerString;
                } else {
                    callerString = "";
                }
                String msg = "found no " + channelObjsKey + " in bundle" + callerString;
                AnalyticsLogger.logError("kCkW3AuFuQNqpbRx25rNKUQv", "IllegalArgument", "preferenceActivity", msg);
                throw new IllegalArgumentException(msg.concat(" at kCkW3AuFuQNqpbRx25rNKUQv"));
            }
        }
        // Copies only the first two elements; an array shorter than two throws
        // ArrayIndexOutOfBoundsException.
        channelObjs[0] = ar[0];
        channelObjs[1] = ar[1];
        // The channels are in place before super.onCreate, which restores any saved fragments.
        super.onCreate(savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) super.findViewById(android.R.id.content);
        LayoutInflater inflater = super.getLayoutInflater();
        // The toolbar layout is inflated and attached to the content frame, then looked up by id.
        inflater.inflate(R.layout.toolbar, viewGroup);
        this.toolbar = (Toolbar) super.findViewById(R.id.toolbar);
        Toolbar toolbar = this.toolbar;

        if (null != toolbar) {
            UiHelper.applyToolbarTextAppearance(this, toolbar);
        }
        masterFragment = (MasterPreferenceFragment) getSupportFragmentManager().findFragmentByTag("master");
        // Only a fresh start adds the master fragment; after recreation the restored one is kept.
        if (null == masterFragment) {
            masterFragment = new MasterPreferenceFragment();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            String tag = "master";
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            int containerId = android.R.id.content;
            transaction.replace(containerId, masterFragment, tag);
            transaction.commit();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // The Up button goes to the manifest parent and throws when none is declared.
        if (item.getItemId() == android.R.id.home) {
            Intent parentIntent = NavUtils.getParentActivityIntent(this);
            if (parentIntent == null) {
                throw new IllegalArgumentException("Activity " + this.getClass().getSimpleName() + " does not have a parent activity name specified. (Did you forget to add the android.support.PARENT_ACTIVITY <meta-data>  element in your manifest?)");
            } else {
                NavUtils.navigateUpTo(this, parentIntent);
                handled = true;
                return handled;
            }
        } else {
            handled = super.onOptionsItemSelected(item);
            return handled;
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Refills the static context holder, as onCreate does for recreation.
        AppHelper.AppContextHolder.init(BeeReader.instance);
        // Replaces both channels with the saved array, then refreshes the settings mode switch
        // when masterFragment.getActivity() is non-null.
        channelObjs = (ChannelObj[]) GzipSerializer.deserialize(savedInstanceState.getByteArray(channelObjsKey));
        // The switch is only refreshed while the master fragment is attached to an activity.
        if (null != masterFragment.getActivity()) {
            masterFragment.refreshSettingsModeSwitch();
        }
        AnalyticsLogger.logDebug("mEGSchYwGzuZhDQRTj5tvrAW", "AndroidEvent", "onRestoreInstanceState()", "calling from PreferenceActivity");
    }

    @Override
    public final boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen preferenceScreen) {
        int alternateChannel = 0;
        byte[] testSer = null;
        Fragment fragment = null;
        Bundle args = null;

        ChannelObj[] channels = channelObjs;
        String key = preferenceScreen.getKey();

        // A run count of 2 chooses channel 0; any other count, such as 1 or 3, chooses channel 1.
        if (2 == PreferenceStore.SyncState.getRunCount()) {
            alternateChannel = 0;
        } else {
            alternateChannel = 1;
        }

        ChannelObj channel = channels[alternateChannel];

        // PreferenceFragmentCompat reads this argument to pick which screen of its XML becomes the
        // root.
        String nf = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";
        args = new Bundle();
        args.putString(nf, key);

        // Each sub-fragment gets the whole array and, below, the chosen channel on its own.
        byte[] ser = GzipSerializer.serialize(channels);
        args.putByteArray(channelObjsKey, ser);

        // Only these three keys create a fragment. The extent is 1 for reading and sync and 0 for
        // look-and-feel. Any other key leaves fragment null, and setArguments then throws.
        if (true == "mainScreen.readingPreferenceFragment".equals(key)) {
            testSer = GzipSerializer.serialize(channel);
            args.putByteArray(BasePreferenceFragment2.channelArgKey, testSer);
            args.putInt(BasePreferenceFragment2.chosenExtentKey, 1);
            int initialValue = ReadingPreferenceFragment2.DEFAULT_ZERO;
            HashMap map = AppConstants.registry;
            fragment = new ReadingPreferenceFragment2();
        } else if (true == "mainScreen.lookAndFeelPreferenceFragment".equals(key)) {
            testSer = GzipSerializer.serialize(channel);
            args.putByteArray(BasePreferenceFragment2.channelArgKey, testSer);
            args.putInt(BasePreferenceFragment2.chosenExtentKey, 0);
            int initialValue = LookAndFeelPreferenceFragment2.INITIAL_VALUE;
            HashMap map = AppConstants.registry;
            fragment = new LookAndFeelPreferenceFragment2();
        } else if (true == "mainScreen.syncPreferenceFragment".equals(key)) {
            testSer = GzipSerializer.serialize(channel);
            args.putByteArray(BasePreferenceFragment2.channelArgKey, testSer);
            args.putInt(BasePreferenceFragment2.chosenExtentKey, 1);
            int defaultZero = SyncPreferenceFragment2.DEFAULT_ZERO;
            HashMap map = AppConstants.registry;
            fragment = new SyncPreferenceFragment2();
        }

        args.putString(nf, preferenceScreen.getKey());
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int containerId = android.R.id.content;
        // Added to the back stack under the key, so Back returns to the master screen.
        transaction.replace(containerId, fragment, key);
        transaction.addToBackStack(key);
        transaction.commit();
        // True tells PreferenceFragmentCompat that this activity has handled the screen change.
        return true;
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The setting is stored as a percentage: 120 becomes a scale of 1.2 before the base
        // context is wrapped.
        float scaleRatio = PreferenceStore.NumericSettings.getGeneralFontScale() / 100.0f;
        Context localizedContext  = UiHelper.withFontScale(base, scaleRatio);

        super.attachBaseContext(localizedContext);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        Toolbar toolbar = (Toolbar) super.findViewById(R.id.toolbar);
        if (null != toolbar) {
            // Runs after the menu is built, when the toolbar's buttons exist.
            UiHelper.centerToolbarButtons((Toolbar) toolbar);
        }
        return result;
    }

    @Override
    public final void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        String callerKey = PreferenceActivity2.callerKey;
        String caller = newIntent.getStringExtra(callerKey);
        String newValue;

        // Caller "X" becomes "X+onNewIntent"; an empty or missing caller becomes "onNewIntent".
        if (TextUtils.isEmpty(caller)) {
            newValue = "onNewIntent";
        } else {
            newValue = caller + "+onNewIntent";
        }

        newIntent.putExtra(callerKey, newValue);
        String key = PreferenceActivity2.channelObjsKey;
        // A new intent without channels gets the current ones. Any null slot is filled with
        // ChannelObj.getAllChannels, so a later recreate from this intent finds the extra.
        if (!newIntent.hasExtra(key)) {
            ChannelObj[] channels = new ChannelObj[2];
            if (null == channelObjs[0]) {
                channels[0] = ChannelObj.getAllChannels(this);
            } else {
                channels[0] = channelObjs[0];
            }
            if (null == channelObjs[1]) {
                channels[1] = ChannelObj.getAllChannels(this);
            } else {
                channels[1] = channelObjs[1];
            }
            byte[] bytes = GzipSerializer.serialize(channels);
            newIntent.putExtra(key, bytes);
            HashMap map = AppConstants.registry;
        }

        // Makes later getIntent calls return the updated intent.
        super.setIntent(newIntent);
    }

    @Override
    public final void onPause() {
        // Cleared before super.onPause, so the holder only points at a resumed activity.
        AppHelper.ActivityHolder.activity = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set after super.onResume has finished.
        AppHelper.ActivityHolder.activity = this;
        AnalyticsLogger.logScreenView(this, "PreferenceActivity");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // This caller string appears in onCreate's error message if the saved channels cannot be
        // read back.
        String caller = "PreferenceActivity" + "." + "onSaveInstanceState";
        outState.putString(callerKey, caller);

        byte[] channelBytes = GzipSerializer.serialize(channelObjs);
        outState.putByteArray(channelObjsKey, channelBytes);

        // The extras are written before super saves fragment state into the same bundle.
        super.onSaveInstanceState(outState);
    }


}
