package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticSwitchActivity;

import java.util.Map;

/**
 * 切换账号(QQ/微信)的登录前回调：授权成功后登录请求继续，结果见 SwitchLoginObserver；授权失败则取消
 */
public class SwitchStrategyCallback implements BaseLoginStrategy.LoginListener {
    final UILessDomesticSwitchActivity activity;

    public SwitchStrategyCallback(UILessDomesticSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreLoginSuccess(int status, Map<String, String> extra, BaseLoginStrategy strategy) {
    }

    @Override
    public void onPreLoginFailure(int errCode, Map<String, String> extra, BaseLoginStrategy strategy) {
        UILessDomesticSwitchActivity.notifyLoginCancelled(activity, strategy == null ? null : strategy.getType());
    }
}
