package com.galnotra.sdk;

import android.widget.Toast;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

import java.util.Map;

/**
 * 手机界面申请验证码(请求20/23)的结果
 */
public class PhoneRangeObserver extends RangeCodeObserver {
    final UILessDomesticPhoneActionActivity activity;

    public PhoneRangeObserver(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int type, int code, Map<String, String> params) {
        if (type == 20 || type == 23) {
            LogUtils.d("UILessDomesticPhoneActionActivity", "send auth code success");
            activity.captureScale();
        }
    }

    @Override
    protected void onFailure(int type, int code, Map<String, String> params) {
        if (type == 20 || type == 23) {
            LogUtils.d("UILessDomesticPhoneActionActivity", "send auth code failed, errcode = " + code);
            activity.captureScale();
            switch (code) {
                case ErrorConstants.ERR_SERVER_USER_REGISTERED:
                case ErrorConstants.ERR_SERVER_UIN_HAS_BOUND:
                    ToastHelper.makeTextRes(activity, R.string.lilith_sdk_err_phone_action_registered, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    InputValidator.showErrorToast(activity, code, null);
                    break;
            }
        }
    }
}
