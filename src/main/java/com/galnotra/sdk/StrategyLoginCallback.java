package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

import java.util.Map;

/**
 * 手机号切换账号的登录前回调，交给手机界面处理
 */
public class StrategyLoginCallback implements BaseLoginStrategy.LoginListener {
    final UILessDomesticPhoneActionActivity activity;

    public StrategyLoginCallback(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreLoginSuccess(int status, Map<String, String> extra, BaseLoginStrategy strategy) {
        activity.onPreLoginSuccess(status, extra, strategy);
    }

    @Override
    public void onPreLoginFailure(int errCode, Map<String, String> extra, BaseLoginStrategy strategy) {
        activity.onPreLoginFailure(errCode, extra, strategy);
    }
}
