/*
 * Stops media in a web view page by running script through a javascript: url: every video is
 * paused with autoplay turned off, and every iframe is reloaded.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.webkit.WebView;

public final class StopEmbeddedMediaRunnable implements Runnable {
	public final WebView webView;

	public StopEmbeddedMediaRunnable(final WebView webView) {
		this.webView = webView;
	}

	@Override
	public void run() {
		final StringBuilder builder = new StringBuilder();
		builder.append("javascript:");
		builder.append("videos=document.getElementsByTagName('video');");
		// i-->0 tests before decrementing, so indexes run from length-1 down to 0.
		builder.append("for(i=videos.length;i-->0;){");
		builder.append("videos[i].setAttribute('autoplay',false);");
		builder.append("videos[i].pause();");
		builder.append("}");
		builder.append("videos=document.getElementsByTagName('iframe');");
		builder.append("for(i=videos.length;i-->0;){");
		// Assigning an iframe's src to itself reloads the frame, which stops media playing inside
		// it.
		builder.append("var src=videos[i].src;");
		builder.append("videos[i].src=src;");
		builder.append("}");
		final String mediaStopJs = builder.toString();

		this.webView.loadUrl(mediaStopJs);
	}
}
