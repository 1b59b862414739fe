/*
 * Reacts to the verification code request on the email find-password screen and acts only on
 * account type 21. Success is only logged. On failure, a missing-record error shows a
 * user-not-found toast, and every other code goes to InputValidator.showErrorToast with a trailing
 * false.
 */
package com.galnotra.sdk;

import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.FindPassByEmailActivity;

import java.util.Map;

public class EmailVerifyCallback extends RangeCodeObserver {
    final FindPassByEmailActivity activity;

    public EmailVerifyCallback(FindPassByEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int accountEnum, int requestCode, Map<String, String> params) {
        switch (accountEnum) {
            case 21: {
                LogUtils.d("FindPassByEmailActivity", "send verify success");
                break;
            }
        }
    }

    @Override
    protected void onFailure(int accountEnum, int error, Map<String, String> params) {
        // Non-null only for the record-not-found code, so the default branch's own toast is never
        // doubled.
        String errorTip = null;

        switch (accountEnum) {
            case 21: {
                LogUtils.d("FindPassByEmailActivity", "send verify failed, errcode = " + error);
                switch (error) {
                    case ErrorConstants.ERR_SERVER_RECORD_NOT_FOUND:
                        errorTip = activity.getString(R.string.lilith_sdk_domestic_err_user_not_found);
                        break;

                    default: {
                        // This four-argument overload with false differs from the three-argument
                        // call in the reset callbacks.
                        InputValidator.showErrorToast(activity, error, null, false);
                        break;
                    }
                }

                if (!TextUtils.isEmpty(errorTip)) {
                    ToastHelper.makeText(activity, errorTip, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
