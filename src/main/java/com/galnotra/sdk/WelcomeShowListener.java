/*
 * When the welcome dialog appears on the login success screen, this may open a one-time notice
 * dialog for the account. That happens only if a config switch is on, the user logged in by quick
 * login, and the user's info lacks the common platform login type. A preference flag keyed by the
 * user's uid then records that the notice was shown.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.domestic.activity.TypeLoginSuccessActivity;

public class WelcomeShowListener implements DialogInterface.OnShowListener {
    final TypeLoginSuccessActivity activity;

    public WelcomeShowListener(TypeLoginSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The config switch defaults to false when absent, so the notice stays off unless it is
        // set.
        if (SdkCore.getInstance().getReadableConfig().getBoolean("lilith_sdk_switcher_login_mobile", false) && TypeLoginSuccessActivity.getUser(this.activity).getLoginType() == LoginType.TYPE_QUICK_LOGIN && !TypeLoginSuccessActivity.getUser(this.activity).userInfo.containsLoginType(LoginType.TYPE_COMMON_PLATFORM_LOGIN)) {
            SharedPreferences pref = this.activity.getSharedPreferences(SdkConstants.PrefKeys.LOGIN_SUCCESS_KEY, Context.MODE_PRIVATE);
            String key = SdkConstants.PrefKeys.getLoginSuccessNoticedKey(TypeLoginSuccessActivity.getUser(this.activity).getAppUid());
            // The notice dialog is shown only once per account
            if (!pref.getBoolean(key, false)) {
                // The activity itself serves as the cancel callback, the title-right listener and
                // both button listeners. Storing the dialog through setDialog matters because
                // DismissDelayRunnable checks getDialog before sending the login result.
                TypeLoginSuccessActivity.setDialog(this.activity, new CommonDialog(this.activity).setCancelCallback(this.activity).setTitleResId(R.string.lilith_sdk_domestic_login_success_dialog_title).setContentResId(R.string.lilith_sdk_domestic_login_success_dialog_content).setTitleRightListener(this.activity).setLeftButtonResId(R.string.lilith_sdk_domestic_login_success_dialog_left, this.activity).setRightButtonResId(R.string.lilith_sdk_domestic_login_success_dialog_right, this.activity));
                TypeLoginSuccessActivity.getDialog(this.activity).setBackCancelable(true);
                TypeLoginSuccessActivity.getDialog(this.activity).applyImmersive();
                TypeLoginSuccessActivity.getDialog(this.activity).show();
                // commit writes synchronously on this thread, so the flag is saved before onShow
                // returns.
                pref.edit().putBoolean(key, true).commit();
            }
        }
    }
}
