package app.channel;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelObj;
import app.channel3.ItemViewHolder;
import app.channel3.SpecialIds;
import app.ui.ReflectiveArrayAdapter;
import app.util.ResourceUtils;

import com.daldebex.mobile.android.beeReader.R;

import java.util.ArrayList;

/**
 * A simple label and label-channel adapter.
 */
public final class ChannelSpinnerAdapter extends ReflectiveArrayAdapter<ChannelObj> {
	/**
	 * dialog supplies the spinner whose current selection decides the checkmark in the drop-down
	 * rows.
	 */
	public final MarkItemsReadDialog dialog;
	public final LayoutInflater inflater;
	/**
	 * Resolved once from the theme attribute and used as the background of section headers.
	 */
	public final int dropDownColor;

	/**
	 * Constructs a channel spinner adapter.
	 * @param activity the activity to use for drawables.
	 * @param objects the objects to use in the array.
	 */
	public ChannelSpinnerAdapter(MarkItemsReadDialog dialog, AppCompatActivity activity,
			ArrayList objects, AppCompatActivity inflaterActivity) {
		super(activity,
				android.R.layout.simple_spinner_item, objects);
		this.dialog = dialog;

		/*
		 * Set the inflater to inflate drop-down views.
		 */

		this.inflater = LayoutInflater.from(inflaterActivity);

		final Context context = getContext();
		final Resources resources = context.getResources();
		final Resources.Theme theme = context.getTheme();

		this.dropDownColor = ResourceUtils.getColorCompat(resources, ResourceUtils.resolveAttributeResourceId(R.attr.myColorPrimaryInverse, context, "R.attr.myColorPrimaryInverse"), theme);
	}

	/**
	 * Set two view's visibility.
	 * @param holder {@link ItemViewHolder} to use.
	 * @param i target state of first view.
	 * @param j target state of second view.
	 */
	public static void setViewVisibility(
			final ItemViewHolder holder,
			final int i,
			final int j) {
		// Null views are skipped; i applies to the header (subtitle) and j to the item row
		// (actions).
		View ttv;

		ttv = holder.subtitle;
		if (null != ttv) {
			ttv.setVisibility(i);
		}

		ttv = holder.actions;
		if (null != ttv) {
			ttv.setVisibility(j);
		}		
	}

	@Override
	public View getDropDownView(
			final int position,
			View view,
			final ViewGroup parent) {
		LayoutInflater inflater;
		AppCompatTextView tv0;
		LinearLayout v1;
		View actions;
		AppCompatImageView v2;
		AppCompatCheckedTextView v3;
		ChannelObj labelChannelObj;
		ItemViewHolder holder;

		/*
		 * Check if a view with header had been recycled.
		 */

		if (null == view) {
			/*
			 * Get the needed services.
			 */

			inflater = this.inflater;

			// Layout params come from parent, but the view is not attached to it.
			view = inflater.inflate(R.layout.list_section_item_single_choice, parent, false);

			/*
			 * Create an item view holder.
			 */

			holder = new ItemViewHolder();
			// The holder is kept in the tag so recycled views skip the lookups; a recycled view
			// must come from this method or the getTag() cast fails.
			view.setTag(holder);

			/*
			 * Get the header view.
			 */

			tv0 = (AppCompatTextView) view.findViewById(R.id.section_text);
			if (null != tv0) {
				holder.subtitle = tv0;

				/*
				 * Fix background-color.
				 */

				tv0.setBackgroundColor(dropDownColor);

				/*
				 * Fix some behavior.
				 */

				tv0.setLongClickable(false);

				// Headers get no click or long-click handling.
				tv0.setOnClickListener(null);
				tv0.setOnLongClickListener(null);
			}

			/*
			 * Get the top area.
			 */

			v1 = (LinearLayout) view.findViewById(R.id.list_item);
			if (null != v1) {
				holder.actions = v1;
			}

			/*
			 * Get the image.
			 */

			v2 = (AppCompatImageView) view.findViewById(R.id.image);
			if (null != v2) {
				holder.icon = v2;
			}
			
			/*
			 * Get the checked label.
			 */

			v3 = (AppCompatCheckedTextView) view.findViewById(R.id.checkedTextView);
			if (null != v3) {
				holder.checkedLabel = v3;
			}
		} else {
			/*
			 * Fetch the ViewHolder and continue.
			 */

			holder = (ItemViewHolder)view.getTag();
		}

		labelChannelObj = getItem(position);
		// A null item is logged and then throws, unlike getView(), which shows empty text.
		if(null == labelChannelObj) {
			final String msg = "labelChannelObj null at " + position;
			AnalyticsLogger.logError("9NbgfPXPg7y6rXtUCxhgWwLf", "IllegalState", "markItemsReadDialogFragment2", msg);
			throw new IllegalStateException(msg + " at 9NbgfPXPg7y6rXtUCxhgWwLf");
		}
		// Id -1 marks a section header: itemTitle is shown in the header view and the item row is
		// hidden.
		if (-1L == labelChannelObj.id.longValue()) {
			/*
			 * Validate the subtitle.
			 */

			tv0 = holder.subtitle;
			if (null != tv0) {
				tv0.setVisibility(View.VISIBLE);

				tv0.setText(labelChannelObj.itemTitle);
			}

			/*
			 * Update the UI and set all action icons to be gone.
			 */

			actions = holder.actions;
			if (null != actions) {
				actions.setVisibility(View.GONE);
			}
		} else {
			/*
			 * Get the type of this channel.
			 */

			int channelType;
			channelType = labelChannelObj.channelType;

			// Type 1 shows labelName. Types 32 and 16 show itemTitle, with type 16 handled this
			// way only for ZERO_ID; other type 16 entries show the header view and hide the row.
			if(1 == channelType) {
				/*
				 * Validate the top area.
				 */

				setViewVisibility(holder, View.GONE, View.VISIBLE);

				/*
				 * Validate the icon used to display source channel.
				 */

				v2 = holder.icon;
				if (null != v2) {
					v2.setImageDrawable(ChannelObj.getChannelDrawable(getContext(), labelChannelObj));
				}

				/*
				 * Fetch the checked label text view.
				 */

				v3 = holder.checkedLabel;
				if (null != v3) {
					/*
					 * Update the UI.
					 */
					v3.setText(labelChannelObj.labelName);
					// Recomputed on every bind because rows are recycled; only the row at the
					// spinner's selected position is checked.
					v3.setChecked(position == dialog.channelSpinner.getSelectedItemPosition());
				}
			} else if(32 == channelType ) {
				/*
				 * Validate the top area.
				 */

				setViewVisibility(holder, View.GONE, View.VISIBLE);

				/*
				 * Validate the icon used to display source channel.
				 */

				v2 = holder.icon;
				if (null != v2) {
					v2.setImageDrawable(ChannelObj.getChannelDrawable(getContext(), labelChannelObj));
				}

				/*
				 * Fetch the checked label text view.
				 */

				v3 = holder.checkedLabel;
				if (null != v3) {
					/*
					 * Update the UI.
					 */
					v3.setText(labelChannelObj.itemTitle);
					v3.setChecked(position == dialog.channelSpinner.getSelectedItemPosition());
				}
			} else if (16 == channelType) {
				/*
				 * Validate the channel id.
				 */

				if (SpecialIds.ZERO_ID.equals(labelChannelObj.id)) {
					/*
					 * Validate the top area.
					 */

					setViewVisibility(holder, View.GONE, View.VISIBLE);

					/*
					 * Validate the icon used to display source channel.
					 */

					v2 = holder.icon;
					if (null != v2) {
						v2.setImageDrawable(ChannelObj.getChannelDrawable(getContext(), labelChannelObj));
					}

					/*
					 * Fetch the checked label text view.
					 */

					v3 = holder.checkedLabel;
					if (null != v3) {
						/*
						 * Update the UI.
						 */
						v3.setText(labelChannelObj.itemTitle);
						v3.setChecked(position == dialog.channelSpinner.getSelectedItemPosition());
					}
				} else {
					/*
					 * Validate the top action.
					 */

					setViewVisibility(holder, View.VISIBLE, View.GONE);
				}
			} else if (256 == channelType) {
				// Type 256 is shown by getView() but throws in the drop-down list; any other
				// unlisted type throws in both methods.
				final String msg = "unexpected channel type (" + channelType + ")";
				AnalyticsLogger.logError("6hSP4ffJP8Y9sdyqcX4jmDyB", "IllegalState", "LabelChannelObj", msg);
				throw new IllegalStateException(msg + " at 6hSP4ffJP8Y9sdyqcX4jmDyB");
			} else {
				final String msg = "unknown channel type (" + channelType + ")";
				AnalyticsLogger.logError("LcptY6HuS6snCVTQaJBpR5y5", "UnsupportedOperation", "LabelChannelObj", msg);
				throw new UnsupportedOperationException(msg + " at LcptY6HuS6snCVTQaJBpR5y5");
			}
		}

		return view;
	}

	@Override
	public View getView(
			final int position,
			final View view0,
			final ViewGroup parent) {
		String text;
		View view;
		AppCompatTextView view1;
		ChannelObj channelObj;
		int channelType;

		// Without a recycled view the superclass inflates simple_spinner_item; the cast below
		// assumes the result is an AppCompatTextView.
		if (null == view0) {
			view = super.getView(position, null, parent);
		} else {
			view = view0;
		}

		view1 = (AppCompatTextView) view;

		channelObj = getItem(position);
		if (null == channelObj) {
			text = "";
		} else {
			channelType = channelObj.channelType;

			// Types 1 and 256 show labelName, 32 and 16 show itemTitle; every other type is logged
			// and throws.
			if (1 == channelType || 256 == channelType) {
				text = channelObj.labelName;
			} else if (32 == channelType || 16 == channelType) {
				text = channelObj.itemTitle;
			} else {
				final String msg = "unknown channel type (" + channelType + ")";
				AnalyticsLogger.logError("ArGhcK8NRRLMcDDARAjL8WbK", "UnsupportedOperation", "LabelChannelObj", msg);
				throw new UnsupportedOperationException(msg + " at ArGhcK8NRRLMcDDARAjL8WbK");
			}
		}
		view1.setText(text);

		return view1;
	}
}
