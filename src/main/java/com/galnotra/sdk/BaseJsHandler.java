/*
 * Base for handlers that push results into a web page: it keeps the activity only through a weak
 * reference and the web view strongly, and callJs builds a javascript: URL that calls
 * window.lilithBridge.handleReceivers with a method name and JSON text.
 */
package com.galnotra.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

public abstract class BaseJsHandler {

	public interface ReceiverCallback {
		void receive(String method, LilithSDKWebApi.ILilithWebView webView, JSONObject results);
	}

	private WeakReference<Activity> activityRef;

	private LilithSDKWebApi.ILilithWebView webView;

	public BaseJsHandler(Activity activity, LilithSDKWebApi.ILilithWebView webView) {
		if (activity != null) {
			this.activityRef = new WeakReference<Activity>(activity);
		}
		if (webView != null) {
			this.webView = webView;
		}
	}
	
	protected Activity getActivity() {
		// Returns null when no activity was given or the activity has been collected, so callers
		// must check.
		return this.activityRef == null ? null : activityRef.get();
	}
	
	public LilithSDKWebApi.ILilithWebView getWebView() {
		return webView;
	}
	
	public void callJs(String method, JSONObject params) {
		LilithSDKWebApi.ILilithWebView webView = getWebView();
		// When params is null, String.format writes escapedParams as the text null, so the page
		// receives 'null'.
		if (webView != null) {
			// escape so the JSON text stays intact inside the single-quoted JS string
			String escapedParams = params != null
					? params.toString().replace("\\", "\\\\").replace("'", "\\'") : null;
			String jsLoadStr = String.format(Locale.US, "javascript:window.lilithBridge.handleReceivers('%s', '%s')",
					method, escapedParams);
			webView.llhLoadUrl(jsLoadStr);
		}
	}
}
