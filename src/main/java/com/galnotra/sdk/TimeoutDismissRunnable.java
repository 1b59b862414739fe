package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * 申请验证码后开始显示获取验证码按钮的倒计时
 */
public class TimeoutDismissRunnable implements Runnable {
    final UILessDomesticPhoneActionActivity activity;

    public TimeoutDismissRunnable(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UILessDomesticPhoneActionActivity.refreshCountdown(activity);
    }
}
