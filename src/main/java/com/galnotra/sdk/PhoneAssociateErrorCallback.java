/*
 * Handles the outcome of a phone-association request. The detailed result broadcasts an intent of
 * type 17 carrying the phone number and then resets the activity stack. The plain result maps
 * known server error codes to specific toasts and falls back to a connection-error toast showing
 * the code.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.widget.Toast;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.activity.PhoneAssociateActivity;
import com.galnotra.sdk.common.constant.ErrorConstants;

import java.util.Map;

public class PhoneAssociateErrorCallback extends ResultMapObserver {
    final PhoneAssociateActivity activity;

    public PhoneAssociateErrorCallback(PhoneAssociateActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onResultDetailed(int requestCode, int errorCode, Map<String, String> params, String phoneNum, String sourceType) {
        // The action string comes from getSdkPackageName, so a receiver must register for that
        // action to get the phone number.
        Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(activity));
        intent.putExtra("type", 17);
        intent.putExtra("phone_num", phoneNum);
        activity.sendBroadcast(intent);

        BaseActivity.resetActivityStack();
    }

    @Override
    protected void onResult(int requestCode, int errorCode, Map<String, String> params) {
        String msg;
        // Wrong verification code, an already-associated phone number, an SMS send failure and the
        // SMS limit each get their own string resource; every other code takes the default branch.
        switch (errorCode) {
            case ErrorConstants.ERR_SERVER_VERIFICATION: // code 错误
                ToastHelper.makeTextRes(activity,
                        R.string.lilith_sdk_err_code_not_correct, Toast.LENGTH_SHORT).show();
                break;
            case ErrorConstants.ERR_SERVER_PHONE_ALREADY_ASSOCIATED: // 手机号码存在
                ToastHelper.makeTextRes(activity,
                        R.string.lilith_sdk_err_phone_action_registered, Toast.LENGTH_SHORT).show();
                break;
            case ErrorConstants.ERR_SERVER_SEND_SMS_FAIL: // send code error
                ToastHelper.makeTextRes(activity,
                        R.string.lilith_sdk_err_send_code_error, Toast.LENGTH_SHORT).show();
                break;
            case ErrorConstants.ERR_SERVER_SEND_SMS_LIMIT: // sms limit
                ToastHelper.makeTextRes(activity,
                        R.string.lilith_sdk_err_sms_limit, Toast.LENGTH_SHORT).show();
                break;
            default:
                // e.g. an unlisted errorCode 1234 becomes the argument "1234" in
                // lilith_sdk_err_connection.
                msg = activity.getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(errorCode));
                ToastHelper.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
