/*
 * Listens to the quick login strategy's pre-login step for the auto-login activity: success is
 * ignored, and failure reports an authentication failure for the quick login type.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticAutoLoginActivity;

import java.util.Map;

public class QuickLoginStrategyListener implements BaseLoginStrategy.LoginListener {
    final UILessDomesticAutoLoginActivity activity;

    public QuickLoginStrategyListener(UILessDomesticAutoLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreLoginSuccess(int code, Map<String, String> headers, BaseLoginStrategy strategy) {
    }

    @Override
    public void onPreLoginFailure(int code, Map<String, String> headers, BaseLoginStrategy strategy) {
        // The server code is not passed on; the activity always receives -1.
        UILessDomesticAutoLoginActivity.notifyAuthFailure(this.activity, LoginType.TYPE_QUICK_LOGIN, -1);
    }
}
