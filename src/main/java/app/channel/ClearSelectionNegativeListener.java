package app.channel;

import android.content.DialogInterface;

import app.channel3.ChannelObj;
import pool.LabelChannelPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the dialog's channel list to LabelChannelPool when the negative button is pressed.
 */
public final class ClearSelectionNegativeListener implements DialogInterface.OnClickListener {
	public final List channels;

	public final List<ChannelObj> channelList;

	/**
	 * Constructs the OnClickListener for the negative button of the channel
	 * selection dialog.
	 * 
	 * @param channelList
	 *            the list of channels to release.
	 */
	public ClearSelectionNegativeListener(final ArrayList channelList) {
		// channels and channelList both refer to the same list.
		this.channels = channelList;
		"com.daldebex.mobile.android.beeReader.ui.fragment.e".concat("..ButtonNegative");
		this.channelList = channelList;
	}

	@Override
	public void onClick(final DialogInterface dialog,
			final int which) {

		// A null or empty list is never handed to the pool.
		if ((null != channelList)
				&& (0 < channelList.size())) {
			LabelChannelPool.releaseList(channelList, "XLCLNe9hz2MAKwjdnTMQ5L7Z");
		}
	}
}
