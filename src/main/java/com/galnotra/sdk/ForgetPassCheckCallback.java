/*
 * Handles the forgot-password association check for request code 60. A detailed result closes the
 * loading dialog and routes to phone or email recovery, or shows a styled toast when neither is
 * linked. A plain result is treated as a failure, as its log message shows: it closes the dialog
 * and maps the error code to a toast. Both methods ignore every other request code.
 */
package com.galnotra.sdk;

import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.ForgetPassActivity;

import java.util.Map;

public class ForgetPassCheckCallback extends ResultMapObserver {
    final ForgetPassActivity activity;

    public ForgetPassCheckCallback(ForgetPassActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onResultDetailed(int whatCode, int error, Map<String, String> map, String phone, String email) {
        // Responses for any request code other than 60 are dropped here.
        if (whatCode == 60) {
            // The dialog is read through the activity's static accessor and may be null if none
            // was created, which is why the null check comes before isShowing.
            if (ForgetPassActivity.getLoadingDialog(activity) != null
                    && ForgetPassActivity.getLoadingDialog(activity).isShowing()) {
                ForgetPassActivity.getLoadingDialog(activity).dismiss();
            }

            // if user has associated phoneNum or email, find the password by it,
            // else show toast.
            if (!TextUtils.isEmpty(phone)) {
                // Phone takes priority. When both are present, the email is still passed along to
                // the mobile flow.
                ForgetPassActivity.startMobileFind(activity, phone, email);
            }
            else if (!TextUtils.isEmpty(email)) {
                ForgetPassActivity.startEmailFind(activity, email);
            }
            else {
                // Builds one toast text from a plain message followed by a blue-coloured phrase.
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to any text appended
                // later.
                SpannableBuilder builder = new SpannableBuilder();
                builder.append(activity.getString(R.string.lilith_sdk_domestic_err_has_not_bind));
                builder.appendSpan(activity.getString(R.string.lilith_sdk_domestic_config_phone_num), new ForegroundColorSpan(activity.getResources().getColor(R.color.lilith_sdk_font_content_blue)),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ToastHelper.makeText(activity, builder, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResult(int whatCode, int error, Map<String, String> map) {
        if (whatCode == 60) {
            if (ForgetPassActivity.getLoadingDialog(activity) != null
                    && ForgetPassActivity.getLoadingDialog(activity).isShowing()) {
                ForgetPassActivity.getLoadingDialog(activity).dismiss();
            }
            LogUtils.d(ForgetPassActivity.class.getSimpleName(),
                    "check associate failed, errcode = " + error);

            // toast stays null on the default branch, which shows its own toast, so the check
            // below does not show a second one.
            String toast = null;
            switch (error) {
                // Both not-found codes share the same user-not-found message.
                case ErrorConstants.ERR_SERVER_RECORD_NOT_FOUND:
                case ErrorConstants.ERR_SERVER_USER_NOT_REGISTERED:
                    toast = activity.getString(R.string.lilith_sdk_domestic_err_user_not_found);
                    break;
                default:
                    InputValidator.showErrorToast(activity, error, null);
                    break;
            }
            if (!TextUtils.isEmpty(toast)) {
                ToastHelper.makeText(activity, toast, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
