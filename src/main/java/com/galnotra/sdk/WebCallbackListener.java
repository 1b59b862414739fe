/*
 * Sends a bridge result back to a web view by loading a javascript: URL that calls
 * window.lilithBridge.handleCallbacks with the method name, the callback id and the results as
 * JSON text.
 */
package com.galnotra.sdk;

import java.util.Locale;

import org.json.JSONObject;

class WebCallbackListener implements BaseJsHandler.ReceiverCallback {
    final LilithSDKWebApi.LilithSDKWebHandler handler;
    final String callbackId;

    WebCallbackListener(LilithSDKWebApi.LilithSDKWebHandler handler, String callbackId) {
        this.handler = handler;
        this.callbackId = callbackId;
    }

    public void receive(String method, LilithSDKWebApi.ILilithWebView webView, JSONObject results) {
        // With no web view there is nowhere to deliver the result, so it is dropped.
        if (webView == null) {
            return;
        }
        String str1 = null;
        if (results != null) {
            str1 = results.toString();
        }
        // Every argument is passed as a quoted JSON string, so a null results object arrives as
        // the string "null" rather than JS null.
        String str2 = String.format(Locale.US, "javascript:window.lilithBridge.handleCallbacks(%s, %s, %s)", new Object[]{jsString(method), jsString(this.callbackId), jsString(str1)});
        webView.llhLoadUrl(str2);
    }

    /**
     * JSONObject.quote escapes quotes and backslashes, so each value stays inside its string
     * literal.
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }
}
