package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.DomesticIdentifyActivity;

import java.util.Map;

/**
 * 无界面版账号界面(切换、手机登录/绑定)共用的登录流程
 */
public class LoginFlowHelper {
    private static final String TAG = "LoginFlowHelper";

    /**
     * 创建并开始一次(切换账号的)登录
     */
    public static BaseLoginStrategy createStrategy(Activity activity, LoginType type,
                                                   BaseLoginStrategy.LoginListener listener) {
        return startLoginFlow(activity, type, null, listener);
    }

    /**
     * 以给定的登录信息创建并开始一次登录；登录结果以事件1返回
     */
    public static BaseLoginStrategy startLoginFlow(Activity activity, LoginType type, Map<String, String> params,
                                                   BaseLoginStrategy.LoginListener listener) {
        BaseLoginStrategy strategy = StrategyRegistry.createLoginStrategy(activity, type, listener);
        if (strategy == null) {
            LogUtils.d(TAG, "no login strategy for " + type);
            if (activity instanceof BaseDialogActivity) {
                ((BaseDialogActivity) activity).captureScale();
            }
            showLoginError(activity, type, -1, false);
            return null;
        }
        if (activity instanceof BaseDialogActivity) {
            ((BaseDialogActivity) activity).showLoadingDialog(activity.getString(R.string.lilith_sdk_domestic_loading));
        }
        if (params != null) {
            strategy.setLoginInfo(params);
        }
        strategy.startLogin();
        return strategy;
    }

    /**
     * @param serverError true：服务器返回的错误码；false：登录前(第三方授权等)失败
     */
    public static void showLoginError(Activity activity, LoginType type, int code, boolean serverError) {
        LogUtils.d(TAG, "login failed, type = " + type + ", errcode = " + code);
        if (serverError && code == ErrorConstants.ERR_SERVER_CODE_VERIFICATION) {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_verify_code, Toast.LENGTH_SHORT).show();
        } else if (serverError && code != -1) {
            InputValidator.showErrorToast(activity, code, null);
        } else {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_sp_uiless_domestic_login_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showBindError(Activity activity, boolean serverError) {
        LogUtils.d(TAG, "bind failed, server error = " + serverError);
        ToastHelper.makeTextRes(activity, R.string.lilith_sdk_sp_uiless_domestic_bind_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * 绑定成功后需要实名认证(shouldIdentify且当前用户未认证)时打开实名认证界面；返回是否已打开
     */
    static boolean startIdentifyIfNeeded(Activity activity, boolean shouldIdentify, int requestCode) {
        User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
        if (!shouldIdentify || user == null || user.userInfo.isIdentified()) {
            return false;
        }
        activity.startActivityForResult(new Intent(activity, DomesticIdentifyActivity.class), requestCode);
        return true;
    }

    /**
     * 把当前登录用户作为结果广播给主进程(type 4 绑定，type 6 切换)
     */
    static boolean sendUserResult(Activity activity, int type) {
        User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
        if (user == null) {
            return false;
        }
        Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(activity));
        intent.setPackage(activity.getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("success", true);
        intent.putExtra("uid", user.getAppUid());
        intent.putExtra("token", user.getAppToken());
        intent.putExtra("login_type", user.getLoginType());
        activity.sendBroadcast(intent);
        return true;
    }
}
