/*
 * Receives the result of a typed login request. On success or failure it first closes the
 * activity's loading dialog if it is showing, then passes the headers (and, on failure, the code)
 * to the activity's matching handler.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.activity.TypeLoginActivity;

import java.util.Map;

import org.json.JSONObject;

public class TypeLoginStateListener extends JsonResultObserver {
    final TypeLoginActivity activity;

    public TypeLoginStateListener(TypeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int code, Map<String, String> headers, JSONObject body) {
        // Closing the dialog before the handoff keeps it from covering whatever the handler shows
        // next.
        if (TypeLoginActivity.getLoadingDialog(this.activity) != null && TypeLoginActivity.getLoadingDialog(this.activity).isShowing()) {
            TypeLoginActivity.getLoadingDialog(this.activity).dismiss();
        }
        TypeLoginActivity.handleLoginSuccess(this.activity, headers);
    }

    @Override
    protected void onFailure(int code, Map<String, String> headers, JSONObject body) {
        if (TypeLoginActivity.getLoadingDialog(this.activity) != null && TypeLoginActivity.getLoadingDialog(this.activity).isShowing()) {
            TypeLoginActivity.getLoadingDialog(this.activity).dismiss();
        }
        TypeLoginActivity.handleLoginFailure(this.activity, code, headers);
    }
}
