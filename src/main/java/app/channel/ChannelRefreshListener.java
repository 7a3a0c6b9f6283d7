package app.channel;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daldebex.mobile.android.beeReader.AppHelper.ServiceState;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2;
import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper;

import app.channel3.ChannelObj;
import app.prefs.PreferenceStore;

import java.util.ArrayList;

/**
 * Channel or Item refresh {@link SwipeRefreshLayout.OnRefreshListener}.
 */
public final class ChannelRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	public final ChannelListFragment2 fragment;
	public final SwipeRefreshLayout layout;

	/**
	 * Constructs a refresh listener.
	 */
	public ChannelRefreshListener(final ChannelListFragment2 fragment,
			final SwipeRefreshLayout layout) {
		super();
		this.fragment = fragment;
		this.layout = layout;
	}

	/**
	 * Invoked when the refresh has been triggered by an user interaction with
	 * the SwipeRefreshLayout.
	 *
	 * The SwipeRefreshLayout will hide its indicator whenever this method is
	 * invoked. In order to keep the indicator shown while your app is still
	 * looking for refreshed content, call
	 * {@link SwipeRefreshLayout#setRefreshing(boolean) setRefreshing(true)}.
	 */
	@Override
	public void onRefresh() {
		/*
		 * While a synchronization is running, only stop the animation;
		 * otherwise synchronize all channels.
		 */

		if (2 == ServiceState.getState()) {
			// With a null layout a refresh during a running sync does nothing at all.
			if (null != layout) {
				layout.setRefreshing(false);
			}
		} else {
			final AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
			// The current run count is read before the sync starts and passed to it.
			final int runCount = PreferenceStore.SyncState.getRunCount();
			final ChannelObj allChannels = ChannelObj.getAllChannels(activity);
			// The all-channels object is wrapped in a one-element list, so a single manual sync
			// covers every channel.
			final ArrayList channels = new ArrayList(1);
			channels.add(allChannels);
			// In this branch the refresh indicator is not stopped here.
			SynchronizeRssForegroundServiceHelper.syncChannelsManually(activity, runCount, channels, true);
		}
	}
}
