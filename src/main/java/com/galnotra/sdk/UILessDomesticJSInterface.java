package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.special.uiless.domestic.js.UILessDomesticJSInterfaceClosure;

import org.json.JSONObject;

/**
 * The UI-less domestic part of the "lilith" page bridge (added by UILessDomesticWebApi):
 * sends the results of account switches to the page.
 */
public class UILessDomesticJSInterface extends BaseJsHandler {

    private static final String TAG = "UILessDomesticJSInterface";

    private final UILessDomesticJSInterfaceClosure observer = new UILessDomesticJSInterfaceClosure(this);

    public UILessDomesticJSInterface(Activity activity, LilithSDKWebApi.ILilithWebView webView) {
        super(activity, webView);

        LilithSDK.getInstance().addSDKObserver(observer);
    }

    public static void notifySuccess(UILessDomesticJSInterface jsInterface, String method, JSONObject data) {
        jsInterface.callJs(method, data);
    }

    public static void notifyFailure(UILessDomesticJSInterface jsInterface, String method, JSONObject data) {
        LogUtils.w(TAG, method + " failed: " + data, null);
        jsInterface.callJs(method, data);
    }
}
