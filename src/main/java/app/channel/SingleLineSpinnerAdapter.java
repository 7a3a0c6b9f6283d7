/*
 * Spinner adapter built on simple_spinner_item whose drop-down rows are forced to show one line of
 * text.
 */
package app.channel;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.FragmentActivity;

import app.channel3.SortableString;
import app.ui.ReflectiveArrayAdapter;

import java.util.List;

public final class SingleLineSpinnerAdapter extends ReflectiveArrayAdapter<SortableString<String[]>> {
	public SingleLineSpinnerAdapter(
		final FragmentActivity activity,
		final List items
	) {
		super(
			activity
		  , android.R.layout.simple_spinner_item
		  , items
		);
	}
	@Override
	final public View getDropDownView(
		final int position,
		final View view,
		final ViewGroup group
	) {
		// The base adapter supplies the row, recycled or new.
		final View rowView = super.getDropDownView(position, view, group);
		// with no resource id the row itself is the text view
		final AppCompatCheckedTextView check = this.resourceId == 0
			? (AppCompatCheckedTextView)rowView
			: (AppCompatCheckedTextView)rowView.getTag();
		// This is applied on every call because recycled rows come back through this method too.
		check.setSingleLine(true);
		return rowView;
	}
} // SingleLineSpinnerAdapter
