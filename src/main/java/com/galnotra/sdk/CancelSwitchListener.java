package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * 不切换到手机号所属的账号
 */
public class CancelSwitchListener implements DialogInterface.OnClickListener {
    final UILessDomesticPhoneActionActivity activity;

    public CancelSwitchListener(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
