/*
 * Runs script in the web view's current page through a javascript: url that pauses each video,
 * turns off its autoplay and reloads each iframe by reassigning its src.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.webkit.WebView;

public final class StopMediaRunnable implements Runnable {
	public final WebView webView;

	public StopMediaRunnable(final WebView webView) {
		this.webView = webView;
	}

	@Override
	public void run() {
		final StringBuilder builder = new StringBuilder();
		builder.append("javascript:");
		builder.append("videos=document.getElementsByTagName('video');");
		// The loop counts down from length-1 to 0, so an empty collection runs no iterations.
		builder.append("for(i=videos.length;i-->0;){");
		builder.append("videos[i].setAttribute('autoplay',false);");
		builder.append("videos[i].pause();");
		builder.append("}");
		builder.append("videos=document.getElementsByTagName('iframe');");
		builder.append("for(i=videos.length;i-->0;){");
		builder.append("var src=videos[i].src;");
		builder.append("videos[i].src=src;");
		builder.append("}");
		final String mediaStopJs = builder.toString();

		// The script runs in whatever page the web view holds when this runnable executes.
		this.webView.loadUrl(mediaStopJs);
	}
}
