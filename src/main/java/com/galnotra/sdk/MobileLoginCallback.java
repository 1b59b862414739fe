/*
 * Handles the phone login response. Success closes the loading dialog and opens the login-success
 * screen through start2. Failure closes the dialog, logs, and shows either the verify-code message
 * or the generic toast for the code. The host activity is passed to JsonMaintenanceObserver.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.LoginSuccessActivity;
import com.galnotra.sdk.domestic.activity.MobileLoginActivity;

import java.util.Map;

import org.json.JSONObject;

public class MobileLoginCallback extends JsonMaintenanceObserver {
    final MobileLoginActivity activity;
    public MobileLoginCallback(MobileLoginActivity activity, Activity host) {
        super(host);
        this.activity = activity;
    }

    @Override
    protected void onContinueSuccess(int whatCode, Map<String, String> params, JSONObject dataObj) {
        if (MobileLoginActivity.getLoadingDialog(activity) != null
                && MobileLoginActivity.getLoadingDialog(activity).isShowing()) {
            MobileLoginActivity.getLoadingDialog(activity).dismiss();
        }
        LoginSuccessActivity.start2(activity);
    }

    @Override
    protected void onContinueFailure(int whatCode, Map<String, String> params, JSONObject dataObj) {
        if (MobileLoginActivity.getLoadingDialog(activity) != null
                && MobileLoginActivity.getLoadingDialog(activity).isShowing()) {
            MobileLoginActivity.getLoadingDialog(activity).dismiss();
        }
        LogUtils.d(MobileLoginActivity.class.getSimpleName(), "Login failed, errCode = "
                + whatCode);

        String toast = null;
        // Only the code-verification error gets its own message. Every other code goes to
        // InputValidator, which shows its own toast, and toast stays null so nothing is shown
        // twice.
        switch (whatCode) {
            case ErrorConstants.ERR_SERVER_CODE_VERIFICATION:
                toast = activity.getString(R.string.lilith_sdk_domestic_err_verify_code);
                break;
            default:
                InputValidator.showErrorToast(activity, whatCode, null);
                break;
        }
        if (!TextUtils.isEmpty(toast)) {
            ToastHelper.makeText(activity, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
