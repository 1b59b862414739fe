package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticEmailActionActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * 邮箱账号登录的结果(事件1)
 */
public class LoginResultCallback extends JsonResultObserver {
    final UILessDomesticEmailActionActivity activity;

    public LoginResultCallback(UILessDomesticEmailActionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int code, Map<String, String> params, JSONObject response) {
        activity.captureScale();
        UILessDomesticEmailActionActivity.notifyLoginSuccess(activity);
    }

    @Override
    protected void onFailure(int code, Map<String, String> params, JSONObject response) {
        activity.captureScale();
        InputValidator.showErrorToast(activity, code, null);
    }
}
