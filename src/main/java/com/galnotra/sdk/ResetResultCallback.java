package com.galnotra.sdk;

import android.widget.Toast;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

import java.util.Map;

/**
 * 找回密码：校验验证码并重置密码(请求7)的结果
 */
public class ResetResultCallback extends PairCodeObserver {
    final UILessDomesticForgetPasswordActivity activity;

    public ResetResultCallback(UILessDomesticForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int type, int code, Map<String, String> params) {
        if (type == 7) {
            activity.captureScale();
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_notice_reset_pass_success, Toast.LENGTH_SHORT).show();
            activity.finishActivity();
        }
    }

    @Override
    protected void onFailure(int type, int code, Map<String, String> params) {
        if (type == 7) {
            activity.captureScale();
            InputValidator.showErrorToast(activity, code, null);
        }
    }
}
