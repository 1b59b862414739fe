/*
 * Wraps an optional WebChromeClient so that one can be swapped in at runtime. For progress, title,
 * icon and touch-icon callbacks it runs the default WebChromeClient behaviour first and then
 * forwards to the delegate if one is set. Other callbacks get only the default behaviour, because
 * they are not overridden here.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class DelegatingWebChromeClient extends WebChromeClient {

	/**
	 * May be null; each forwarding method checks it before use.
	 */
	private WebChromeClient delegate;

	public WebChromeClient getChromeClient() {
		return delegate;
	}

	public void setChromeClient(WebChromeClient chromeClient) {
		delegate = chromeClient;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (delegate != null) {
			delegate.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (delegate != null) {
			delegate.onReceivedTitle(view, title);
		}
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
		if (delegate != null) {
			delegate.onReceivedIcon(view, icon);
		}
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
		if (delegate != null) {
			delegate.onReceivedTouchIconUrl(view, url, precomposed);
		}
	}

}
