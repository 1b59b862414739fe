/*
 * Handles named commands whose parameters arrive as a JSON string. The string is parsed once, and
 * the command name selects a handler. Only "send_purchase_event" is dispatched; it turns JSON
 * fields into a revenue report on the SDK. The share helpers wrap the command callback in a
 * ShareCallback, which converts the share outcome into a JSON string and posts it to the main
 * thread. The SDK is held weakly, so each handler first checks that it still exists.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommandExecutor {
    CommandExecutor(LilithSDKInterface lsdki) {
        this.sdkRef = new WeakReference<>(lsdki);
    }

    /**
     * Weak because the SDK owns this executor. getSdk returns null once the SDK has been
     * collected.
     */
    private WeakReference<LilithSDKInterface> sdkRef;

    private LilithSDKInterface getSdk() {
        return sdkRef == null ? null : sdkRef.get();
    }

    /**
     * Invalid JSON is only printed and leaves ampstr null, so reportPurchase then returns without
     * reporting. The return value is always null, and the callback is not invoked by this method
     * for any command.
     */
    String handleCommand(Activity activity, String cmd, String params, LilithSDK.CommandExecuteCallback callback) {
        JSONObject ampstr = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                ampstr = new JSONObject(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if ("send_purchase_event".equals(cmd)) {
            reportPurchase(ampstr);
        }
        return null;
    }

    /**
     * Needs the url key; without parsed params, an SDK, an activity or a url, nothing happens.
     */
    private void openLikeBrowser(Activity activity, JSONObject params) {
        LilithSDKInterface sdk = getSdk();
        if (params != null && sdk != null && activity != null) {
            if (params.has("url")) {
                String url = params.optString("url", null);
                sdk.facebookLikeWithBrowser(activity, url);
            }
        }
    }

    /**
     * Only url is required. preview_url, title and desc fall back to null when missing. The
     * ShareCallback reports the outcome under the same cmd and params that were passed in.
     */
    private void shareLink(Activity activity, String cmd, String params, JSONObject ampstr, LilithSDK.CommandExecuteCallback callback) {
        LilithSDKInterface sdk = getSdk();
        if (ampstr != null && sdk != null && activity != null) {
            if (ampstr.has("url")) {
                String url = ampstr.optString("url", null);
                String previewUrl = ampstr.optString("preview_url", null);
                String title = ampstr.optString("title", null);
                String desc = ampstr.optString("desc", null);

                sdk.facebookShareLink(activity, url, previewUrl, title, desc, new ShareCallback(cmd, params, callback));
            }
        }
    }

    /**
     * Takes no value from the JSON and calls the overload without an image path.
     */
    private void sharePhoto(Activity activity, String cmd, String params, JSONObject ampstr, LilithSDK.CommandExecuteCallback callback) {
        LilithSDKInterface sdk = getSdk();
        if (sdk != null && activity != null) {
            sdk.facebookSharePhoto(activity, new ShareCallback(cmd, params, callback));
        }
    }

    /**
     * Needs image_path. Without it nothing is shared and the callback never fires.
     */
    private void sharePhotoFromPath(Activity activity, String cmd, String params, JSONObject ampstr, LilithSDK.CommandExecuteCallback callback) {
        LilithSDKInterface sdk = getSdk();
        if (ampstr != null && sdk != null && activity != null) {
            if (ampstr.has("image_path")) {
                String imagePath = ampstr.optString("image_path", null);
                sdk.facebookSharePhoto(activity, imagePath, new ShareCallback(cmd, params, callback));
            }
        }
    }

    /**
     * Missing fields follow the usual org.json fallbacks: event_name becomes "Purchase", revenue
     * becomes NaN, and currency and adjust_token become empty strings. For example,
     * {"revenue":1.99,"currency":"USD","args":["a",2]} reports "Purchase" with revenue 1.99,
     * currency "USD", an empty token, and extra ["a","2"].
     */
    private void reportPurchase(JSONObject args) {
        LilithSDKInterface sdk = getSdk();
        if (sdk != null && args != null) {
            String eventName = args.has("event_name") ? args.optString("event_name") : "Purchase";
            double revenue = args.optDouble("revenue");
            String currency = args.optString("currency");
            String adjustToken = args.optString("adjust_token");
            String[] extra = null;
            if (args.has("args")) {
                JSONArray jsonArray = args.optJSONArray("args");
                if (jsonArray != null) {
                    int count = jsonArray.length();
                    // extra stays null, rather than becoming an empty array, when args is absent,
                    // not an array, or has no elements.
                    if (count > 0) {
                        extra = new String[count];
                        for (int i = 0; i < count; i++) {
                            extra[i] = jsonArray.optString(i);
                        }
                    }
                }
            }
            sdk.reportWithRevenue(eventName, adjustToken, currency, revenue, extra);
        }
    }

    /**
     * Adapts the SDK's success or error callback into a JSON string for the command callback. It
     * keeps the original command and args so the caller can match each reply to its request.
     */
    static class ShareCallback extends SDKRemoteCallback {
        ShareCallback(String cmd, String args, LilithSDK.CommandExecuteCallback callback) {
            this.mCommand = cmd;
            this.mArgs = args;
            this.mCallback = callback;
        }

        String mCommand;
        String mArgs;

        LilithSDK.CommandExecuteCallback mCallback;

        /**
         * A non-static inner class: it reads mCommand and mArgs from the enclosing ShareCallback,
         * but takes the command callback from its shareCallback field. Both refer to the same
         * instance when it is built in onCallback.
         */
        class ShareResultRunnable implements Runnable {
            private ShareResultRunnable(ShareCallback callback, JSONObject object) {
                this.shareCallback = callback;
                this.result = object;
            }
            ShareCallback shareCallback;
            JSONObject result;

            @Override
            public void run() {

                if (shareCallback != null) {
                    if (shareCallback.mCallback != null) {
                        shareCallback.mCallback.onCallback(mCommand, mArgs, this.result.toString());
                    }
                }
            }
        }

        @Override
        public void onCallback(boolean success, int errCode, Bundle bundle) {
            JSONObject ret = new JSONObject();
            try {
                // success is stored as the string "true" or "false", not as a JSON boolean.
                // error_code and error_msg are added only on failure; for example, code 3 with no
                // bundle gives {"success":"false","error_code":3}.
                ret.put("success", success ? "true" : "false");
                if (!success) {
                    ret.put("error_code", errCode);
                    if (bundle != null) {
                        if (bundle.containsKey("error_msg")) {
                            ret.put("error_msg", bundle.getString("error_msg"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // deliver the result on the main thread
            Handler uiHandler = new Handler(Looper.getMainLooper());
            // Because the Handler is bound to the main looper explicitly, this works from any
            // calling thread, including threads without a looper of their own.
            uiHandler.post(new ShareResultRunnable(this, ret));
        }
    }
}
