package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

/**
 * 每秒刷新一次获取验证码按钮的倒计时
 */
public class CountdownTicker implements Runnable {
    final UILessDomesticForgetPasswordActivity activity;

    public CountdownTicker(UILessDomesticForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UILessDomesticForgetPasswordActivity.refreshCountdownFor(activity);
    }
}
