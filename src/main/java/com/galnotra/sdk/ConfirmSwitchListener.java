package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * 切换到手机号所属的账号：以手机号+验证码登录
 */
public class ConfirmSwitchListener implements DialogInterface.OnClickListener {
    final UILessDomesticPhoneActionActivity activity;

    public ConfirmSwitchListener(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        UILessDomesticPhoneActionActivity.switchToBoundAccount(activity);
    }
}
