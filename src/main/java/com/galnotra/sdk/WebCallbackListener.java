package com.galnotra.sdk;

import java.util.Locale;

import org.json.JSONObject;

class WebCallbackListener implements BaseJsHandler.ReceiverCallback {
    final LilithSDKWebApi.LilithSDKWebHandler handler;
    final String callbackId;

    WebCallbackListener(LilithSDKWebApi.LilithSDKWebHandler paramLilithSDKWebHandler, String paramString) {
        this.handler = paramLilithSDKWebHandler;
        this.callbackId = paramString;
    }

    public void receive(String paramString, LilithSDKWebApi.ILilithWebView paramILilithWebView, JSONObject paramJSONObject) {
        if (paramILilithWebView == null) {
            return;
        }
        String str1 = null;
        if (paramJSONObject != null) {
            str1 = paramJSONObject.toString();
        }
        String str2 = String.format(Locale.US, "javascript:window.lilithBridge.handleCallbacks(%s, %s, %s)", new Object[]{jsString(paramString), jsString(this.callbackId), jsString(str1)});
        paramILilithWebView.llhLoadUrl(str2);
    }

    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }
}
