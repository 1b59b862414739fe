package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定QQ/微信的结果(事件3)：成功则广播绑定结果(type 4)，需要时接着实名认证；
 * 该QQ/微信已属于其他账号时交给绑定界面询问是否切换
 */
public class LoginCodeObserver extends JsonCodeObserver {
    // UILessDomesticBindActivity finishes on this request's result
    private static final int REQUEST_CODE_FINISH = 9001;

    final UILessDomesticBindActivity activity;

    public LoginCodeObserver(UILessDomesticBindActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int code, Map<String, String> params, JSONObject response) {
        UILessDomesticBindActivity.onBindSucceeded(activity);
        LoginFlowHelper.sendUserResult(activity, 4);
        if (!LoginFlowHelper.startIdentifyIfNeeded(activity, UILessDomesticBindActivity.getShouldIdentify(activity),
                REQUEST_CODE_FINISH)) {
            activity.finish();
        }
    }

    @Override
    protected void onFailure(int code, Map<String, String> params, JSONObject response) {
        switch (code) {
            case ErrorConstants.ERR_SERVER_USER_REGISTERED:
            case ErrorConstants.ERR_SERVER_UIN_HAS_BOUND:
                UILessDomesticBindActivity.onBindFailed(activity);
                UILessDomesticBindActivity.onPreLoginResult(activity, params, response);
                break;
            default:
                ActivityUtils.handleBindFailure(activity, true);
                break;
        }
    }
}
