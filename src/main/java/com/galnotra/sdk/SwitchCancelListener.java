package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;

/**
 * 不切换到QQ/微信所属的账号
 */
public class SwitchCancelListener implements DialogInterface.OnClickListener {
    final UILessDomesticBindActivity activity;

    public SwitchCancelListener(UILessDomesticBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        UILessDomesticBindActivity.onBindCancelled(activity);
    }
}
