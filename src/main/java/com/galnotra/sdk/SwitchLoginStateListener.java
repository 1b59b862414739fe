/*
 * Reacts to the result of a switch login request that reaches the parent observer's continue
 * callbacks. Both paths first close the activity's loading dialog if it is showing. Success opens
 * the login success screen, while failure may show a toast and may mark the device.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.domestic.activity.LoginSuccessActivity;
import com.galnotra.sdk.domestic.activity.SwitchLoginActivity;

import java.util.Map;

import org.json.JSONObject;

public class SwitchLoginStateListener extends JsonMaintenanceObserver {
    final SwitchLoginActivity activity;

    /**
     * The second activity goes to the parent observer, and the first is kept for the dialog, the
     * strings and the screen start.
     */
    public SwitchLoginStateListener(SwitchLoginActivity activity, Activity activity2) {
        super(activity2);
        this.activity = activity;
    }

    @Override
    protected void onContinueSuccess(int code, Map<String, String> headers, JSONObject body) {
        if (SwitchLoginActivity.getLoadingDialog(this.activity) != null && SwitchLoginActivity.getLoadingDialog(this.activity).isShowing()) {
            SwitchLoginActivity.getLoadingDialog(this.activity).dismiss();
        }
        LoginSuccessActivity.start2(this.activity);
    }

    @Override
    protected void onContinueFailure(int code, Map<String, String> headers, JSONObject body) {
        if (SwitchLoginActivity.getLoadingDialog(this.activity) != null && SwitchLoginActivity.getLoadingDialog(this.activity).isShowing()) {
            SwitchLoginActivity.getLoadingDialog(this.activity).dismiss();
        }
        // Only the two listed codes set a message; any other code leaves it null, and the empty
        // check below skips the toast.
        String message = null;
        switch (code) {
            case ErrorConstants.ERR_SERVER_USER_NOT_REGISTERED:
            case ErrorConstants.ERR_SERVER_VERIFICATION:
                message = this.activity.getString(R.string.lilith_sdk_domestic_err_verify_login);
                break;
        }
        if (!TextUtils.isEmpty(message)) {
            ToastHelper.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
        }
        // Checked separately from the toast switch, so it applies whether or not a message was
        // shown.
        if (code == ErrorConstants.ERR_SERVER_DEVICE_ID_ODD) {
            DeviceUtils.setStatusToOddDevice(this.activity);
        }
    }
}
