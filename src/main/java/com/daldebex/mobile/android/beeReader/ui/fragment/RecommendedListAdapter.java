/*
 * Binds a cursor of recommended sites to rows that are either section headers or site entries with
 * a check box. newView inflates a row and tags it with a view holder and a reusable PresetChannel.
 * bindView refills that same PresetChannel from the cursor and shows either the header panel or
 * the entry panel. Each check box carries that PresetChannel as its tag, so the shared click
 * listener sees the data of the row that was bound last.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.SubscriptionActivity2;

import androidx.cursoradapter.widget.CursorAdapter;
import app.channel3.ItemViewHolder;
import app.channel3.PresetChannel;
import app.channel3.SortableString;
import app.channel.RecommendedFragment;
import app.db.tables.SiteTable;
import app.util.ResourceUtils;

/**
 * recommended site list with section headers and check boxes
 *
 */
public final class RecommendedListAdapter extends CursorAdapter {
	
	public final RecommendedFragment host;
	public final SubscriptionActivity2 activity;
	public final SubscriptionHelper.ToggleSubscriptionClickListener checkListener;
	/**
	 * Index 0 holds a ColorStateList or null; when it is null, the Integer colour at index 1 is
	 * used instead.
	 */
	public final Object[] textColors;
	
	public RecommendedListAdapter(final RecommendedFragment parent,
			final AppCompatActivity context, final Cursor cursor,
			final AppCompatActivity activity) {

		super(context, cursor);

		this.host = parent;
		this.activity = (SubscriptionActivity2)activity;
		// One listener serves every check box and is built over the host's preset channel list.
		this.checkListener = new SubscriptionHelper.ToggleSubscriptionClickListener(this.activity, parent.presetChannelList);
		this.textColors = ResourceUtils.getPrimaryTextColors(activity.getResources(),
				activity.getTheme());
	}

	@Override
	public final void bindView(final View view, final Context context, final Cursor cursor) {

		// retrieve view objects
		final Object[] array = (Object[]) view.getTag();
		final ItemViewHolder holder = (ItemViewHolder) array[0];
		final PresetChannel item = (PresetChannel) array[1];
		
		// retrieve data from cursor
		SiteTable.fillFromCursor(cursor, item);

		// A row counts as a site entry when its description contains the letter R anywhere; every
		// other row is drawn as a section header.
		final boolean isItemRow = item.description.contains("R");
		final RecommendedFragment host = this.host;
		if (true == isItemRow) {
			holder.root.setVisibility(View.GONE);
			holder.actions.setVisibility(View.VISIBLE);
			boolean showCheckBox = true;
			if (null != holder.title) {
				holder.title.setSelected(false);
				if (true == item.copyright.startsWith("about:blank")) {
					// Every 'N/A » ' is removed, so 'N/A » Travel' becomes 'Travel'.
					String text = item.breadcrumb.replaceAll("N/A \u00bb ", "");
					// When itemCount is 1, the language name at index 2 of the selected country
					// item, plus any spaces after it, is cut from the start; for language
					// 'English', 'English News' becomes 'News ⟩'.
					if (1 == item.itemCount) {
						final String language = ((String[]) ((SortableString) host.countrySpinner.
								getSelectedItem()).value)[2];
						text = text.replaceAll("^" + language + "[ ]*", "");
						text += " \u27e9";
					} else {
						text += " \u27e9";
					}
					holder.title.setText(text);
					showCheckBox = false;
				} else {
					// String.contains is a substring test on the pipe-separated list, so any
					// siteName that appears anywhere in it, including an empty one, shows the
					// breadcrumb instead.
					holder.title.setText((true == "Blog City|Blogger|Bloglovin|MySinaBlog|\u75de\u5ba2\u90a6|Tumblr|Twitter|Typepad|WordPress|YouTube".
							contains(item.siteName)) ? item.breadcrumb : item.siteName);
				}
			}
			if (null != holder.checkBox) {
				if (false == showCheckBox) {
					holder.checkBox.setVisibility(View.GONE);
				} else {
					Boolean checkState = (Boolean) this.activity.pendingArgs.get(item.copyright);
					if (null == checkState) {
						checkState = Boolean.valueOf(1 == item.flags);
					}
					holder.checkBox.setChecked(checkState.booleanValue());
					holder.checkBox.setVisibility(View.VISIBLE);
				}
			}
		} else {
			holder.root.setVisibility(View.VISIBLE);
			if (null != holder.subtitle) {
				String text = item.getDisplayName();
				// Header text gets the same language-prefix removal as link entries, but no angle
				// mark.
				if (1 == item.itemCount) {
					final String language = ((String[]) ((SortableString) host.countrySpinner.
							getSelectedItem()).value)[2];
					text = text.replaceAll("^" + language + "[ ]*", "");
				}
				holder.subtitle.setText(text);
			}
			holder.actions.setVisibility(View.GONE);
		}
	}

	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

		// inflate the layout for the row
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View row = inflater.inflate(R.layout.subscription_recommended_list,
				parent, false);
		final ItemViewHolder holder = new ItemViewHolder();
		final PresetChannel item = new PresetChannel();
		// bindView depends on this tag order: holder at index 0, item at index 1.
		row.setTag(new Object[]{holder, item});

		holder.root = (LinearLayout) row.findViewById(R.id.list_section);
		final AppCompatTextView sectionText = (AppCompatTextView) row.findViewById(R.id.section_text);
		holder.subtitle = sectionText;
		if (null != sectionText) {
			sectionText.setAllCaps(true);
		}

		holder.actions = (LinearLayout) row.findViewById(R.id.list_item);

		holder.icon = (AppCompatImageView) row.findViewById(R.id.image);

		holder.title = (AppCompatTextView) row.findViewById(R.id.text);
		if (null != holder.title) {
			if (null == this.textColors[0]) {
				holder.title.setTextColor(((Integer) this.textColors[1]).intValue());
			} else {
				holder.title.setTextColor((ColorStateList) this.textColors[0]);
			}
			// Marquee scrolling runs at most once, and only while the title is selected; bindView
			// resets selected to false.
			holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			holder.title.setFocusable(false);
			holder.title.setMarqueeRepeatLimit(1);
			holder.title.setSingleLine(true);
		}

		holder.checkBox = (AppCompatCheckBox) row.findViewById(R.id.checkbox);
		if (null != holder.checkBox) {
			// This hands the click listener the row's item, which bindView refills for every
			// binding.
			holder.checkBox.setTag(item);
			holder.checkBox.setOnClickListener(this.checkListener);
		}

		return row;
	}
}
