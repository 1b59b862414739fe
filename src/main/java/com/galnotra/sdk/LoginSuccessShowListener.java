/*
 * When the welcome dialog appears, builds a bind-account reminder dialog, stores it on the
 * activity as the confirm dialog, and shows it as cancelable and in immersive mode. The activity
 * itself serves as the cancel, title-right and both button callbacks, and the dialog carries tag
 * 1.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.domestic.activity.LoginSuccessActivity;

/**
 * show confirm dialog listener, init dialog object and show it.
 */
public class LoginSuccessShowListener implements DialogInterface.OnShowListener {
    final LoginSuccessActivity activity;

    public LoginSuccessShowListener(LoginSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // after show welcome dialog, show quick bind dialog
        // here, we show bind account reminder dialog.
        LoginSuccessActivity.setConfirmDialog(activity, new CommonDialog(activity)
                .setTag(1)
                .setCancelCallback(activity)
                .setTitleResId(
                        R.string.lilith_sdk_domestic_login_success_quick_dialog_title)
                .setContentResId(
                        R.string.lilith_sdk_domestic_login_success_quick_dialog_content)
                .setTitleRightListener(activity)
                .setLeftButtonResId(
                        R.string.lilith_sdk_domestic_login_success_quick_dialog_left,
                        activity)
                .setRightButtonResId(
                        R.string.lilith_sdk_domestic_login_success_quick_dialog_right,
                        activity));
        // Storing the dialog before it is shown makes getConfirmDialog non-null.
        // LoginSuccessInitRunnable checks that before calling handleUser, so handleUser is skipped
        // once this dialog exists.
        LoginSuccessActivity.getConfirmDialog(activity).setCancelable(true);
        LoginSuccessActivity.getConfirmDialog(activity).applyImmersive();
        LoginSuccessActivity.getConfirmDialog(activity).show();
    }
}
