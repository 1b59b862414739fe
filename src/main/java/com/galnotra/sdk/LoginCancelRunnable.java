package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticSwitchActivity;

/**
 * 切换账号的登录被取消或失败：关闭加载框
 */
public class LoginCancelRunnable implements Runnable {
    final UILessDomesticSwitchActivity activity;
    final LoginType type;

    public LoginCancelRunnable(UILessDomesticSwitchActivity activity, LoginType type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        LogUtils.d("UILessDomesticSwitchActivity", "login cancelled, type = " + type);
        activity.captureScale();
    }
}
