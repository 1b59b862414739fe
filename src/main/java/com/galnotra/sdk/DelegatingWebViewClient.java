package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Wraps an optional WebViewClient and adds two behaviours around it: pages whose address does not
 * start with "http" are stopped as they start, and cookies are persisted after each page finishes.
 * Decision callbacks ask the delegate first and fall back to the default client. Notification
 * callbacks run the default first, then the delegate.
 */
public class DelegatingWebViewClient extends WebViewClient {

	private static final String TAG = DelegatingWebViewClient.class.getSimpleName();

	private WebViewClient delegate;

	public WebViewClient getClient() {
		return delegate;
	}

	public void setClient(WebViewClient client) {
		delegate = client;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Short-circuit evaluation means the default answer is used only when there is no delegate
        // or the delegate returns false.
        return (delegate != null && delegate.shouldOverrideUrlLoading(view, url)) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        }

        // persist cookies once the page has loaded
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The "http" prefix also matches https. A null or other-scheme address stops loading and
        // the delegate is never told the page started.
        if (url != null && url.startsWith("http")) {
            super.onPageStarted(view, url, favicon);
            if (delegate != null) {
                delegate.onPageStarted(view, url, favicon);
            }
        } else {
            view.stopLoading();
        }
    }

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (delegate != null) {
			delegate.onReceivedError(view, errorCode, description, failingUrl);
		}
		// Logged after the delegate runs, so it is written whether or not a delegate is set.
		Log.e(TAG, "received error: " + errorCode + ", desc: " + description);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return (delegate != null && delegate.shouldOverrideKeyEvent(view, event)) || super.shouldOverrideKeyEvent(view, event);
    }

}
