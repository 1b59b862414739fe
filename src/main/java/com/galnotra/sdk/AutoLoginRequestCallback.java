/*
 * Handles the auto-login request result for a CommonAutoLoginActivity; the superclass gets the
 * plain Activity, while the login activity is kept for dispatching the outcome.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;

import java.util.Map;

import org.json.JSONObject;

public class AutoLoginRequestCallback extends JsonMaintenanceObserver {
    final CommonAutoLoginActivity activity;

    public AutoLoginRequestCallback(CommonAutoLoginActivity loginActivity, Activity activity) {
        super(activity);
        this.activity = loginActivity;
    }

    @Override
    protected void onContinueSuccess(int requestCode, Map<String, String> params, JSONObject response) {
        // The loginFlow listener is detached before success is dispatched, and the failure path
        // detaches it with removeListenerCompat before dispatching, so both outcomes remove it
        // first.
        CommonAutoLoginActivity.removeListener(activity, activity.loginFlow);

        CommonAutoLoginActivity.dispatchLoginSuccess(activity, params);
    }

    @Override
    protected void onContinueFailure(int requestCode, Map<String, String> params, JSONObject response) {
        CommonAutoLoginActivity.removeListenerCompat(activity, activity.loginFlow);

        CommonAutoLoginActivity.dispatchLoginFail(activity, requestCode, params);
    }
}
