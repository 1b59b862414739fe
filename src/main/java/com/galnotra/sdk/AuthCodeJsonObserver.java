package com.galnotra.sdk;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * 手机号+验证码登录(切换账号)的结果(事件1)：成功则广播切换结果(type 6)并关闭SDK界面
 */
public class AuthCodeJsonObserver extends JsonResultObserver {
    final UILessDomesticPhoneActionActivity activity;

    public AuthCodeJsonObserver(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int code, Map<String, String> params, JSONObject response) {
        activity.captureScale();
        if (LoginFlowHelper.sendUserResult(activity, 6)) {
            BaseActivity.resetActivityStack();
        }
    }

    @Override
    protected void onFailure(int code, Map<String, String> params, JSONObject response) {
        activity.captureScale();
        LoginFlowHelper.showLoginError(activity, LoginType.TYPE_MOBILE_LOGIN, code, true);
    }
}
