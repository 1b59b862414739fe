/*
 * Handles the password reset result for the mobile find-password screen and acts only on account
 * type 4. Both outcomes first close the activity's loading dialog when it is showing. On success
 * it shows a toast, and 2000 ms later on the main looper MobileResetFinishTask sets RESULT_OK and
 * finishes. On failure it logs the code, maps record-not-found and code-verification errors to
 * local strings, and sends every other code to InputValidator.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.FindPassByMobileActivity;

import java.util.Map;

public class MobileResetPassCallback extends PairCodeObserver {
    final FindPassByMobileActivity activity;

    public MobileResetPassCallback(FindPassByMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int accountEnum, int requestCode, Map<String, String> params) {
        switch (accountEnum) {
            case 4: {
                // Checking for null and isShowing before dismiss covers a dialog that was never
                // created or is already closed.
                if (FindPassByMobileActivity.getLoadingDialog(activity) != null
                        && FindPassByMobileActivity.getLoadingDialog(activity).isShowing()) {
                    FindPassByMobileActivity.getLoadingDialog(activity).dismiss();
                }

                ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_notice_reset_pass_success,
                        Toast.LENGTH_SHORT).show();
                // Finishing is delayed rather than immediate, so the activity stays up behind the
                // success toast for two seconds.
                new Handler(Looper.getMainLooper()).postDelayed(new MobileResetFinishTask(this),
                        2000L);
            
                break;
            }
        }
    }

    @Override
    protected void onFailure(int accountEnum, int error, Map<String, String> params) {
        // Set only by the two mapped codes; the default branch shows its own toast and leaves this
        // null, so no second toast appears.
        String errorTip = null;

        switch (accountEnum) {
            case 4: {
                if (FindPassByMobileActivity.getLoadingDialog(activity) != null &&
                        FindPassByMobileActivity.getLoadingDialog(activity).isShowing()) {
                    FindPassByMobileActivity.getLoadingDialog(activity).dismiss();
                }

                LogUtils.d("FindPassByMobileActivity", "reset pass failed, errcode = " + error);
                switch (error) {
                    case ErrorConstants.ERR_SERVER_RECORD_NOT_FOUND:
                        errorTip = activity.getString(R.string.lilith_sdk_domestic_err_user_not_found);
                        break;

                    case ErrorConstants.ERR_SERVER_CODE_VERIFICATION: {
                        errorTip = activity.getString(R.string.lilith_sdk_domestic_err_verify_code);
                        break;
                    }

                    default: {
                        // Three-argument overload with a null extra, as in the email reset flow.
                        InputValidator.showErrorToast(activity, error, null);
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
