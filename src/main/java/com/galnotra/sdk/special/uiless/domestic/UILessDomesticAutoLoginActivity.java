/*
 * Runs the domestic UI-less login without visible UI and reports the outcome to the host app by
 * broadcast. A listener registered with SdkCore between onCreate and onDestroy feeds results into
 * onLoginSuccess and onLoginFail. Those methods read the login type from the result map and choose
 * the next step: a failed auto login or a flagged device falls back to quick login, and other
 * outcomes end in a broadcast. Each broadcast uses the action from
 * SdkConstants.EventKeys.getSdkPackageName and an int "type" extra: 3 for quick login, 4 for auto
 * login and 6 for the authorized branch. The activity finishes after each one.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galnotra.sdk.DefaultAutoLoginListener;
import com.galnotra.sdk.DeprecatedCodeObserver;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.QuickLoginStrategyListener;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

@NotifyLifeCycle
public class UILessDomesticAutoLoginActivity extends CommonAutoLoginActivity {
    private static final String TAG7 = "UILessDomesticAutoLoginActivity";
    private final DeprecatedCodeObserver loginListener = new DefaultAutoLoginListener(this);
    private BaseLoginStrategy baseLoginStrategy;

    /**
     * These static hooks let outside callers deliver a result to a given instance. Success sends
     * the auto-login success broadcast, failure sends the quick-login failure, and cancellation
     * sends the auto-login failure.
     */
    public static void notifyAuthSuccess(UILessDomesticAutoLoginActivity activity) {
        activity.sendAutoLoginSuccess();
    }

    public static void notifyAuthFailure(UILessDomesticAutoLoginActivity activity, LoginType type, int code) {
        activity.sendQuickLoginFailure(type, code);
    }

    public static void notifyAuthCancelled(UILessDomesticAutoLoginActivity activity) {
        activity.sendAutoLoginFailure();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered here and removed in onDestroy, so login results reach this
        // activity only while it exists.
        SdkCore.getInstance().addListener(loginListener, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkCore.getInstance().removeListener(loginListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            // Zero height at the top, together with FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE,
            // makes the window take up no space, pass touches outside it to the windows behind,
            // and never take input focus.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            window.setGravity(Gravity.TOP);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    protected void onLoginSuccess(Map<String, String> outParams) {
        super.onLoginSuccess(outParams);
        if (outParams != null) {
            // Both values default to -1 when their key is absent. A non-numeric value throws
            // NumberFormatException, which is printed and leaves that value at -1; if "type"
            // fails, auth_type is never read and also stays -1.
            int loginTypeValue = -1;
            int authTypeValue = -1;
            try {
                if(outParams.containsKey("type")) {
                    loginTypeValue = Integer.parseInt(outParams.get("type"));
                }
                if(outParams.containsKey("auth_type")) {
                    authTypeValue = Integer.parseInt(outParams.get("auth_type"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            LoginType loginType = LoginType.parseValue(loginTypeValue, authTypeValue);
            // Auto and quick login results both end in the quick-login data broadcast, and the
            // Google branch sends the authorized result. Any other type leaves the activity open
            // with no broadcast.
            switch (loginType) {
                case TYPE_AUTO_LOGIN:
                case TYPE_QUICK_LOGIN: {
                    finishWithQuickLoginData();
                    break;
                }
                case TYPE_GOOGLE_LOGIN:
                    performAutoLogin();
                    break;
            }
        }
    }

    @Override
    protected void onLoginFail(int errorCode, Map<String, String> outParams) {
        super.onLoginFail(errorCode, outParams);
        if (outParams != null) {
            int loginTypeValue = -1;
            int authTypeValue = -1;
            try {
                if (outParams.containsKey("type")) {
                    loginTypeValue = Integer.parseInt(outParams.get("type"));
                }
                if(outParams.containsKey("auth_type")) {
                    authTypeValue = Integer.parseInt(outParams.get("auth_type"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            LoginType loginType = LoginType.parseValue(loginTypeValue, authTypeValue);
            switch (loginType) {
                // A failed auto login is not reported; instead it falls back to a quick login
                // attempt.
                case TYPE_AUTO_LOGIN:
                    startQuickLogin();
                    break;
                case TYPE_QUICK_LOGIN:
                    // For the odd-device error, the device status is marked before quick login is
                    // retried. Any other quick-login error is broadcast as a failure.
                    if (errorCode == ErrorConstants.ERR_SERVER_DEVICE_ID_ODD) {
                        DeviceUtils.setStatusToOddDevice(this);
                        startQuickLogin();
                    } else {
                        sendQuickLoginFailure(loginType, errorCode);
                    }
                    break;
                case TYPE_GOOGLE_LOGIN:
                    sendGoogleLoginFailure(loginType, errorCode);
                    break;
            }
        } else {
            // Without a result map the login type is unknown, so quick login is tried.
            startQuickLogin();
        }
    }

    /**
     * 发送授权登录结果
     */
    private void performAutoLogin() {
        User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
        if (user != null) {
            Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this));
            // Limiting the broadcast to this app's package keeps the uid and token away from
            // receivers in other apps.
            intent.setPackage(getPackageName());
            intent.putExtra("type", 6);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
            finish();
        }
        else {
            // If there is no current user, the authorized branch becomes a failure with TYPE_NONE
            // and code -1.
            sendGoogleLoginFailure(LoginType.TYPE_NONE, -1);
        }
    }

    /**
     * 授权登录失败
     */
    private void sendGoogleLoginFailure(LoginType loginType, int errorCode) {
        Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this));
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errorCode);
        sendBroadcast(intent);
        finish();
    }

    /**
     * 发送快速登录结果， UID + Token
     */
    private void sendQuickLoginData() {
        User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
        if (user != null) {
            Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this));
            intent.setPackage(getPackageName());
            // Type 3 marks a quick-login result. This method does not finish the activity itself;
            // finishWithQuickLoginData does that after calling it.
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
        }
        else {
            sendQuickLoginFailure(LoginType.TYPE_NONE, -1);
        }
    }

    /**
     * 快速登录失败
     */
    private void sendQuickLoginFailure(LoginType loginType, int errorCode) {
        Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this));
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errorCode);
        sendBroadcast(intent);
        finish();
    }

    /**
     * 自动登录成功
     */
    private void sendAutoLoginSuccess() {
        User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
        if (user != null) {
            Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this));
            intent.setPackage(getPackageName());
            // Type 4 with success true carries the current user's uid, token and login type.
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
            finish();
        } else {
            sendAutoLoginFailure();
        }
    }

    /**
     * 自动登录失败
     */
    private void sendAutoLoginFailure() {
        Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this));
        intent.putExtra("type", 4);
        intent.putExtra("success", false);
        sendBroadcast(intent);
        finish();
    }

    /**
     * 启动快速登录请求
     */
    private void startQuickLogin() {
        QuickLoginStrategyListener quickLoginListener = new QuickLoginStrategyListener(this);
        // The registry may return null for quick login. That case is reported as a quick-login
        // failure with code -1, which also finishes the activity.
        baseLoginStrategy = StrategyRegistry.createLoginStrategy(this,
            LoginType.TYPE_QUICK_LOGIN, quickLoginListener);
        if (baseLoginStrategy == null) {
            sendQuickLoginFailure(LoginType.TYPE_QUICK_LOGIN, -1);
        } else {
            this.registerListenerForCode(loginFlow, 0);
            baseLoginStrategy.startLogin();
        }
    }

    /**
     * 直接返回快速登录的数据
     */
    private void finishWithQuickLoginData() {
        sendQuickLoginData();
        finish();
    }
}
