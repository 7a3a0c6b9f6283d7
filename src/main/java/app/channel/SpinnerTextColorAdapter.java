/*
 * Spinner adapter that shows each item's value as the row text. New rows are colored with a color
 * resolved once in the constructor from material_white against the given theme.
 */
package app.channel;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.daldebex.mobile.android.beeReader.R;

import app.channel3.KeyValue;
import app.channel3.SortableString;
import app.ui.ReflectiveArrayAdapter;
import app.util.ResourceUtils;

import java.util.ArrayList;

public final class SpinnerTextColorAdapter extends ReflectiveArrayAdapter<SortableString<Integer>> {
	/** text color of new rows, resolved against the given theme */
	final public int textColor;

	public SpinnerTextColorAdapter(
		final AppCompatActivity activity,
		final ArrayList items,
		final Resources resources,
		final Resources.Theme theme
	) {
		super(
			activity
		  , android.R.layout.simple_spinner_item
		  , items
		);
		final int textColorRes = R.color.material_white;
		// The color is resolved once, so a later theme change does not update it.
		this.textColor = ResourceUtils.getColorCompat(resources, textColorRes, theme);
	}
	@Override
	final public View getView(
		final int position,
		final View rawView,
		final ViewGroup group
	) {
		// The cast assumes the row view is an AppCompatTextView.
		final AppCompatTextView rowView = null == rawView
			? (AppCompatTextView)super.getView(position, rawView, group)
			: (AppCompatTextView)rawView;
		// color only freshly created rows
		if(null == rawView) rowView.setTextColor(this.textColor);
		final KeyValue text = (SortableString)getItem(position);
		// A null item shows empty text, and a value that is not a CharSequence fails the cast.
		rowView.setText(null == text ? "" : (CharSequence)text.value);
		return rowView;
	}
}
