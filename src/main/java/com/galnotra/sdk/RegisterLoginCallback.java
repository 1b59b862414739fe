/*
 * Handles the account login response on the register screen, in the same shape as RegisterCallback
 * but through JsonMaintenanceObserver. Success closes the loading dialog and opens the
 * login-success screen. Failure closes it, logs and shows a toast.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.LoginSuccessActivity;
import com.galnotra.sdk.domestic.activity.RegisterActivity;

import java.util.Map;

import org.json.JSONObject;

public class RegisterLoginCallback extends JsonMaintenanceObserver {
    final RegisterActivity activity;

    public RegisterLoginCallback(RegisterActivity activity, Activity host) {
        super(host);
        this.activity = activity;
    }

    @Override
    protected void onContinueSuccess(int whatCode, Map<String, String> params,
                                     JSONObject dataObj) {
        if (RegisterActivity.getLoadingDialog(activity) != null
                && RegisterActivity.getLoadingDialog(activity).isShowing()) {
            RegisterActivity.getLoadingDialog(activity).dismiss();
        }
        // start2 receives the register activity as the starting context.
        LoginSuccessActivity.start2(activity);
    }

    @Override
    protected void onContinueFailure(int whatCode, Map<String, String> params,
                                     JSONObject dataObj) {
        if (RegisterActivity.getLoadingDialog(activity) != null
                && RegisterActivity.getLoadingDialog(activity).isShowing()) {
            RegisterActivity.getLoadingDialog(activity).dismiss();
        }
        LogUtils.d(RegisterActivity.class.getSimpleName(), "Login failed, errCode = "
                + whatCode);
        String toast = null;
        switch (whatCode) {
            // The unknown-user and wrong-verification codes share the verify-login message, the
            // same mapping RegisterBindCallback uses for these two codes.
            case ErrorConstants.ERR_SERVER_USER_NOT_REGISTERED:
            case ErrorConstants.ERR_SERVER_VERIFICATION:
                toast = activity.getString(R.string.lilith_sdk_domestic_err_verify_login);
                break;
            default:
                InputValidator.showErrorToast(activity, whatCode, null);
                break;
        }
        // toast is empty only after the default branch has already shown its own toast.
        if (!TextUtils.isEmpty(toast)) {
            ToastHelper.makeText(activity, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
