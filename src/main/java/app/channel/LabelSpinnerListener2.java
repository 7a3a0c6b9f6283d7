package app.channel;

import android.view.View;
import android.widget.AdapterView;

import app.channel3.ChannelObj;

/**
 * Selection watcher of the spinner.
 */
public final class LabelSpinnerListener2 implements AdapterView.OnItemSelectedListener {
	/**
	 * Its selectedChannel follows the spinner and may be null before the first selection.
	 */
	public final MarkItemsReadDialog dialog;

	/**
	 * Constructs a spinner listener.
	 *
	 * @param dialog the dialog that initiated this spinner listener.
	 */
	public LabelSpinnerListener2(MarkItemsReadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent,
							   final View view,
							   final int position,
							   final long id) {

		// selectedChannel is replaced with the item's clone() only when a different channel is
		// chosen; re-selecting the same channel keeps the current object.
		ChannelObj labelChannel;

		/*
		 * Get the currently selected label channel.
		 */
		labelChannel = (ChannelObj) parent.getItemAtPosition(position);

		/*
		 * Check, if we need to update our state.
		 */

		if (dialog.selectedChannel == null || true != dialog.selectedChannel.isSameChannel(labelChannel)) {
			/*
			 * Change our state.
			 */
			dialog.selectedChannel = labelChannel.clone();

		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}
}
