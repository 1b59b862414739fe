package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticEmailActionActivity;

import java.util.Map;

/**
 * 绑定邮箱账号的结果(事件3)
 */
public class BindResultCallback extends DeprecatedCodeObserver {
    final UILessDomesticEmailActionActivity activity;

    public BindResultCallback(UILessDomesticEmailActionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onFirstSuccess(int code, Map<String, String> params) {
        activity.captureScale();
        UILessDomesticEmailActionActivity.notifyBindSuccess(activity);
    }

    @Override
    protected void onFirstFailure(int code, Map<String, String> params) {
        activity.captureScale();
        InputValidator.showErrorToast(activity, code, null);
    }
}
