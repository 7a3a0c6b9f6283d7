/*
 * Builds the master settings screen from R.xml.preference_master and wires a settings-mode switch,
 * a bound-channel picker, and a footer holding save-as and reset buttons to listeners that receive
 * this fragment. The footer is inflated in onCreatePreferences but placed into the activity's
 * content root only in onResume, after the toolbar is attached there. refreshSettingsModeSwitch
 * sets the switch from the stored run count and pushes that state through the switch's own
 * listener. updateChannelList rebuilds the footer, channelList and the picker summary for a mode,
 * using the host PreferenceActivity2's channelObjs. ChannelLabels turns a channel into that
 * summary text.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.analytics.AnalyticsLogger;
import app.util.AppConstants;
import app.db.DatabaseHelper;
import app.channel.AcceptAllPreferenceListener;
import app.channel.PreferenceChangeListener;
import app.channel.ResetClickListener;
import app.channel.SaveDefaultClickListener;
import app.channel3.ChannelObj;
import app.channel3.SpecialIds;
import app.prefs.PreferenceStore;
import app.db.tables.ItemTable;
import app.prefs.helpers.SettingsUiUtils;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.PreferenceActivity2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MasterPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

	/**
	 * Raw list filled by updateChannelList: either every ItemTable row plus the special channels,
	 * or a single all-channels entry.
	 */
	public final ArrayList channelList = new ArrayList();
	public SwitchPreferenceCompat settingsModePref = null;
	/**
	 * updateChannelList dereferences this field without a null check, so that method needs the
	 * mainScreen.boundedChannel key to exist in the resource.
	 */
	public Preference boundedChannelPref = null;

	/**
	 * Set in onCreatePreferences; onResume and updateChannelList rely on that having run first.
	 */
	public ViewGroup footerView = null;
	public Button resetButton = null;
	public Button saveAsButton = null;

	public MasterPreferenceFragment() {
	}
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey){
		
		setPreferencesFromResource(R.xml.preference_master, rootKey);

		settingsModePref = (SwitchPreferenceCompat) this.findPreference("mainScreen.settingsMode");
		if(null != settingsModePref){
			settingsModePref.setOnPreferenceChangeListener(new PreferenceChangeListener(this));
		}

		boundedChannelPref = this.findPreference("mainScreen.boundedChannel");
		if (null != boundedChannelPref) {
			boundedChannelPref.setOnPreferenceChangeListener(new AcceptAllPreferenceListener());
			boundedChannelPref.setOnPreferenceClickListener(new ChannelPickerClickListener(this));
		}

		LayoutInflater _inflater = LayoutInflater.from(getContext());
		// Inflated without attaching; it is added to the content root later, in onResume.
		footerView = (ViewGroup) _inflater.inflate(R.layout.master_preference_footer, getListView(), false);

		saveAsButton = footerView.findViewById(R.id.masterPreference_saveAs);
		if(null != saveAsButton){
			saveAsButton.setOnClickListener(new SaveDefaultClickListener(this));
		}

		resetButton = (Button) footerView.findViewById(R.id.masterPreference_reset);
		if(null != resetButton){
			resetButton.setOnClickListener(new ResetClickListener(this));
		}

		final ChannelObj[] _channelObjs = ((PreferenceActivity2)getActivity()).channelObjs;

		// Runs last, so the listener attached to the switch above is already present when
		// refreshSettingsModeSwitch calls it.
		refreshSettingsModeSwitch();
	}

	@Override
	public final void onResume(){
	
		super.onResume();
		
		PreferenceActivity2 _activity = (PreferenceActivity2)getActivity();
		AnalyticsLogger.logScreenView(_activity, "MasterPreferenceFragment");
		
		LinearLayout _rootNode = SettingsUiUtils.attachToolbarToContent(_activity, _activity.toolbar);
		// The footer is added only while the content root holds no view with id
		// preference_footer_reset, so repeated resumes do not add it again.
		if(	null != footerView && 
			null != _rootNode && 
			null == _rootNode.findViewById(R.id.preference_footer_reset)){
			
			ViewGroup _formerParent = (ViewGroup) footerView.getRootView();
			if(null != _formerParent){
				_formerParent.removeView(footerView);
			}
			
			_rootNode.addView(footerView);
		}
	}
	
	/**
	 * A stored run count of exactly 2 turns the switch on. Any other value, such as 0 or 1, turns
	 * it off.
	 */
	public final void refreshSettingsModeSwitch(){
		
		int _settingsMode = PreferenceStore.SyncState.getRunCount();
		
		if(null != settingsModePref){
			if(2 == _settingsMode){
				settingsModePref.setChecked(true);
				// setChecked does not notify change listeners, so the listener is invoked by hand
				// to apply the mode. It is the one attached in onCreatePreferences, which is
				// non-null whenever settingsModePref is.
				settingsModePref.getOnPreferenceChangeListener().onPreferenceChange(settingsModePref, Boolean.TRUE);
			} else {
				settingsModePref.setChecked(false);
				settingsModePref.getOnPreferenceChangeListener().onPreferenceChange(settingsModePref, Boolean.FALSE);
			}
		}
	}

	/**
	 * Needs channelObjs to have at least one element and needs footerView and boundedChannelPref
	 * to be set. Otherwise indexing or dereferencing throws.
	 */
	public final void updateChannelList(final int modeCurrent){

		final PreferenceActivity2 _activity = ((PreferenceActivity2) getActivity());
		final ChannelObj[] _channelObjs = _activity.channelObjs;
		final ArrayList _channelList = channelList;

		// The footer is emptied and refilled on each call, so the buttons appear in a fixed order:
		// save-as first, then reset.
		footerView.removeAllViews();
		// Save-as appears only in mode 2 when the first channel has type 32. For example, mode 2
		// with a type-1 channel shows only reset.
		if(	(2 == modeCurrent && 
			null != saveAsButton && 
			32 == _channelObjs[0].channelType)){
			
			footerView.addView(saveAsButton);
		}

		if(null != resetButton){
			footerView.addView(resetButton);
		}

		boolean _isChannelListReady = false; // flag indicating to (re)fill the channel list or not
		
		// see if channel preset needs to be chosen

		Preference _destPref = boundedChannelPref;

		// The picker is usable only in mode 2; every other mode disables it.
		if(2 == modeCurrent ){
			
			_destPref.setEnabled(true);
		} else {
			
			_destPref.setEnabled(false);
		}

		// The flag is still false here, so the list is always cleared before it is refilled.
		if(false == _isChannelListReady){ // not up to date

			_channelList.clear();
		}
		
		// This branch reads the stored run count, not modeCurrent, so the list contents can differ
		// from the mode passed in.
		if(	2 == PreferenceStore.SyncState.getRunCount()){

			final List _itemList = ItemTable.queryAll(DatabaseHelper.getInstance().getReadableDatabase());
			if(0 < _itemList.size()){

				_channelList.addAll(_itemList);
				ChannelListHelper.addSpecialChannels(
						_activity, 
						_channelList,
						_activity.getString(R.string.channelObj_title_userDefaultSettings));

				_isChannelListReady = true;
			} else {
				
				final HashMap _logTags = AppConstants.LOG_TAGS;
				Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.o", "print:this.mLabelChannelList:null or empty;it will be returned");
			}
		}

		// Reached when the run count is not 2 or the table is empty. The list then holds one
		// type-16 channel with ZERO_ID titled with the all-channels string.
		if(false == _isChannelListReady){
			
			String _EMPTY_CHANNEL_NAME = _activity.getString(R.string.channelObj_title_allChannels);
			final ChannelObj _item = ChannelObj.createChannel(
					_activity,
					16,
					SpecialIds.ZERO_ID, 
					"",
					_EMPTY_CHANNEL_NAME);

			_channelList.add(_item);
		}

		// The summary always describes channelObjs[0], whatever the list now holds.
		CharSequence _myLabel = ChannelLabels.getChannelLabel(
				modeCurrent,
				_activity,
				_channelObjs[0] );
		_destPref.setSummary(_myLabel);
	}

	public static final class ChannelLabels {

		/**
		 * In mode 2 the label depends on the channel type: 1 gets a prefixed name, 256 uses
		 * labelName, 16 goes through getV1MasterLabel and 32 uses itemTitle. Any other type is
		 * logged and throws. Every other mode shows the all-channels text.
		 */
		public static CharSequence getChannelLabel(final int modeCurrent, final FragmentActivity context, final ChannelObj channelObj){

			CharSequence _channelLabel = null;

			if(2 == modeCurrent){

				int _type = channelObj.channelType;

				if(1 == _type){
					// label or publisher channel: its name prefixed with the kind
					_channelLabel = ChannelLabels.getV1PreferenceLabel(context, channelObj);

				} else if(256 == _type){
					_channelLabel = channelObj.labelName;

				} else if(16 == _type){
					// only the special channel with the zero ID is allowed here
					_channelLabel = ChannelLabels.getV1MasterLabel(context, channelObj);

				} else if(32 == _type){
					_channelLabel = channelObj.itemTitle;

				} else {
					final String _msg = "unknown channel type (" + Integer.toString(_type) + ")";
					AnalyticsLogger.logError(
							"EKgwrvVMkqFRM2xrznXac56E",
							"UnsupportedOperation",
							"LabelChannelObj",
							_msg);
					throw new UnsupportedOperationException(_msg + " at EKgwrvVMkqFRM2xrznXac56E");
				}
			} else {
				_channelLabel = context.getText(R.string.channelObj_title_allChannels);
			}

			return _channelLabel;

		}

		private static CharSequence getV1MasterLabel(final FragmentActivity context, final ChannelObj channelObj){

			CharSequence _channelLabel;

			// Only ZERO_ID passes. The error message shows the channel's toString, or "null" when
			// its id is null.
			if(SpecialIds.ZERO_ID.equals(channelObj.id)){
				_channelLabel = channelObj.itemTitle;
			} else {

				final String _msg = "unknown channel ID ("
						+ ((null == channelObj.id) ? "null" : channelObj.toString())
						+ ") with preset on";
				AnalyticsLogger.logError(
						"Wn2BF89eygayaLFNQZgNXRwe",
						"UnsupportedOperation",
						"LabelChannelObj",
						_msg);
				throw new UnsupportedOperationException(_msg + " at Wn2BF89eygayaLFNQZgNXRwe");
			}

			return _channelLabel;
		}

		private static CharSequence getV1PreferenceLabel(final FragmentActivity context, final ChannelObj channelObj){

			CharSequence _channelLabel;

			final String _labelType = channelObj.subtitle2;
			// "CU" yields "<label_label>: <labelName>" and "CP" yields "<label_publisher>:
			// <labelName>". For example, CU with labelName "News" gives "<label_label>: News". Any
			// other value, including null, is logged and throws.
			if(	true == "CU".equals(_labelType)){

				_channelLabel = String.valueOf(context.getString(R.string.label_label)) +
						": " + channelObj.labelName;

			} else if(true == "CP".equals(_labelType)){

				_channelLabel = String.valueOf(context.getString(R.string.label_publisher)) +
						": " + channelObj.labelName;

			} else { // unknown type

				final String _errorMessage = "unknown channelOrItem (" + _labelType + ")";
				AnalyticsLogger.logError(
						"mvrBJkY8CwwmS4f73vB5qqtz",
						"UnsupportedOperation",
						"LabelChannelObj",
						_errorMessage);

				throw new UnsupportedOperationException(_errorMessage + " at mvrBJkY8CwwmS4f73vB5qqtz");
			}

			return _channelLabel;
		}
	}
}
