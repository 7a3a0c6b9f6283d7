/*
 * Records the selected position and category name in the owning PresetChannelFragment when a
 * spinner item is picked. It joins the item's two-part key with the fragment's current country and
 * language key, queries tree nodes, and rebinds the fragment's channel adapter with the returned
 * cursor. The owner must be a PresetChannelFragment, and any other owner fails the cast.
 */
package app.channel;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.daldebex.mobile.android.beeReader.ui.fragment.PresetChannelFragment;

import app.channel2.RecordQueries;
import app.channel3.KeyValue;
import app.channel3.Result;
import app.channel3.SortableString;

/**
 * stores the spinner selection in the owning fragment and re-queries its channels.
 */
public final class SpinnerItemSelectListener implements AdapterView.OnItemSelectedListener {

	/** owning fragment */
	public final ChannelFilterOwner owner;

	public SpinnerItemSelectListener(
		final ChannelFilterOwner owner
	) {
		this.owner = owner;
	}
	@Override
	final public void onItemSelected(
		final AdapterView<?> parent,
		final View view,
		final int position,
		final long id
	) {
		// The item's key must be a String[] with at least two entries: category at index 0 and
		// sub-category at index 1.
		final KeyValue item = (SortableString)parent.getItemAtPosition(position);
		final String[] extraArgs = new String[1];
		// remember selection
		((PresetChannelFragment)this.owner).majorPosition = position;
		final String[] key = (String[])item.key;
		final String category = key[0];
		((PresetChannelFragment)this.owner).selectedMajorName = category;
		final String subCategory = key[1];
		final PresetChannelFragment fragment = (PresetChannelFragment)this.owner;
		// The country and language list and position are read at this moment, so they must already
		// be set.
		final String[] groupKey = (String[])fragment.countryLanguageList.get(fragment.countryLanguagePosition).key;
		final String group = groupKey[0];
		extraArgs[0] = groupKey[1];
		// When the result is not enabled, the adapter stays unchanged.
		final Result result = RecordQueries.queryTreeNodes(group, category, subCategory, extraArgs);
		// second data element holds the cursor
		if(true == result.enabled)
			fragment.bindChannelAdapter((Cursor)((Object[])result.value)[1]);
	}
	@Override
	final public void onNothingSelected(
		final AdapterView<?> arg0
	) {
	}
} // SpinnerItemSelectListener
