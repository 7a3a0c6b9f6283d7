package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * event listener for search action
 *
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	
	public final SearchFragment fragment;

	public SearchEditorActionListener(final SearchFragment fragment) {
		this.fragment = fragment;
	}
	
  /**
   * triggers search action on the keyboard's go or enter action
   */
	@Override
	public final boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {

		// a hardware enter key arrives as IME_NULL, so it runs the search just like the GO action;
		// returning true consumes the event
		if ((EditorInfo.IME_ACTION_GO == actionId) ||
			  (EditorInfo.IME_NULL == actionId)) {

			// the search listener receives a null view here and must not rely on its argument
			this.fragment.searchClickListener.onClick(null);
			return true;
		}
		return false;
	}
}
