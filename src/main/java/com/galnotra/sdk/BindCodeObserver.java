package com.galnotra.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机的结果(事件3)：成功则广播绑定结果(type 4)，需要时接着实名认证；
 * 手机号已属于其他账号时询问是否切换到该账号
 */
public class BindCodeObserver extends JsonCodeObserver {
    private static final int REQUEST_CODE_AUTH = 10001;

    final UILessDomesticPhoneActionActivity activity;

    public BindCodeObserver(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int code, Map<String, String> params, JSONObject response) {
        activity.captureScale();
        LoginFlowHelper.sendUserResult(activity, 4);
        if (!LoginFlowHelper.startIdentifyIfNeeded(activity, UILessDomesticPhoneActionActivity.getShouldIdentify(activity),
                REQUEST_CODE_AUTH)) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    protected void onFailure(int code, Map<String, String> params, JSONObject response) {
        activity.captureScale();
        switch (code) {
            case ErrorConstants.ERR_SERVER_USER_REGISTERED:
            case ErrorConstants.ERR_SERVER_UIN_HAS_BOUND:
                UILessDomesticPhoneActionActivity.showSwitchDialog(activity);
                break;
            case ErrorConstants.ERR_SERVER_USER_NOT_REGISTERED:
            case ErrorConstants.ERR_SERVER_VERIFICATION:
                ToastHelper.makeTextRes(activity, R.string.lilith_sdk_err_code_not_correct, Toast.LENGTH_SHORT).show();
                break;
            default:
                InputValidator.showErrorToast(activity, code, null);
                break;
        }
    }
}
