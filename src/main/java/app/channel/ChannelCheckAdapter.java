/*
 * Shows channels as rows of a multiple-choice list, taking each row's title and check mark from
 * two lists indexed by the same position. The typed fields refer to the same list objects passed
 * to the constructor, so changes made through any of them are seen by getView on the next bind.
 */
package app.channel;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

import app.channel3.ChannelObj;
import app.ui.ReflectiveArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * project channel as a filter: a multiple-choice list of channels with their check states.
 */
public final class ChannelCheckAdapter extends ReflectiveArrayAdapter<ChannelObj> {
	/** mutable check flags, by position */
	public final List<Boolean> checkedFlags;
	public final List checkedFlagsRaw;
	/** channels, by position */
	public final List<ChannelObj> channels;
	public final List channelsRaw;

	public ChannelCheckAdapter(
		final MainActivity2 activity,
		final ArrayList items,
		final ArrayList checkedFlagsRaw,
		final ArrayList channelsRaw
	) {
		super(
			activity,
			android.R.layout.simple_list_item_multiple_choice,
			items
		);
		this.checkedFlagsRaw = checkedFlagsRaw;
		this.channelsRaw = channelsRaw;
		// These are assignments of the same references without a copy, so checkedFlags and
		// checkedFlagsRaw are one list, and so are channels and channelsRaw.
		this.checkedFlags = this.checkedFlagsRaw;
		this.channels = this.channelsRaw;
	} // ChannelCheckAdapter()
	/**
	 * render widget state.
	 */
	@Override
	final public View getView(
		final int position,
		final View rawView,
		final ViewGroup parent
	) {
		// Inflates a row only when there is no recycled view, and reuses the recycled one
		// otherwise.
		final View rowView = null == rawView
			? super.getView(position, rawView, parent)
			: rawView;
		final AppCompatCheckedTextView checkedView = (AppCompatCheckedTextView)rowView;
		// Both lists must hold at least position + 1 entries, or get(position) throws. The check
		// state is set on every bind because a recycled row would otherwise keep the mark of its
		// previous position.
		checkedView.setText(this.channels.get(position).itemTitle);
		// sync check state
		checkedView.setChecked(this.checkedFlags.get(position).booleanValue());
		return checkedView;
	} // getView()
} // ChannelCheckAdapter
