/*
 * Switches the item details fragment to web-content mode. It updates the menu item, sets
 * PlaybackStateStore.enabled and chooses buttons by cursor adapter type and item layout type. Then
 * it sets the cache mode and loads the item's primaryUrl. When the mime type derived from that url
 * contains "pdf", the second fragment passed in does the work instead. It first tries an external
 * viewer and shows a short HTML notice; if that fails, it loads an online document viewer with the
 * url as a parameter.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.analytics.AnalyticsLogger;
import app.channel3.BaseItem;
import app.channel3.ChannelHolders;
import app.util.AppConstants;
import app.util.ResourceUtils;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.AppHelper.PlaybackStateStore;

import java.util.regex.Pattern;

public final class ShowRssContentRunnable implements Runnable {
	/**
	 * Used only in the pdf branch, with its own webView field; the other branch uses fragment and
	 * this class's webView.
	 */
	public final ChannelItemDetailsFragment pdfFragment;
	public final WebView webView;
	public final BaseItem item;
	public final ChannelItemDetailsFragment fragment;
	public final boolean useCache;
	
	public ShowRssContentRunnable(final WebView webView, final BaseItem item, final ChannelItemDetailsFragment itemDetailsFragment1, final ChannelItemDetailsFragment itemDetailsFragment2, final boolean useCache) {
		this.pdfFragment = itemDetailsFragment1;
		this.fragment = itemDetailsFragment2;
		this.item = item;
		this.useCache = useCache;
		this.webView = webView;
	}
	@Override
	public void run() {
		ChannelItemDetailsFragment _this = this.fragment;
		// toggle menu item value
		{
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
					final String customId = "n52pXfpLyvQ8v6gjDmxkYZHG";
					AnalyticsLogger.logWarn(customId, "ChannelItemDetails", "itemDetailsFragment", message);
					Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.f", "print:" + message + ":" + customId);
				}
				else {
					final int menuItemIconResourceId = ResourceUtils.resolveAttributeResourceId(
						R.attr.myDrawableExtraContentWebSmallInverse,
						appContext,
						"R.attr.myDrawableExtraContentWebSmallInverse"
					);
					toggleMenuItem.setIcon(menuItemIconResourceId);
					toggleMenuItem.setTitle(R.string.menu_item_showRssContent);
					// Checked in this mode, with the title offering a switch back to RSS content.
					toggleMenuItem.setChecked(true);
				}
			}
		}
		
		PlaybackStateStore.enabled = true;
		// button visibility depends on the cursor adapter type and the item layout
		{
			final int cursorAdapterType = ChannelHolders.cursorAdapterType;
			if ( 2 == cursorAdapterType) {
				final int itemLayoutType = this.item.layoutType;
				// Within type 2, layout 8 hides the starred and read buttons but keeps delete
				// enabled, 16777216 hides them and disables delete, and any other layout shows all
				// of them.
				if ( 8 == itemLayoutType) {
					_this.setStarredVisibility(View.GONE);
					_this.setReadButtonsVisibility(View.GONE);
					_this.setDeletedButtonsEnabled(true);
				}
				else if ( 16777216 == itemLayoutType) {
					_this.setStarredVisibility(View.GONE);
					_this.setReadButtonsVisibility(View.GONE);
					_this.setDeletedButtonsEnabled(false);
				}
				else {
					_this.setStarredVisibility(View.VISIBLE);
					_this.setReadButtonsVisibility(View.VISIBLE);
					_this.setDeletedButtonsEnabled(true);
				}
			}
			else if ( 1 == cursorAdapterType) {
				// Type 1 leaves the delete buttons' enabled state as it was.
				_this.setStarredVisibility(View.GONE);
				_this.setReadButtonsVisibility(View.GONE);
			}
			else {
				final String message = new StringBuilder()
					.append("unknown cursor adapter type (")
					.append( cursorAdapterType )
					.append(")")
					.toString();
				final String customId = "B3QqUGZG2sj94tNQywdcCLV7";
				AnalyticsLogger.logError(customId, "UnsupportedOperation", "itemCursor", message);
				throw new UnsupportedOperationException(message + " at " + customId);
			}
			
			_this.setDeletedButtonsVisibility(View.VISIBLE);
		}
		final boolean useCache = this.useCache;
		// The starting -1 is replaced in both branches.
		int cacheMode = -1;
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
		this.webView.getSettings().setCacheMode(cacheMode);
		
		final String resourceUrl = this.item.primaryUrl;
		// The pattern is compiled again on each run, stored in AppConstants.pdfPattern and matches
		// "pdf" anywhere, so "application/pdf" takes the pdf branch.
		final String mimeType = AppConstants.getMimeType(resourceUrl);
		if (false == TextUtils.isEmpty(mimeType)
			&& (AppConstants.pdfPattern = Pattern.compile("(pdf)")).matcher(mimeType).find()) {
			// link points to a pdf file, which a webview cannot show:
			// try an external viewer, otherwise use an online document viewer
			final ChannelItemDetailsFragment itemDetailsFragment = this.pdfFragment;
			final BaseItem itemData = this.item;
			final WebView itemDetailsFragmentWebView = itemDetailsFragment.webView;
			// Without the pdf fragment's web view nothing loads, but the menu, button and cache
			// changes above stay in place.
			if (null == itemDetailsFragmentWebView) {
				Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.f", "print:this.mWebView:null;it will be returned");
			}
			else {
				final String host_url = itemData.primaryUrl;
				boolean externalViewerShown;
				try {
					// Any exception from the external open is logged and counted as not shown,
					// which falls through to the online viewer.
					externalViewerShown = ChannelItemUtils.openExternally(itemDetailsFragmentWebView, Uri.parse(host_url), "application/pdf");
				}
				catch (Exception exception) {
					final String exceptionText = AnalyticsLogger.describeException(exception);
					final String errorDetails = exceptionText + ":" + host_url;
					final String errorMessage = androidx.activity.i_2.i("NXkwcGmdmzY6GFy7g8L78FzA", "WebResource", exceptionText, errorDetails, "error:", errorDetails,
							":NXkwcGmdmzY6GFy7g8L78FzA");
					final String logTag = ChannelItemUtils.TAG;
					androidx.activity.i_2.p(exception, androidx.datastore.preferences.protobuf.h_2.i(logTag, errorMessage, "error:"), logTag);
					externalViewerShown = false;
				}
				if (true == externalViewerShown) {
					final String pdfViewAction = itemDetailsFragment.getString(R.string.channelItemDetails_html_openPdfFile);
					final StringBuilder htmlBuilder = new StringBuilder();
					htmlBuilder.append("<html><body>");
					// use a span to force the used font size
					htmlBuilder.append("<span style='font-size:6vw;'>")
					.append(pdfViewAction)
					.append("</span>");
					htmlBuilder.append("</body></html>");
					// pendingUrl is cleared because the notice is local HTML with no url.
					itemDetailsFragment.contentLoaded = true;
					itemDetailsFragment.pendingUrl = "";
					itemDetailsFragment.pendingArgs = null;
					
					final String htmlContent = htmlBuilder.toString();
					
					itemDetailsFragment.loadHtmlWithRetry(
						itemDetailsFragmentWebView,
						htmlContent,
						6
					);
				}
				else {
					itemDetailsFragment.contentLoaded = true;
					itemDetailsFragment.pendingUrl = host_url;
					
					final StringBuilder urlBuilder = new StringBuilder();
					urlBuilder.append("https://docs.google.com/gview?embedded=true&url=").append(Uri.encode(host_url));
					itemDetailsFragment.pendingArgs = null;
					itemDetailsFragment.loadUrlWithRetry(
						itemDetailsFragmentWebView,
						urlBuilder.toString(),
						6
					);
				}
			}
		}
		else {
			_this.contentLoaded = true;
			// The loaded url and pendingUrl are the same primaryUrl here.
			final String rssUrl = _this.pendingUrl = this.item.primaryUrl;
			_this.pendingArgs = null;
			_this.loadUrlWithRetry(
				this.webView,
				rssUrl,
				6
			);
		}
	}
}
