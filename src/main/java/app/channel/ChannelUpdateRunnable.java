/*
 * Sets the thread that calls run to background priority, which stays in effect after run returns,
 * and then asks the fragment's mDrawerToggle to syncState.
 */
package app.channel;

import android.os.Process;

import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2;

public final class ChannelUpdateRunnable implements Runnable
{
    public final ChannelListFragment2 channelListFragment;

    public ChannelUpdateRunnable(ChannelListFragment2 fragment)
    {
        this.channelListFragment = fragment;
    }

    @Override
    public final void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        this.channelListFragment.mDrawerToggle.syncState();
    }
}
