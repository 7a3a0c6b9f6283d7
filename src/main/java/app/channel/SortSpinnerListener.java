package app.channel;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import app.prefs.helpers.UiHelper;
import app.dialoghost.ProgressDialogHost;
import app.channel3.ChannelObj;
import app.channel3.LabelChannelHelper;
import app.channel3.PrefDefaults;
import app.channel3.SortableString;
import app.prefs.PreferenceStore;

import java.util.HashMap;

/**
 * OnItemSelectedListener for the sort spinner.
 */
public final class SortSpinnerListener implements AdapterView.OnItemSelectedListener {
	public final AppCompatActivity activity;

	/**
	 * Constructs a spinner listener.
	 * @param activity the activity that initiated this spinner listener.
	 */
	public SortSpinnerListener(AppCompatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent,
			final View view,
			final int position,
			final long id) {
		int listSorting;
		
		// Every spinner item must be a SortableString whose key is an Integer; any other item
		// fails with a ClassCastException.
		listSorting = ((Integer) ((SortableString) parent.getItemAtPosition(position)).key).intValue();

		/*
		 * Store the current list sorting for future use.
		 */

		final ChannelObj allChannels = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
		final Object[] prefDefault = PrefDefaults.PrefTable.channelListSorting;
		// The key depends on the current mode and is looked up for the all-channels object, so the
		// sorting is stored for that mode.
		final String[] keys = PreferenceStore.getKeyList(allChannels, prefDefault);
		((Integer) prefDefault[2]).intValue();
		PreferenceStore.setInt(keys, listSorting);

		/*
		 * Update the item list. This has to be done in new thread.
		 */

		UiHelper.showLoadingDialog(activity, (ProgressDialogHost) activity);

		// The loading dialog is shown on the calling thread before this thread starts; the
		// activity must implement ProgressDialogHost or the cast above throws.
		final Thread thread = new Thread() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				// Both are reset to -1 before the list is repopulated with the new sorting.
				LabelChannelHelper.listSorting = -1;
				LabelChannelHelper.listType = -1;

				final HashMap<String, String> preselectedChannels = new HashMap<String, String>(0);
				ChannelListHelper.populateChannelList(activity, preselectedChannels);
			}
		};
		thread.start();
	}
	
	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}
}
