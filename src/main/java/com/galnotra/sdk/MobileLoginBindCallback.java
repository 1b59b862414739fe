/*
 * Handles the phone bind response. Success closes the loading dialog and broadcasts a type 4
 * success event, adding the current user's uid, token and login type when a user exists. It then
 * marks the login as handled and resets the activity stack. Failure closes the dialog, logs and
 * picks a toast by error code.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.MobileLoginActivity;

import java.util.Map;

public class MobileLoginBindCallback extends DeprecatedCodeObserver {
    final MobileLoginActivity activity;

    public MobileLoginBindCallback(MobileLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onFirstSuccess(int whatCode, Map<String, String> params) {
        if (MobileLoginActivity.getLoadingDialog(activity) != null
                && MobileLoginActivity.getLoadingDialog(activity).isShowing()) {
            MobileLoginActivity.getLoadingDialog(activity).dismiss();
        }
        // send broadcast to notify sdk login success.
        Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(activity));
        intent.setPackage(activity.getPackageName());
        intent.putExtra("type", 4);
        intent.putExtra("success", true);

        UserSessionManager manager = (UserSessionManager) SdkCore
                .getInstance().getManager(ManagerCenter.TYPE_CORE);
        User user = manager.getUser();

        // Unlike the association callback, the broadcast below is sent even with no user, just
        // without the user extras.
        if (user != null) {
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
        }

        activity.sendBroadcast(intent);
        // The handled flag is stored on the activity through its static setter before
        // resetActivityStack runs.
        MobileLoginActivity.setLoginHandled(activity, true);
        BaseActivity.resetActivityStack();
    }

    @Override
    protected void onFirstFailure(int whatCode, Map<String, String> params) {
        if (MobileLoginActivity.getLoadingDialog(activity) != null
                && MobileLoginActivity.getLoadingDialog(activity).isShowing()) {
            MobileLoginActivity.getLoadingDialog(activity).dismiss();
        }
        LogUtils.d(MobileLoginActivity.class.getSimpleName(), "Bind failed, errCode = "
                + whatCode);

        // toast stays null when the default branch has already shown a toast, so the final check
        // does not show a second one.
        String toast = null;

        switch (whatCode) {
            // The already-bound code maps to the user-registered message.
            case ErrorConstants.ERR_SERVER_UIN_HAS_BOUND:
                toast = activity.getString(R.string.lilith_sdk_domestic_err_user_registered);
                break;
            // Both verification codes share the verify-code message.
            case ErrorConstants.ERR_SERVER_VERIFICATION:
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
