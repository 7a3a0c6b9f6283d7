/*
 * On click, shows a single-choice dialog listing the pinned-label suggestions built by
 * ChannelEditFragment. It checks and preselects the entry whose text equals the trimmed publisher
 * field, and writes the chosen label's display name into that field. The row renderer, the
 * selection handler and the preselection loop all read the same targetText and suggestions list,
 * so row positions and list indexes match.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;

import app.ui.ReflectiveArrayAdapter;
import app.channel3.LabelRecord;
import app.channel3.SortableString;
import app.util.ResourceUtils;

import com.daldebex.mobile.android.beeReader.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final public class ChannelSuggestionClickListener implements View.OnClickListener {
	/**
	 * Holds SortableString entries with a LabelRecord key and its display name as the value; may
	 * be empty, which gives an empty dialog.
	 */
	public final List suggestions;
	public final AppCompatEditText targetText;
	public final Context hostContext;
	
	public ChannelSuggestionClickListener(final Context appContext, final ArrayList arrayAdapter, final AppCompatEditText targetText) {
		this.hostContext = appContext;
		this.suggestions = arrayAdapter;
		this.targetText = targetText;
	}
	@Override
	public void onClick(final View view) {
		final ReflectiveArrayAdapter arrayAdapter = new ReflectiveArrayAdapter<SortableString<LabelRecord>>(this.hostContext, R.layout.select_dialog_singlechoice_material, this.suggestions) {
			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				final AppCompatCheckedTextView view;
				// The small text appearance is applied only to newly inflated rows; recycled rows
				// keep what they already have.
				if (null == convertView) {
					view = (AppCompatCheckedTextView)super.getView(position, convertView, parent);
					view.setTextAppearance(
						this.getContext(),
						ResourceUtils.resolveAttributeResourceId(android.R.attr.textAppearanceSmall, this.getContext(), "android.R.attr.textAppearanceSmall")
					);
				}
				else {
					view = (AppCompatCheckedTextView)convertView;
				}
				
				final boolean selected;
				final SortableString matchingChannel = (SortableString)this.getItem(position);
				final CharSequence displayName;
				if (null == matchingChannel) {
					displayName = "";
					selected = false;
				}
				else {
					// The value is cast to String; a row is checked only when it equals the
					// trimmed field text, so a field holding " Daily News " checks the row "Daily
					// News".
					String pinnedLabel = (String)matchingChannel.value;
					if (null == pinnedLabel) {
						selected = false;
					}
					else {
						final AppCompatEditText targetOfSelection = ChannelSuggestionClickListener.this.targetText;
						if (null == targetOfSelection) {
							selected = false;
						}
						else {
							Editable fieldContent = targetOfSelection.getText();
							if (null == fieldContent) {
								selected = false;
							}
							else if (pinnedLabel.equals( fieldContent.toString().trim() ) ) {
								selected = true;
							}
							else {
								selected = false;
							}
						}
					}
					displayName = pinnedLabel;
				}

				view.setText(displayName);
				view.setChecked(selected);
				return view;
			}
		};
		final DialogInterface.OnClickListener eventHandler = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				final AppCompatEditText targetOfSelection = ChannelSuggestionClickListener.this.targetText;
				final ReflectiveArrayAdapter thisAdapter = arrayAdapter;
				if (null != targetOfSelection) {
					// which is the tapped row position, used to read the same entry back from the
					// adapter.
					final SortableString keyPair = (SortableString)thisAdapter.getItem(which);
					if (null != keyPair) {
						targetOfSelection.setText( ((LabelRecord)keyPair.key).displayName );
						// The field gets focus after the chosen name is written.
						targetOfSelection.requestFocus();
					}
				}
			}
		};
		final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.hostContext);
		builder.setAdapter(arrayAdapter, eventHandler);
		
		final androidx.appcompat.app.AlertDialog modalWindowObj = builder.create();
		modalWindowObj.show();
		
		// Preselection runs on the list view of the dialog that is already showing, and is skipped
		// when getListView returns null.
		final ListView lstView = modalWindowObj.getListView();
		final AppCompatEditText targetOfSelection = ChannelSuggestionClickListener.this.targetText;
		final String publisherName;
		if (null != targetOfSelection) {
			Editable fieldContent = targetOfSelection.getText();
			if (null != fieldContent) {
				publisherName = fieldContent.toString().trim();
			}
			else {
				publisherName = "";
			}
		}
		else {
			publisherName = "";
		}
		if (
			false == TextUtils.isEmpty(publisherName)
			&&
			null != lstView
		) {
			// preselect the suggestion matching the current field content
			int loopIdx = -1;
			final Iterator iter = this.suggestions.iterator();
			while (iter.hasNext()) {
				final SortableString matchingChannel = (SortableString)iter.next();
				loopIdx++;
				if (true == publisherName.equals(matchingChannel.value)) {
					lstView.setSelection(loopIdx);
					break;
				}
			}
		}
	}
}
