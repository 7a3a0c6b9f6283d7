/*
 * Opens a single-choice dialog for picking a channel when a preference is clicked. Each click
 * rebuilds the dialog builder, an adapter over fragment.channelList and the item click listener.
 * The adapter draws rows whose id is -1 as section headers and all others as checkable rows with
 * an icon and a label. checkedIndex is computed from the activity's channelObjs[0] before the
 * dialog is shown and is read by getView to tick the matching row. Tapping a row stores that
 * channel in channelObjs[0], updates the preference summary, refreshes the fragment's channel list
 * and dismisses the dialog.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatImageView;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.PreferenceActivity2;

import java.util.HashMap;

import app.analytics.AnalyticsLogger;
import app.util.AppConstants;
import app.channel3.ChannelObj;
import app.channel3.ItemViewHolder;
import app.channel3.SpecialIds;
import app.prefs.PreferenceStore;
import app.util.StringUtils;
import app.util.ResourceUtils;
import app.ui.ReflectiveArrayAdapter;

public final class ChannelPickerClickListener implements androidx.preference.Preference.OnPreferenceClickListener {

	/**
	 * Supplies channelList, boundedChannelPref, updateChannelList and the PreferenceActivity2 host
	 * that this listener reads and updates.
	 */
	public final MasterPreferenceFragment fragment;

	// click event listener.
	public android.content.DialogInterface.OnClickListener channelClickListener;

	/**
	 * Replaced on every onPreferenceClick, so these fields hold the objects of the latest dialog
	 * only.
	 */
	public ReflectiveArrayAdapter<ChannelObj> channelAdapter;
	public final Context context;
	/**
	 * Starts at -1, which leaves no row checked both in getView and in setSingleChoiceItems.
	 */
	public int checkedIndex;
	public androidx.appcompat.app.AlertDialog.Builder dialogBuilder;

	public ChannelPickerClickListener(MasterPreferenceFragment fragment) {
		int default_mode = ChannelListHelper.defaultValue;
		this.fragment = fragment;
		// The fragment must already be attached here, since getContext() is read only once and
		// reused for every dialog.
		this.context = this.fragment.getContext();

		checkedIndex = -1;
	}

	@Override
	public boolean onPreferenceClick(androidx.preference.Preference preference) {
		dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);

		CharSequence title = context.getText(R.string.headerBoundedChannelPreference_channelList_dialogTitle);
		dialogBuilder.setTitle(title);

		channelAdapter = new ReflectiveArrayAdapter<ChannelObj>(
			context,
			android.R.layout.simple_list_item_single_choice,
			android.R.id.text1,
			fragment.channelList
		) {
			public final android.view.LayoutInflater inflater;
			public final int padding;
			// get primary inverse color.
			public final int sectionColor;
			public final Object[] textColors;

			{
				// The instance initializer runs once per adapter, resolving padding and colors up
				// front so getView only applies them.
				inflater = android.view.LayoutInflater.from(getContext());

				int colorTitle;
				Context ctx = getContext();
				android.content.res.Resources res = ctx.getResources();
				android.content.res.Resources.Theme theme = ctx.getTheme();
				// default padding.
				int defaultPadding = 24;

				// convert dp to px.
				padding = ResourceUtils.dpToPx(ctx, defaultPadding);

				// get color resource.
				colorTitle = ResourceUtils.resolveAttributeResourceId(R.attr.myColorPrimaryInverse, ctx, "R.attr.myColorPrimaryInverse");
				sectionColor = ResourceUtils.getColorCompat(res, colorTitle, theme);
				// get color list.
				textColors = ResourceUtils.getPrimaryTextColors(res, theme);
			}

			@Override
			public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
				android.view.View view;
				ItemViewHolder vh;

				// A row is inflated and styled only when there is no view to recycle; a recycled
				// view keeps that styling and its ItemViewHolder tag, so the code below only
				// switches visibility and content.
				if (null == convertView) {
					vh = new ItemViewHolder();
					view = inflater.inflate(R.layout.list_section_item_single_choice, parent, false);

					// save view holder.
					view.setTag(vh);

					vh.subtitle = view.findViewById(R.id.section_text);

					if (null != vh.subtitle) {
						vh.subtitle.setBackgroundColor(sectionColor);
						vh.subtitle.setPadding(padding, vh.subtitle.getPaddingTop(), padding, vh.subtitle.getPaddingBottom());

						// disallow click events.
						vh.subtitle.setLongClickable(false);
						vh.subtitle.setOnClickListener(null);
						vh.subtitle.setOnLongClickListener(null);
					}

					vh.actions = (LinearLayout) view.findViewById(R.id.list_item);

					if (null != vh.actions) {
						vh.actions.setPadding(padding, vh.actions.getPaddingTop(), padding, vh.actions.getPaddingBottom());
					}

					vh.icon = ((AppCompatImageView) view.findViewById(R.id.image));
					vh.checkedLabel = ((AppCompatCheckedTextView) view.findViewById(R.id.checkedTextView));

					if (null != vh.checkedLabel) {
						// Slot 0 holds a ColorStateList or null; slot 1 holds the fallback int
						// color.
						Object color_list = textColors[0];

						// use default if resource not found.
						if (null != color_list) {
							vh.checkedLabel.setTextColor((android.content.res.ColorStateList) color_list);
						}
						else {
							vh.checkedLabel.setTextColor((int) textColors[1]);
						}

						// The marquee runs once and only while the label is selected: the bind
						// below clears selection and ChannelItemLongClickListener sets it again.
						vh.checkedLabel.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
						vh.checkedLabel.setMarqueeRepeatLimit(1);
						vh.checkedLabel.setSingleLine(true);
					}
				}
				else {
					view = convertView;
					vh = (ItemViewHolder) view.getTag();
				}

				ChannelObj itemObj = getItem(position);

				if (null != itemObj) {
					// An id of -1 marks a section header: only the subtitle shows itemTitle and
					// the icon, label and check part is hidden.
					if (-1 == (long) itemObj.id) {
						// section row.
						if (null != vh.subtitle) {
							vh.subtitle.setVisibility(View.VISIBLE);
							vh.subtitle.setText(itemObj.itemTitle);
						}

						if (null != vh.actions) {
							vh.actions.setVisibility(View.GONE);
						}
					}
					else {
						if (null != vh.subtitle) {
							vh.subtitle.setVisibility(View.GONE);
						}

						if (null != vh.actions) {
							vh.actions.setVisibility(View.VISIBLE);
						}

						if (null != vh.icon) {
							// Type 16 with the ZERO_ID id gets the theme's myDrawableActionFace
							// drawable; every other row gets its drawable from
							// ChannelObj.getChannelDrawable.
							if (16 == itemObj.channelType) {
								Long zeroId = SpecialIds.ZERO_ID;

								if (true == zeroId.equals(itemObj.id)) {
									Context ctx = getContext();
									AppCompatImageView icon = vh.icon;
									int default_mode = ChannelListHelper.defaultValue;
									int channelType = itemObj.channelType;
									String nullText = "null";

									if (16 != channelType) {
										if (1 != channelType && 256 != channelType && 32 != channelType) {
											String message = StringUtils.concat(new StringBuilder("unknown channel type ("), null != itemObj.id ? itemObj.toString() : nullText, ")");

											AnalyticsLogger.logError("GSSrkNytgLQCTjnAdRnByKzr", "UnsupportedOperation", "LabelChannelObj", message);

											throw new UnsupportedOperationException(message += " at GSSrkNytgLQCTjnAdRnByKzr");
										}

										String message = StringUtils.concat(new StringBuilder("unexpected channel type ("), null != itemObj.id ? itemObj.toString() : nullText, ")");

										AnalyticsLogger.logError("u5XKkHwxeUZ3bT5WznFepFXv", "IllegalState", "LabelChannelObj", message);

										throw new IllegalStateException(message += " at u5XKkHwxeUZ3bT5WznFepFXv");
									}

									if (true != zeroId.equals(itemObj.id)) {
										String message = StringUtils.concat(new StringBuilder("unknown channel ID ("), null != itemObj.id ? itemObj.toString() : nullText, ") with preset on");

										AnalyticsLogger.logError("3uf4byFyk8ajddb96G2stR2b", "UnsupportedOperation", "LabelChannelObj", message);

										throw new UnsupportedOperationException(message += " at 3uf4byFyk8ajddb96G2stR2b");
									}

									icon.setImageResource(ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableActionFace, ctx, "R.attr.myDrawableActionFace"));
								}
								else {
									vh.icon.setImageDrawable(ChannelObj.getChannelDrawable(getContext(), itemObj));
								}
							}
							else {
								vh.icon.setImageDrawable(ChannelObj.getChannelDrawable(getContext(), itemObj));
							}
						}

						if (null != vh.checkedLabel) {
							vh.checkedLabel.setSelected(false);

							String label = null;

							// Types 16 and 32 show itemTitle, types 1 and 256 show labelName; any
							// other type is logged and thrown from getView.
							switch (itemObj.channelType) {
								case 32:
								case 16: {
									label = itemObj.itemTitle;
								break;}
								case 1:
								case 256: {
									label = itemObj.labelName;
								break;}
								default: {
									String message = "unknown channel type (" + Integer.toString(itemObj.channelType) + ")";

									AnalyticsLogger.logError("jefQAbsDykKqnsAsfJSPpjvZ", "UnsupportedOperation", "LabelChannelObj", message);

									throw new UnsupportedOperationException(message += " at jefQAbsDykKqnsAsfJSPpjvZ");
								}
							}

							vh.checkedLabel.setText(label);

							// The tick comes from checkedIndex rather than the list's check state,
							// so each recycled row is set to checked or unchecked explicitly.
							if (ChannelPickerClickListener.this.checkedIndex == position) {
								vh.checkedLabel.setChecked(true);
							}
							else {
								vh.checkedLabel.setChecked(false);
							}
						}
					}
				}
				else {
					// A null item at a position counts as an illegal state; it is logged with the
					// position and thrown.
					String message = "labelChannelObj null at " + Integer.toString(position);

					AnalyticsLogger.logError("PpAukZJckUAsB4mGcUC3WbDM", "IllegalState", "masterPreferenceFragment2", message);

					throw new IllegalStateException(message += " at PpAukZJckUAsB4mGcUC3WbDM");
				}

				return view;
			}

		};

		// which is the tapped adapter position and indexes fragment.channelList directly, the same
		// list the adapter wraps.
		channelClickListener = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				int default_mode = ChannelListHelper.defaultValue;
				PreferenceActivity2 activity = (PreferenceActivity2) fragment.getActivity();

				// set value from channel selection list.
				activity.channelObjs[0] = (ChannelObj) fragment.channelList.get(which);

				String callerKey = PreferenceActivity2.callerKey;
				HashMap map = AppConstants.NAME_MAP;

				// update subtitle.
				CharSequence subtitle = MasterPreferenceFragment.ChannelLabels.getChannelLabel(PreferenceStore.SyncState.getRunCount(), activity, activity.channelObjs[0]);

				// The summary was built from channelObjs[0] after it was replaced, so it labels
				// the newly chosen channel.
				fragment.boundedChannelPref.setSummary(subtitle);

				// update channel list.
				fragment.updateChannelList(PreferenceStore.SyncState.getRunCount());

				// Dismissed explicitly, because a tap on a setSingleChoiceItems row does not close
				// an AlertDialog by itself.
				dialog.dismiss();
			}
		};

		// set buttons.
		dialogBuilder.setNegativeButton(context.getText(R.string.button_cancel), new DialogCancelListener());

		// get selected channel position.
		checkedIndex = ChannelListHelper.indexOfChannel(fragment.channelList, ((PreferenceActivity2) fragment.getActivity()).channelObjs[0]);

		// set single choice items.
		dialogBuilder.setSingleChoiceItems(channelAdapter, checkedIndex, channelClickListener);

		// checkedIndex is set before setSingleChoiceItems and before any row renders, since
		// getView reads it to tick the current channel.
		androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();

		// set dialog modality.
		alertDialog.setCanceledOnTouchOutside(false);

		// set item long click listener.
		alertDialog.getListView().setOnItemLongClickListener(new ChannelItemLongClickListener());

		// Long presses go to ChannelItemLongClickListener, which expects each row's tag to be the
		// ItemViewHolder that getView sets.
		alertDialog.show();

		// Returning true marks the preference click as handled.
		return true;
	}

}
