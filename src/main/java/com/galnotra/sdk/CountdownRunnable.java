package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * 每秒刷新一次获取验证码按钮的倒计时
 */
public class CountdownRunnable implements Runnable {
    final UILessDomesticPhoneActionActivity activity;

    public CountdownRunnable(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UILessDomesticPhoneActionActivity.refreshCountdown(activity);
    }
}
