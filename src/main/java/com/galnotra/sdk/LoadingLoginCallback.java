/*
 * Receives the login response for the loading screen. Success closes the loading dialog and opens
 * the login-success screen. Failure closes it, logs, shows an error toast for the code and, for
 * the odd-device-id error, marks the device status. The host activity is handed to the superclass
 * constructor.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.LoadingActivity;
import com.galnotra.sdk.domestic.activity.LoginSuccessActivity;

import java.util.Map;

import org.json.JSONObject;

public class LoadingLoginCallback extends JsonMaintenanceObserver {
    final LoadingActivity activity;

    public LoadingLoginCallback(LoadingActivity activity, Activity host) {
        super(host);
        this.activity = activity;
    }

    @Override
    protected void onContinueSuccess(int whatCode, Map<String, String> params,
                                     JSONObject dataObj) {
        if (LoadingActivity.getLoadingDialog(activity) != null
                && LoadingActivity.getLoadingDialog(activity).isShowing()) {
            LoadingActivity.getLoadingDialog(activity).dismiss();
        }
        LoginSuccessActivity.start2(activity);
    }

    @Override
    protected void onContinueFailure(int whatCode, Map<String, String> params,
                                     JSONObject dataObj) {
        if (LoadingActivity.getLoadingDialog(activity) != null
                && LoadingActivity.getLoadingDialog(activity).isShowing()) {
            LoadingActivity.getLoadingDialog(activity).dismiss();
        }
        LogUtils.d(LoadingActivity.class.getSimpleName(), "Login failed, errCode = " + whatCode);
        // Here whatCode itself carries the error code, unlike the ResultMapObserver callbacks,
        // which get a separate error argument.
        InputValidator.showErrorToast(activity, whatCode, null);

        // This runs after the toast, so the user sees the error even when the device status is
        // changed.
        if (whatCode == ErrorConstants.ERR_SERVER_DEVICE_ID_ODD) {
            DeviceUtils.setStatusToOddDevice(activity);
        }
    }
}
