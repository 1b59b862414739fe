package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 切换到QQ/微信所属的账号：用该渠道的凭据登录，结果见 BindResultObserver
 */
public class SwitchConfirmListener implements DialogInterface.OnClickListener {
    final UILessDomesticBindActivity activity;
    final LoginType loginType;
    final Map<String, String> params;
    final BaseLoginStrategy strategy;

    public SwitchConfirmListener(UILessDomesticBindActivity activity, LoginType loginType,
                                 Map<String, String> params, BaseLoginStrategy strategy) {
        this.activity = activity;
        this.loginType = loginType;
        this.params = params;
        this.strategy = strategy;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        UILessDomesticBindActivity.showMessage(activity, activity.getString(R.string.lilith_sdk_domestic_loading));
        Map<String, String> loginParams = new HashMap<String, String>(params);
        loginParams.put("type", String.valueOf(loginType.getLoginType()));
        if (loginType.getAuthType() != -1) {
            loginParams.put("auth_type", String.valueOf(loginType.getAuthType()));
        }
        ((LoginHandler) SdkCore.getInstance().getHandler(0)).login(loginParams, null, strategy);
    }
}
