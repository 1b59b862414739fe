/*
 * Handles the association result for request code 5 on the mobile login screen. A detailed result
 * closes the loading dialog. If the screen was opened from a login-success screen and a user
 * session exists, it also broadcasts the user's uid, token and login type with type 3 to this
 * app's package and resets the activity stack. A plain result closes the dialog, logs and shows an
 * error toast. Other request codes are ignored.
 */
package com.galnotra.sdk;

import android.content.Intent;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.MobileLoginActivity;

import java.util.Map;

public class MobileLoginAssociateCallback extends ResultMapObserver {
    final MobileLoginActivity activity;

    public MobileLoginAssociateCallback(MobileLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onResultDetailed(int whatCode, int error, Map<String, String> map, String phone, String email) {
        if (whatCode == 5) {
            if (MobileLoginActivity.getLoadingDialog(activity) != null
                    && MobileLoginActivity.getLoadingDialog(activity).isShowing()) {
                MobileLoginActivity.getLoadingDialog(activity).dismiss();
            }

            // The source is compared as a string, so any other value, including null, skips the
            // broadcast.
            if ("LoginSuccessActivity".equals(MobileLoginActivity.getFrom(activity))
                    || "TypeLoginSuccessActivity".equals(MobileLoginActivity.getFrom(activity))) {
                // opened from a login success screen: broadcast the current user and reset the activity stack
                Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(activity));
                // setPackage limits delivery to receivers in this app's package.
                intent.setPackage(activity.getPackageName());
                intent.putExtra("type", 3);

                // The core manager is cast to UserSessionManager. Its user may be null, which the
                // next check handles.
                UserSessionManager manager = (UserSessionManager) SdkCore
                        .getInstance().getManager(ManagerCenter.TYPE_CORE);
                User user = manager.getUser();

                // Without a user, neither the broadcast nor the stack reset happens.
                if (user != null) {
                    intent.putExtra("uid", user.getAppUid());
                    intent.putExtra("token", user.getAppToken());
                    intent.putExtra("login_type", user.getLoginType());
                    activity.sendBroadcast(intent);
                    BaseActivity.resetActivityStack();
                }
            }
        }
    }

    @Override
    protected void onResult(int whatCode, int error, Map<String, String> map) {
        if (whatCode == 5) {
            if (MobileLoginActivity.getLoadingDialog(activity) != null
                    && MobileLoginActivity.getLoadingDialog(activity).isShowing()) {
                MobileLoginActivity.getLoadingDialog(activity).dismiss();
            }

            LogUtils.d(MobileLoginActivity.class.getSimpleName(),
                    "associate failed, errcode = " + error);
            InputValidator.showErrorToast(activity, error, null);
        }
    }
}
