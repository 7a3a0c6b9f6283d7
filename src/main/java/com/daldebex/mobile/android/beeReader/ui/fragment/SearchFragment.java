package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.daldebex.mobile.android.beeReader.R;

import app.analytics.AnalyticsLogger;
import app.channel.Refreshable;

/**
 * customized fragment to render search panel
 *
 */
public class SearchFragment extends Fragment implements Refreshable {
	
	public final SubscriptionHelper.FetchChannelClickListener searchClickListener;
	public AppCompatEditText searchField;
	public String initialQuery;
	/**
	 * guards the listener wiring below so it runs only once per created fragment view
	 */
	public boolean viewInitialized;

	public SearchFragment() {
		this.searchClickListener = new SubscriptionHelper.FetchChannelClickListener(this);
		this.searchField = null;
		this.initialQuery = null;
		this.viewInitialized = false;
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		setRetainInstance(true);
		this.viewInitialized = false;
		
		return inflater.inflate(R.layout.subscription_search, container, false);
	}
	
	/**
	 * logs a screen view on every call, but wires listeners and fills the initial query only on
	 * the first call after the view is created
	 */
	@Override
	public final void onResume() {
		super.onResume();
		
		AnalyticsLogger.logScreenView(getActivity(), "SearchFragment");

		if (!this.viewInitialized) {
			final View rootView = getView();
			if (null != rootView) {
				final SearchEditorActionListener editorActionListener = new SearchEditorActionListener(this);

				// hook up event listeners on search edit control
				this.searchField = (AppCompatEditText) rootView.findViewById(R.id.txtUrl);
				if (null != this.searchField) {
					this.searchField.setOnEditorActionListener(editorActionListener);
					final String initialQuery = this.initialQuery;
					// the initial query is applied only when non-empty and only during that first
					// setup
					if (false == TextUtils.isEmpty(initialQuery)) {
						this.searchField.setText(initialQuery);
					}
				}

				final View searchButton = (AppCompatImageButton) rootView.findViewById(R.id.button_search);
				if (null != searchButton) {
					searchButton.setOnClickListener(this.searchClickListener);
				}
			}
			this.viewInitialized = true;
		}
	}
	
	@Override
	public final void refresh() {
		// do nothing
	}
}
