package app.channel;

import androidx.appcompat.app.a_2;
import androidx.appcompat.app.b_2;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2;

import app.channel3.PrefDefaults;
import app.prefs.PreferenceStore;
import app.prefs.helpers.UiHelper;

public final class ChannelDrawerToggle extends b_2
{

    public ChannelDrawerToggle(MainActivity2 activity, DrawerLayout drawerLayout, ChannelListFragment2 channelListFragment, MainActivity2 activity2)
    {
        super(activity, drawerLayout);
        channelFragment = channelListFragment;
        this.activity = activity2;
    }

    public final ChannelListFragment2 channelFragment;
    public final MainActivity2 activity;

    /**
     * When channelFragment.D() holds, shows a loading dialog and rebuilds the channel list on a
     * background thread. It then stores true under mainDrawerState and sets the application title.
     */
    public final void a()
    {
        super.e(1.0F);
        if(e)
            a.d(super.g);
        if(channelFragment.D())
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
            activity.F().l();
        }
    }

    /**
     * Counterpart of a(): stores false under the same key. It also restores flowTitle and
     * flowSubtitle on the bar from G(), only when that bar is non-null.
     */
    public final void d()
    {
        super.e(0.0F);
        if(e)
            a.d(super.f);
        if(channelFragment.D())
        {
            String[] prefs = new String[2];
            Object[] prefTable = PrefDefaults.PrefTable.mainDrawerState;
            prefs[0] = (String)prefTable[0];
            boolean preference = ((Boolean)prefTable[2]).booleanValue();
            prefs[1] = (String)prefTable[0];
            PreferenceStore.setBoolean(prefs, false);
            a_2 actionBar = activity.G();
            if(actionBar != null)
            {
                actionBar.t(activity.flowTitle);
                actionBar.r(activity.flowSubtitle);
            }
            activity.F().l();
        }
    }
}
