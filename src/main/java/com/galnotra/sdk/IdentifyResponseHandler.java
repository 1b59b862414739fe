/*
 * Handles the identity verification result for DomesticIdentifyActivity, and both outcomes first
 * dismiss its progress indicator. Success broadcasts an intent with type 8, shows a success toast
 * and finishes the activity. Failure keeps the activity open and shows one toast, either for one
 * of three known server codes or from InputValidator.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.widget.Toast;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.domestic.activity.DomesticIdentifyActivity;

import java.util.Map;

public class IdentifyResponseHandler extends Code300Observer {

    final DomesticIdentifyActivity activity;

    public IdentifyResponseHandler(DomesticIdentifyActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int type, int requestCode, Map<String, String> params) {
        DomesticIdentifyActivity.dismissProgress(activity);

        // The action is the SDK package name taken from the context, so receivers registered for
        // it get the type 8 broadcast.
        String action = SdkConstants.EventKeys.getSdkPackageName(activity);
        Intent intent = new Intent(action);
        intent.putExtra("type", 8);
        activity.sendBroadcast(intent);

        ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_identify_succ, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    protected void onFailure(int type, int error, Map<String, String> params) {
        DomesticIdentifyActivity.dismissProgress(activity);

        switch (error) {
            case ErrorConstants.ERR_SERVER_IDENTIFY: {
                ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_identify, Toast.LENGTH_SHORT).show();
                break;
            }

            case ErrorConstants.ERR_SERVER_IDENTITY_HAS_BOUND: {
                ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_identify_account_has_bind, Toast.LENGTH_SHORT).show();
                break;
            }

            case ErrorConstants.ERR_SERVER_UIN_HAS_BOUND: {
                // This message uses LENGTH_LONG, unlike the other toasts here.
                ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_user_registered, Toast.LENGTH_LONG).show();
                break;
            }

            default: {
                // Any other code is shown by InputValidator's generic error toast.
                InputValidator.showErrorToast(activity, error, null);
                break;
            }
        }
    }

}
