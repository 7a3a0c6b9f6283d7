/*
 * Switches the item details fragment to its formatted-content mode. It updates the content-style
 * menu item, clears PlaybackStateStore.enabled and sets button visibility by cursor adapter type.
 * Then it sets the web view's cache mode and loads HTML that the fragment builds from the item.
 * ShowRssContentRunnable does the opposite switch and writes the same fragment fields and shared
 * flag.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.analytics.AnalyticsLogger;
import app.channel3.BaseItem;
import app.channel3.ChannelHolders;
import app.util.ResourceUtils;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.AppHelper.PlaybackStateStore;

public final class ShowHtmlContentRunnable implements Runnable {
	public final WebView webView;
	public final BaseItem item;
	public final ChannelItemDetailsFragment fragment;
	public final boolean useCache;
	
	public ShowHtmlContentRunnable(final WebView webView, final BaseItem item, final ChannelItemDetailsFragment fragment, final boolean useCache) {
		this.fragment = fragment;
		this.useCache = useCache;
		this.webView = webView;
		this.item = item;
	}
	@Override
	public void run() {
		ChannelItemDetailsFragment _this = this.fragment;
		// toggle menu item value
		{
			// The menu item may not exist yet; when it does but the fragment has no context, the
			// icon cannot be resolved, so only a warning is logged and the rest still runs.
			final MenuItem toggleMenuItem = _this.contentStyleMenuItem;
			if (null != toggleMenuItem) {
				final Context appContext = _this.getContext();
				if (null == appContext) {
					final String message;
					if (true == _this.isDetached()) {
						message = "itemDetailsFragment.getContext() null as fragment has detached";
					}
					else {
						message = "itemDetailsFragment.getContext() null but fragment has not yet detached";
					}
					final String customId = "RBdy2YMY3LP72y7ZvCGyCzFW";
					AnalyticsLogger.logWarn(customId, "ChannelItemDetails", "itemDetailsFragment", message);
					Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.f", "print:" + message + ":" + customId);
				}
				else {
					final int menuItemIconResourceId = ResourceUtils.resolveAttributeResourceId(
						R.attr.myDrawableExtraContentRssSmallInverse,
						appContext,
						"R.attr.myDrawableExtraContentRssSmallInverse"
					);
					toggleMenuItem.setIcon(menuItemIconResourceId);
					toggleMenuItem.setTitle(R.string.menu_item_showWebContent);
					// Unchecked in this mode and checked in the web-content mode, with the title
					// offering a switch to web content.
					toggleMenuItem.setChecked(false);
				}
			}
		}
		
		// Static flag shared with ShowRssContentRunnable, which sets it back to true.
		PlaybackStateStore.enabled = false;
		
		// make sure toolbar email button is visible
		{
			final View toolbarEmailButton = _this.toolbarEmailButton;
			if (null != toolbarEmailButton) {
				toolbarEmailButton.setVisibility(View.VISIBLE);
			}
		}
		// make sure control-panel email button is visible
		{
			final View controlPanelEmailButton = _this.controlPanelEmailButton;
			if (null != controlPanelEmailButton) {
				controlPanelEmailButton.setVisibility(View.VISIBLE);
			}
		}
		// button visibility depends on the cursor adapter type
		{
			final int cursorAdapterType = ChannelHolders.cursorAdapterType;
			// Type 2 shows the starred and read buttons and type 1 hides them; any other type
			// throws after the email buttons have already been made visible.
			if ( 2 == cursorAdapterType) {
				_this.setStarredVisibility(View.VISIBLE);
				_this.setReadButtonsVisibility(View.VISIBLE);
			}
			else if ( 1 == cursorAdapterType) {
				_this.setStarredVisibility(View.GONE);
				_this.setReadButtonsVisibility(View.GONE);
			}
			else {
				final String message = new StringBuilder()
					.append("unknown cursor adapter type (")
					.append( cursorAdapterType )
					.append(")")
					.toString();
				AnalyticsLogger.logError("MqQrKZusFELKgrFSWTvETcGE", "UnsupportedOperation", "itemCursor", message);
				throw new UnsupportedOperationException(message + " at MqQrKZusFELKgrFSWTvETcGE");
			}
			// Reached only for types 1 and 2.
			_this.setDeletedButtonsVisibility(View.VISIBLE);
		}
		final boolean useCache = this.useCache;
		final int cacheMode;
		if (true == useCache) {
			// use cache if available, otherwise fetch from network
			_this.webCacheEnabled = true;
			cacheMode = WebSettings.LOAD_DEFAULT;
		}
		else {
			// avoid cache, always fetch from network
			_this.webCacheEnabled = false;
			cacheMode = WebSettings.LOAD_NO_CACHE;
		}
		// The cache mode is set before the load below so that load uses it; webCacheEnabled
		// records the choice on the fragment.
		this.webView.getSettings().setCacheMode(cacheMode);
		{
			// The fragment builds the page from the item; pendingUrl and pendingArgs are cleared
			// because this content has no url, then the HTML is loaded with the retry value 6.
			final StringBuilder htmlBuilder = _this.buildHtml(this.item, 1);
			_this.contentLoaded = true;
			_this.pendingUrl = "";
			_this.pendingArgs = null;
			_this.loadHtmlWithRetry(
				this.webView,
				htmlBuilder.toString(),
				6
			);
		}
	}
}
