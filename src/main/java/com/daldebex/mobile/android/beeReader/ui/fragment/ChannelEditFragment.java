/*
 * Shows a dialog for creating or editing a channel. onCreateView replaces the base dialog's custom
 * panel with the channel details layout. onViewCreated fills the title, url, publisher and notes
 * fields from the ChannelObj and picks the title and button text from the action type. It then
 * hands the editable fields and the channel to the presenter, which is also the positive button's
 * click handler. The publisher field gets a suggestion button backed by pinned labels stored in
 * matchingChannels, and that list goes back to LabelPool when the dialog is cancelled or
 * dismissed.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.daldebex.mobile.android.beeReader.R;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelObj;
import app.channel3.LabelChannelHelper;
import app.channel3.LabelRecord;
import app.channel3.SortableString;
import app.util.AppConstants;
import app.channel.AlertDialogFragment;
import app.channel2.LabelStore;
import pool.LabelPool;
import app.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds on the base alert dialog and uses its customPanel, titleView, negativeButton and
 * setPositiveButton, which must exist once super.onCreateView has run.
 */
public class ChannelEditFragment extends AlertDialogFragment {
	/**
	 * Filled with pinned labels in onViewCreated and null until then, which is why onCancel and
	 * onDismiss check for null before releasing it to the pool.
	 */
	public ArrayList matchingChannels = null;
	public ViewGroup detailsView;
	
	public final int actionType;
	public final ChannelObj channel;
	public final SubscriptionHelper.ChannelDialogCallbacks presenter;
	
	/**
	 * Leaves channel and presenter null, so onViewCreated dismisses the dialog at once; the fields
	 * are final and cannot be set afterwards.
	 */
	public ChannelEditFragment() {
		this.actionType = -1;
		this.channel = null;
		this.presenter = null;
	}
	/**
	 * actionType must equal ChannelActions.ADD or EDIT; any other value makes
	 * onViewCreated log an error and throw.
	 */
	public ChannelEditFragment(final int actionType, final ChannelObj channel, final SubscriptionHelper.ChannelDialogCallbacks presenter) {
		this.actionType = actionType;
		this.channel = channel;
		this.presenter = presenter;
	}
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		// The base view is passed only for layout parameters (attachToRoot false); the panel is
		// cleared first so the details layout ends up as its only child.
		this.detailsView = (ViewGroup)inflater.inflate(R.layout.channel_details2, (ViewGroup)view, false);
		this.customPanel.removeAllViews();
		this.customPanel.addView(this.detailsView);
		return view;
	}
	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without a channel or presenter there is nothing to show or save, so the dialog closes
		// and all binding below is skipped.
		if (null == this.channel || null == this.presenter) {
			this.dismiss();
			return;
		}
		
		final Context appContext = this.getContext();
		final ViewGroup detailsView = this.detailsView;
		
		final AppCompatTextView labelTitle = detailsView.findViewById(R.id.label_title);
		if (null != labelTitle) {
			labelTitle.setActivated(true);
		}
		final AppCompatEditText txtTitle = detailsView.findViewById(R.id.txtTitle);
		final ChannelObj channel = this.channel;
		if (null != txtTitle) {
			txtTitle.setText(channel.itemTitle);
		}
		boolean showChannelUrl = false;
		{
			// Null when the extra is absent; only the boxed value 1 turns the url on while
			// editing.
			final Integer showChannelUrlExtra = channel.getExtra(1, 513L);
			final int actionType = this.actionType;
			// this is the edit action from the channel-list context menu
			final boolean isEditAction = ChannelActions.EDIT == actionType;
			// the url is shown when creating a channel, or when editing one whose extra value is 1,
			// unless the url refers to an app
			if ( false == isEditAction || (null != showChannelUrlExtra && 1 == showChannelUrlExtra) ) {
				final String itemSubtitle = channel.subtitle;
				if (null != itemSubtitle) {
					final boolean starts_with_apps = itemSubtitle.startsWith("apps:");
					final boolean starts_with_app = itemSubtitle.startsWith("app:");
					if (true != starts_with_apps && true != starts_with_app) {
						showChannelUrl = true;
					}
				}
			}
		}
		// The label, the url text and the scrolling url text are all shown or hidden together
		// according to showChannelUrl.
		final AppCompatTextView labelUrl = detailsView.findViewById(R.id.label_url);
		if (null != labelUrl) {
			if (true == showChannelUrl) {
				labelUrl.setActivated(true);
				labelUrl.setVisibility(View.VISIBLE);
			}
			else {
				labelUrl.setVisibility(View.GONE);
			}
		}
		final AppCompatTextView txtUrl = detailsView.findViewById(R.id.txtUrl);
		if (null != txtUrl) {
			if (true == showChannelUrl) {
				final Resources resources = appContext.getResources();
				final Resources.Theme theme = appContext.getTheme();
				// The result holds either a ColorStateList at index 0 or, when that slot is null,
				// an int colour at index 1.
				final Object[] textColors = ResourceUtils.getPrimaryTextColors(resources, theme);
				if (null == textColors[0]) {
					txtUrl.setTextColor((int)textColors[1]);
				}
				else {
					txtUrl.setTextColor((ColorStateList)textColors[0]);
				}
				txtUrl.setText(channel.subtitle);
				// show the url in one line as a marquee
				txtUrl.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				// With a repeat limit of 1 on a single line, the marquee scrolls through once each
				// time it is started.
				txtUrl.setMarqueeRepeatLimit(1);
				txtUrl.setSingleLine(true);
				// a long click toggles the selected state, which starts or stops the marquee
				txtUrl.setOnLongClickListener(new ToggleSelectionListener());
				txtUrl.setVisibility(View.VISIBLE);
			}
			else {
				txtUrl.setVisibility(View.GONE);
			}
		}
		final AppCompatTextView txtUrlScrolling = detailsView.findViewById(R.id.txtUrlScrolling);
		if (null != txtUrlScrolling) {
			if (true == showChannelUrl) {
				txtUrlScrolling.setVisibility(View.VISIBLE);
			}
			else {
				txtUrlScrolling.setVisibility(View.GONE);
			}
		}
		final AppCompatTextView labelPublisher = detailsView.findViewById(R.id.label_publisher);
		if (null != labelPublisher) {
			labelPublisher.setActivated(true);
		}
		final AppCompatEditText txtPublisher = detailsView.findViewById(R.id.txtPublisher);
		if (null != txtPublisher) {
			String publisherName = LabelChannelHelper.getPrimaryLabelName(channel);
			if (true == TextUtils.isEmpty(publisherName)) {
				final String itemTitle = channel.itemTitle;
				if (true == TextUtils.isEmpty(itemTitle)) {
					final String itemLink = channel.description;
					if (true != TextUtils.isEmpty(itemLink)) {
						publisherName = AppConstants.getDomain(itemLink).replaceAll("www\\.", "");
					}
				}
				else {
					// split item title by ' - ' looking for publisher name
					// -\u2013\u00BB\u300B>\uFF1E
					final String publisherName_regex = "[ ]+[\u2013\u00BB\u300B>\uFF1E-]+[ ]+";
					// Example: "Daily News - Storm hits coast" splits into ["Daily News", "Storm
					// hits coast"], so the publisher becomes "Daily News"; a title without a
					// spaced dash, guillemet or angle bracket stays whole.
					final String[] titleFragments = itemTitle.split( publisherName_regex );
					// A title made only of a separator, such as " - ", splits into an empty array,
					// and publisherName then keeps its earlier empty value.
					if ( 1 <= titleFragments.length ) {
						publisherName = titleFragments[0];
					}
				}
			}
			txtPublisher.setText(publisherName);
		}
		// The list is fetched on every view creation and is later handed to LabelPool, so it must
		// not be used after the dialog closes.
		this.matchingChannels = LabelStore.findPinnedLabels();
		final AppCompatImageButton buttonChannelSuggest = detailsView.findViewById(R.id.button_more);
		if (null != buttonChannelSuggest) {
			final List matchingChannels = this.matchingChannels;
			final ArrayList arrayAdapter;
			// With no pinned labels the button is disabled but still gets a listener over an empty
			// list.
			if (null != matchingChannels && 0 < matchingChannels.size()) {
				buttonChannelSuggest.setEnabled(true);
				arrayAdapter = new ArrayList( matchingChannels.size() );
				final Iterator iter = matchingChannels.iterator();
				while (iter.hasNext() ) {
					final LabelRecord recordObj = (LabelRecord)iter.next();
					// The record is the key and its displayName the shown value;
					// ChannelSuggestionClickListener compares the value with the field and writes
					// the key's displayName back.
					arrayAdapter.add(
						new SortableString<LabelRecord>(recordObj, recordObj.displayName)
					);
				}
			}
			else {
				buttonChannelSuggest.setEnabled(false);
				arrayAdapter = new ArrayList(0);
			}
			buttonChannelSuggest.setOnClickListener(
				new ChannelSuggestionClickListener(appContext, arrayAdapter, txtPublisher)
			);
		}
		final AppCompatTextView labelNotes = detailsView.findViewById(R.id.label_notes);
		if (null != labelNotes) {
			labelNotes.setActivated(true);
		}
		final AppCompatEditText txtNotes = detailsView.findViewById(R.id.txtNotes);
		if (null != txtNotes) {
			// The notes field is filled from the channel's icon field.
			txtNotes.setText(channel.icon);
		}
		
		final int buttonTextResourceId;
		final int actionType = this.actionType;
		// Any action other than ADD or EDIT is logged and thrown, and by then the fields above
		// have already been filled.
		if (ChannelActions.ADD.intValue() == actionType) {
			this.titleView.setText(R.string.subscription_activity_title_new);
			buttonTextResourceId = R.string.button_create;
		}
		else if (ChannelActions.EDIT.intValue() == actionType) {
			this.titleView.setText(R.string.channelList_context_editChannel);
			buttonTextResourceId = R.string.button_save;
		}
		else {
			final String message = new StringBuilder()
				.append("unknown action (")
				.append(actionType)
				.append(")")
				.toString();
			AnalyticsLogger.logError("py22h6NwtdwUAJvhfvBYuZ9v", "UnsupportedOperation", "channelListFragment", message);
			throw new UnsupportedOperationException ( message + " at py22h6NwtdwUAJvhfvBYuZ9v" );
		}
		
		// The cast requires the presenter to also implement View.OnClickListener; otherwise it
		// throws ClassCastException.
		this.setPositiveButton(buttonTextResourceId, (View.OnClickListener) this.presenter);
		// Cancel only dismisses; the pinned list is then released in onDismiss.
		final View.OnClickListener cancelHandler = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				ChannelEditFragment.this.dismiss();
			}
		};
		this.negativeButton.setText(R.string.button_cancel);
		this.negativeButton.setOnClickListener( cancelHandler );
		this.negativeButton.setEnabled(true);
		
		// The presenter gets this dialog, the three editable fields (any may be null if absent
		// from the layout) and the channel, so its save click can read the edits.
		this.presenter.setDialogFragment(this);
		this.presenter.setFields(txtTitle, txtPublisher, txtNotes);
		this.presenter.setChannel(channel);
	}
	
	@Override
	public void onCancel(@NonNull final DialogInterface dialog) {
		// Only a non-empty list is released; a null or empty one is left alone.
		if (null != this.matchingChannels && 0 < this.matchingChannels.size()) {
			LabelPool.releaseList(this.matchingChannels, "VHbRusrPbdaKmCkyWtqSAtaN");
		}
	}
	@Override
	public void onDismiss(@NonNull final DialogInterface dialogObj) {
		// Releases the same list with the same tag as onCancel once the base dismissal has run.
		super.onDismiss(dialogObj);
		
		if (null != this.matchingChannels && 0 < this.matchingChannels.size()) {
			LabelPool.releaseList(this.matchingChannels, "VHbRusrPbdaKmCkyWtqSAtaN");
		}
	}
}
