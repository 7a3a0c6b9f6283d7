/*
 * Binds rows of a channel cursor into list rows that show a label and a subscription checkbox.
 * newView inflates a row, creates a ChannelRowViewHolder and a reusable PresetChannel, stores both
 * in an Object[] tag, and styles the text once. bindView then refills that same PresetChannel from
 * the current cursor row, picks the label by settings.getScrollPosition(), and sets the checkbox
 * from the activity's pendingArgs. Each checkbox carries its row's PresetChannel as its tag and
 * shares one ToggleSubscriptionClickListener.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.SubscriptionActivity2;

import app.analytics.AnalyticsLogger;
import app.db.tables.SiteTable;
import app.channel.ChannelListHost;
import app.channel3.ChannelRowViewHolder;
import app.channel3.PresetChannel;
import app.util.ResourceUtils;

public final class ChannelListAdapter extends androidx.cursoradapter.widget.CursorAdapter {

	public final ChannelListHost settings;
	public final SubscriptionActivity2 activity;
	public final SubscriptionHelper.ToggleSubscriptionClickListener checkboxListener;
	/**
	 * Slot 0 holds a ColorStateList or null, slot 1 an int color that newView uses only when slot
	 * 0 is null.
	 */
	public final Object[] colorStates;

	/**
	 * activity must be a SubscriptionActivity2, because it is cast here; settings.getListView() is
	 * read only once, at construction.
	 */
	public ChannelListAdapter(ChannelListHost settings, androidx.appcompat.app.AppCompatActivity context, Cursor cursor, androidx.appcompat.app.AppCompatActivity activity) {
		super(context, cursor);

		this.settings = settings;
		this.activity = (SubscriptionActivity2) activity;
		checkboxListener = new SubscriptionHelper.ToggleSubscriptionClickListener((SubscriptionActivity2) activity, settings.getListView());
		colorStates = ResourceUtils.getPrimaryTextColors(activity.getResources(), activity.getTheme());
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag is the Object[]{holder, item} set in newView; the PresetChannel in slot 1 is
		// overwritten on every bind, so it always describes the row last bound to this view.
		Object[] items = (Object[]) view.getTag();
		ChannelRowViewHolder vh = (ChannelRowViewHolder) items[0];
		PresetChannel item = (PresetChannel) items[1];

		SiteTable.fillFromCursor(cursor, item);

		if (null != vh.text) {
			// Deselecting stops any marquee left running from the row this recycled view showed
			// before.
			vh.text.setSelected(false);

			String label = null;
			int option = settings.getScrollPosition();

			// 1 gives the display title, 2 the full breadcrumb, 3 a shortened breadcrumb; any
			// other value is logged and thrown, so bindView fails outright for an unsupported
			// option.
			switch (option) {
				case 2: {
					label = item.breadcrumb;
				break;}
				case 1: {
					label = PresetChannel.displayTitle(item);
				break;}
				case 3: {
					label = item.breadcrumb;

					// if other than the following sites.
					if (true != "Blog City|Blogger|Bloglovin|MySinaBlog|\u75de\u5ba2\u90a6|Tumblr|Twitter|Typepad|WordPress|YouTube".contains(item.siteName)) {
						// keep the last path segment.
						int i = label.lastIndexOf(" » ");

						// For "News » World » Asia", i is the index of the last separator and
						// substring(i + 3) skips the three characters " » ", leaving "Asia"; with
						// no separator (-1) or one at index 0 the full breadcrumb stays.
						if (0 < i) {
							label = label.substring(i + 3);
						}
					}
				break;}
				default: {
					String message = "unknown display option (" + Integer.toString(option) + ")";

					AnalyticsLogger.logError("A7j2K8pvHuGDEDgaEsw53pHf", "UnsupportedOperation", "PresetChannelObj", message);

					throw new UnsupportedOperationException(message += " at A7j2K8pvHuGDEDgaEsw53pHf");
				}
			}

			vh.text.setText(label);
		}

		if (null != vh.checkBox) {
			// read in pending channel list.
			boolean checked = SubscriptionHelper.isSubscribed(item, activity.pendingArgs);

			vh.checkBox.setChecked(checked);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = android.view.LayoutInflater.from(context).inflate(R.layout.list_item_image_text_checkbox, parent, false);
		ChannelRowViewHolder vh = new ChannelRowViewHolder();
		PresetChannel item = new PresetChannel();

		// save objects.
		view.setTag(new Object[]{vh, item});

		LinearLayout panel = (LinearLayout) view.findViewById(R.id.rowPanel);

		// default padding.
		int default_padding = 24;
		// get preferred padding.
		int preferred_padding = ResourceUtils.resolveDimension(context.getResources(), R.attr.dialogPreferredPadding, default_padding, context.getTheme());

		// Only the horizontal padding is replaced; top and bottom keep the layout's values.
		panel.setPadding(preferred_padding, panel.getPaddingTop(), preferred_padding, panel.getPaddingBottom());

		AppCompatImageView image = (AppCompatImageView) view.findViewById(R.id.image);

		if (null != image) {
			// hide image.
			image.setVisibility(View.GONE);
		}

		vh.text = ((AppCompatTextView) view.findViewById(R.id.text));

		if (null != vh.text) {
			// Prefer the ColorStateList in slot 0 and fall back to the plain int color in slot 1.
			android.content.res.ColorStateList color_list = (android.content.res.ColorStateList) colorStates[0];

			// use default if resource not found.
			if (null != color_list) {
				vh.text.setTextColor(color_list);
			}
			else {
				vh.text.setTextColor((int) colorStates[1]);
			}

			// A single-line marquee scrolls once (repeat limit 1) and only while the view is
			// selected, which is why bindView clears selection.
			vh.text.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
			vh.text.setMarqueeRepeatLimit(1);
			vh.text.setSingleLine(true);
		}

		vh.checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);

		if (null != vh.checkBox) {
			// The row's PresetChannel becomes reachable from the clicked checkbox through its tag,
			// and the object is refilled on each bind.
			vh.checkBox.setTag(item);
			vh.checkBox.setOnClickListener(checkboxListener);
		}

		return view;
	}

}
