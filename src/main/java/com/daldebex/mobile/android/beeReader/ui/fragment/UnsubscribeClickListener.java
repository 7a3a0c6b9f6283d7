package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;


import app.analytics.AnalyticsLogger;
import app.util.AppConstants;
import app.channel3.ChannelObj;
import app.channel3.KeyValue;
import app.channel3.PresetChannel;
import app.channel3.Result;
import pool.LabelChannelPool;
import app.prefs.PreferenceStore;
import app.channel2.ChannelStore;

import com.daldebex.mobile.android.beeReader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Click handler for a confirmation dialog that walks a queue of KeyValue entries, a ChannelObj key
 * with an optional PresetChannel value, one channel per click.
 */
public final class UnsubscribeClickListener implements android.view.View.OnClickListener {
	public final boolean autoDismiss;
	public final String logTag;
	public final ConcurrentLinkedQueue queue;
	// runnable with argument extraction
	public final Runnable onComplete;
	public final androidx.appcompat.app.AppCompatActivity context;
	/**
	 * Must be set before the first click; it is dismissed or shown again here but never assigned
	 * in this class.
	 */
	public androidx.appcompat.app.AlertDialog dialog;
	public UnsubscribeClickListener(ConcurrentLinkedQueue queue, final boolean autoDismiss, Runnable onComplete, androidx.appcompat.app.AppCompatActivity context_){
		this.queue = queue;
		this.autoDismiss = autoDismiss;
		this.onComplete = onComplete;
		this.context = context_;

		this.logTag = "com.daldebex.mobile.android.beeReader.ui.fragment.t".concat("..ButtonPositive");
	}
	
	/**
	 * Handles when a channel is chosen for unsubscription.
	 */
	@Override
	public final void onClick(View view){

		final boolean autoDismiss = this.autoDismiss;
		final String logTag = this.logTag;

		ConcurrentLinkedQueue queue = this.queue;

		// remove head

		final KeyValue _entry = (KeyValue) queue.poll();
		if(	null != _entry){

			final ChannelObj _item = (ChannelObj) _entry.key;
			boolean _unsubscribed = false;

			try {

				ArrayList<ChannelObj> _items = new ArrayList<>(1);
				_items.add(_item);

				// success?

				Result result = ChannelStore.removeChannels(_items);
				// Success needs enabled set and a removed count above zero; a count of 0 is
				// treated as failure.
				if(false == result.enabled || 0 >= ((Integer)result.value)){

					final String _msg = "failed to unsubscribe " + _item.id;
					AnalyticsLogger.logWarn(
							"CNCsPJMwdqyKNhEmtJCTa43L",
							"Subscription",
							"unsubscribe",
							_msg );

					final HashMap _logTags = AppConstants.LOG_TAGS;
					Log.w(logTag, "print:" + _msg + ":CNCsPJMwdqyKNhEmtJCTa43L");
				} else {
					// Channel preferences are cleared only after removal succeeded.
					PreferenceStore.clearChannelPrefs(_item);
					_unsubscribed = true;
				}

			} finally {

				// unlock
				if(true == autoDismiss){
					LabelChannelPool.release(_item, "KCmjDTfW6W2PRdXYVFXF3GWd");
				}
			}
			// run completion action only after a successful unsubscription

			final Runnable _onComplete = (Runnable) onComplete;
			if(	_unsubscribed && null != _onComplete){

				// Whenever a preset is present, onComplete must be a
				// SubscriptionHelper.ResultCallback, or this cast throws.
				final PresetChannel _presetChannel = (PresetChannel) _entry.value;
				if(	null != _presetChannel){

					final ArrayList<PresetChannel> _presetChannels = new ArrayList<>(1);
					_presetChannels.add(_presetChannel);
					final SubscriptionHelper.ResultCallback _r = (SubscriptionHelper.ResultCallback) _onComplete;
					_r.setChannels(_presetChannels);
				}

				// onComplete runs on a new thread.
				new Thread(_onComplete).start();
			}
		}

		// done or continue?

		final KeyValue _entry2 = (KeyValue) queue.peek();
		if(	null == _entry2){
			((androidx.appcompat.app.AlertDialog)dialog).dismiss();
		} else {

			ChannelObj _item = (ChannelObj) _entry2.key;
			androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) this.dialog;
			androidx.appcompat.app.AppCompatActivity context = (androidx.appcompat.app.AppCompatActivity) this.context;

			Drawable _iconDrawable = ChannelObj.getChannelDrawable(context, _item);
			// The dialog is reused for the next channel, so its icon, title and message are set
			// again; a channel without an icon hides the icon view instead of keeping the previous
			// channel's icon.
			dialog.setIcon(_iconDrawable);
			androidx.appcompat.app.AlertDialog _dialog = dialog;
			CharSequence _title = ChannelListHelper.getChannelName(_item);
			_dialog.setTitle(_title);

			final CharSequence _message = (CharSequence)(context.getText(R.string.channelList_message_confirm2Unsubscribe));
			dialog.setMessage(_message);

			dialog.show();
		}

		return;
	}
}
