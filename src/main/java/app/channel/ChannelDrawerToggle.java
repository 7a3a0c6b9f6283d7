package app.channel;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2;

import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;
import app.prefs.helpers.UiHelper;

public final class ChannelDrawerToggle extends ActionBarDrawerToggle
{

    public ChannelDrawerToggle(MainActivity2 activity, DrawerLayout drawerLayout, ChannelListFragment2 channelListFragment, MainActivity2 activity2)
    {
        // 0 for both content descriptions keeps the home button's default description.
        super(activity, drawerLayout, 0, 0);
        channelFragment = channelListFragment;
        this.activity = activity2;
    }

    public final ChannelListFragment2 channelFragment;
    public final MainActivity2 activity;

    /**
     * When channelFragment is added, shows a loading dialog and rebuilds the channel list on a
     * background thread. It then stores true under mainDrawerState and sets the application title.
     */
    @Override
    public final void onDrawerOpened(View drawerView)
    {
        super.onDrawerOpened(drawerView);
        if(channelFragment.isAdded())
        {
            UiHelper.showLoadingDialog(activity, activity);
            (new DrawerDataLoaderThread(this)).start();
            // Both slots hold the preference key from index 0 of mainDrawerState.
            String[] prefs = new String[2];
            Object[] prefTable = PrefDefaults.PrefTable.mainDrawerState;
            prefs[0] = (String)prefTable[0];
            boolean preference = ((Boolean)prefTable[2]).booleanValue();
            prefs[1] = (String)prefTable[0];
            PreferenceStore.setBoolean(prefs, true);
            activity.updateActionBarTitle(activity.getString(R.string.application_name), R.id.drawer_channelListFragment, "");
            activity.getDelegate().invalidateOptionsMenu();
        }
    }

    /**
     * Counterpart of onDrawerOpened(): stores false under the same key. It also restores mFlowTitle
     * and mFlowSutitle on the bar from getSupportActionBar(), only when that bar is non-null.
     */
    @Override
    public final void onDrawerClosed(View drawerView)
    {
        super.onDrawerClosed(drawerView);
        if(channelFragment.isAdded())
        {
            String[] prefs = new String[2];
            Object[] prefTable = PrefDefaults.PrefTable.mainDrawerState;
            prefs[0] = (String)prefTable[0];
            boolean preference = ((Boolean)prefTable[2]).booleanValue();
            prefs[1] = (String)prefTable[0];
            PreferenceStore.setBoolean(prefs, false);
            ActionBar actionBar = activity.getSupportActionBar();
            if(actionBar != null)
            {
                actionBar.setTitle(activity.mFlowTitle);
                actionBar.setSubtitle(activity.mFlowSutitle);
            }
            activity.getDelegate().invalidateOptionsMenu();
        }
    }
}
