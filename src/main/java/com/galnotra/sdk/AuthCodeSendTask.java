package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

/**
 * 申请验证码后开始显示获取验证码按钮的倒计时
 */
public class AuthCodeSendTask implements Runnable {
    final UILessDomesticForgetPasswordActivity activity;

    public AuthCodeSendTask(UILessDomesticForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UILessDomesticForgetPasswordActivity.refreshCountdownFor(activity);
    }
}
