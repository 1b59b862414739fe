package com.galnotra.sdk;

import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;

/**
 * Dismisses the dialog when one is given, then continues to the activation check with the same
 * version info.
 */
public class LoginDismissListener implements CommonDialog.OnButtonClickListener {
    final CommonAutoLoginActivity activity;
    final VersionCheckManager.VersionInfo result;

    public LoginDismissListener(CommonAutoLoginActivity activity, VersionCheckManager.VersionInfo result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void onButtonClick(CommonDialog dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }

        CommonAutoLoginActivity.triggerActivationCheck(activity, result);
    }
}
