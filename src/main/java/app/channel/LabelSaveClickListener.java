/*
 * Handles the positive button of the label dialog. For each channel whose check state changed, it
 * loads that channel's label map under type 256 and adds or removes this label's id, saving the
 * map only when it changes. Afterwards it returns the channel list to the pool. A background
 * thread then repopulates the channel list and, when preset channels exist, reloads the channel
 * items.
 */
package app.channel;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import app.database.TransactionManager;
import app.channel3.ChannelObj;
import app.channel3.LabelChannelHelper;
import pool.LabelChannelPool;
import app.channel2.ChannelStore;
import app.db.tables.ItemTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A click listener for the positive button of the label dialog.
 */
public final class LabelSaveClickListener implements DialogInterface.OnClickListener {
	/**
	 * The activity that initiated the click listener function.
	 */
	public final AppCompatActivity activity;

	/**
	 * These are typed views of the lists in channels, originalStates and newStates. All three must
	 * have the same size and order, because one index is used across them.
	 */
	public final List<ChannelObj> channelList;

	public final List<Boolean> originalChecked;
	public final List<Boolean> checked;

	public final ChannelObj channel;
	public final List channels;
	public final List originalStates;
	public final List newStates;

	/**
	 * Constructs a click listener that stores the changed label assignments.
	 * @param activity the activity that initiated this click listener function.
	 */
	public LabelSaveClickListener(ChannelObj channel, ArrayList channels, ArrayList originalStates, ArrayList newStates, MainActivity2 activity) {
		this.activity = activity;
		"com.daldebex.mobile.android.beeReader.ui.fragment.e".concat(".ButtonPositive");

		this.channel = channel;
		this.channels = channels;
		this.originalStates = originalStates;
		this.newStates = newStates;
		this.channelList = (List<ChannelObj>) channels;

		this.originalChecked = (List<Boolean>) originalStates;
		this.checked = (List<Boolean>) newStates;
	}
	
	@Override
	public void onClick(final DialogInterface dialog,
			final int which) {
		long channelId;
		int i;

		// Walks the indexes from last to first; a size of 3 visits 2, 1, 0.
		i = channels.size();
		while (0 < i--) {
			if (originalChecked.get(i) != checked.get(i)) {
				channelId = channelList.get(i).id;
				final TransactionManager holder = new TransactionManager(1);

				/*
				 * Fetch the label assignments of the channel, keyed by channel type.
				 */

				final Map labelsByType = ItemTable.config.queryExtras(holder.readDatabase, Long.valueOf(channelId));
				Map labels;
				// Makes sure a map exists under key 256 even when the entry is missing or null, so
				// the put or remove below always has a target.
				if (true == labelsByType.containsKey(Integer.valueOf(256))) {
					labels = (Map) labelsByType.get(256);
					if (null == labels) {
						labels = new HashMap(0);
						labelsByType.put(256, labels);
					}
				} else {
					labels = new HashMap(0);
					labelsByType.put(256, labels);
				}

				// A save runs only when the map would change; a checked channel that already has
				// the label triggers no write.
				if (true == checked.get(i) && !labels.containsKey(channel.id)) {
					labels.put(channel.id, 1);
					ChannelStore.saveProperties(channelId, labels);
				} else if (!checked.get(i) && true == labels.containsKey(channel.id)) {
					labels.remove(channel.id);
					ChannelStore.saveProperties(channelId, labels);
				}
			}
		}

		// Released only after the loop, because the loop reads ids from channelList.
		LabelChannelPool.releaseList(channelList, "57y7KkNCqbznEBvxNyQ8zwuK");

		/*
		 * Reload the Channel-Item-List.
		 */

		final boolean presetChannels = ChannelListHelper.checkPresetChannels();

		final Thread thread = new Thread() {
			public void run() {
				// Repopulating runs on this separate low-priority thread instead of the dialog's
				// calling thread.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				final HashMap<String, String> preselectedChannels = new HashMap<String, String>(0);
				ChannelListHelper.populateChannelList(activity, preselectedChannels);

				if (true == presetChannels) {
					final HashMap channelToNewItemCount = new HashMap(0);
					// After this reset, currentLabelId reads -1, so labelIds is the empty array
					// unless another thread changes the field between these lines.
					LabelChannelHelper.currentLabelId = -1L;
					LabelChannelHelper.currentLabelName = "";
					long currentLabelId = LabelChannelHelper.currentLabelId;
					final long[] labelIds = -1 == currentLabelId ? new long[]{} : new long[]{currentLabelId};
					ChannelItemUtils.loadChannelItems(activity, LabelChannelHelper.getBoundedChannel(), labelIds, LabelChannelHelper.currentLabelName, channelToNewItemCount);
				}
			}
		};
		thread.start();
	}
}
