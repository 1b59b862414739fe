package com.galnotra.sdk;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * 切换到QQ/微信所属账号的登录结果(事件1)：成功则广播切换结果(type 6)并关闭SDK界面
 */
public class BindResultObserver extends JsonResultObserver {
    final UILessDomesticBindActivity activity;

    public BindResultObserver(UILessDomesticBindActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int code, Map<String, String> params, JSONObject response) {
        UILessDomesticBindActivity.onBindSucceeded(activity);
        if (LoginFlowHelper.sendUserResult(activity, 6)) {
            BaseActivity.resetActivityStack();
        }
    }

    @Override
    protected void onFailure(int code, Map<String, String> params, JSONObject response) {
        UILessDomesticBindActivity.onBindFailed(activity);
        LoginFlowHelper.showLoginError(activity, SdkConstants.ApiConstants.parseLoginType(params), code, true);
    }
}
