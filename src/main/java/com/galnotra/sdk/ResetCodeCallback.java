package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

import java.util.Map;

/**
 * 找回密码：申请邮箱验证码(请求24)的结果
 */
public class ResetCodeCallback extends RangeCodeObserver {
    final UILessDomesticForgetPasswordActivity activity;

    public ResetCodeCallback(UILessDomesticForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int type, int code, Map<String, String> params) {
        if (type == 24) {
            activity.captureScale();
        }
    }

    @Override
    protected void onFailure(int type, int code, Map<String, String> params) {
        if (type == 24) {
            activity.captureScale();
            InputValidator.showErrorToast(activity, code, null);
        }
    }
}
