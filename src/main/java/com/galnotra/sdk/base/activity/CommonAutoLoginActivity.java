package com.galnotra.sdk.base.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.AccountDatabaseHelper;
import com.galnotra.sdk.ActivateCodeDialog;
import com.galnotra.sdk.AutoLoginCallback;
import com.galnotra.sdk.AutoLoginCancelListener;
import com.galnotra.sdk.AutoLoginRequestCallback;
import com.galnotra.sdk.CommonDialog;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.LoginDismissListener;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.Observer;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.UpgradeRedirectListener;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.VersionCheckManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 自动登录界面的基类：版本检测 → 升级提示 → 激活码检查 → 以上次登录的账号自动登录，
 * 结果交给 {@link #onLoginSuccess(Map)} / {@link #onLoginFail(int, Map)}。
 */
public abstract class CommonAutoLoginActivity extends BaseActivity implements BaseLoginStrategy.LoginListener {
    private static final String TAG = "CommonAutoLoginActivity";

    /** 登录请求(事件1)的监听 */
    public Observer loginFlow;

    // VersionCheckManager 与 LoginHandler 只弱持有，这里保持强引用
    private AutoLoginCallback versionCallback;
    private BaseLoginStrategy autoLoginStrategy;

    public static void startAutoLogin(CommonAutoLoginActivity activity) {
        activity.performAutoLogin();
    }

    /**
     * 版本检测失败：记录后照常自动登录
     */
    public static void reportLoginFailure(CommonAutoLoginActivity activity, int code, String message) {
        LogUtils.re(TAG, "version check failed, errcode = " + code + ", msg = " + message);
        activity.performAutoLogin();
    }

    public static void removeListener(CommonAutoLoginActivity activity, Observer listener) {
        activity.unregisterListener(listener);
    }

    public static void removeListenerCompat(CommonAutoLoginActivity activity, Observer listener) {
        activity.unregisterListener(listener);
    }

    public static void dispatchLoginSuccess(CommonAutoLoginActivity activity, Map<String, String> params) {
        activity.onLoginSuccess(params);
    }

    public static void dispatchLoginFail(CommonAutoLoginActivity activity, int errCode, Map<String, String> params) {
        activity.onLoginFail(errCode, params);
    }

    /**
     * 版本检测结果：强制升级只能去下载；可选升级可继续登录；无升级直接进入激活码检查
     */
    public static void triggerVersionUpgrade(CommonAutoLoginActivity activity, VersionCheckManager.VersionInfo info) {
        if (activity.isFinishing()) {
            return;
        }
        if (info != null && (info.isUpgrade() || info.isNotify()) && !TextUtils.isEmpty(info.getUrl())) {
            boolean isForeign = SdkCore.getInstance().isForeign();
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setCancelable(false);
            dialog.setTitleRightVisibility(View.GONE);
            dialog.setTitleText(InputValidator.getStringResourceByName(activity, isForeign,
                    "lilith_sdk_abroad_title_announcement", "lilith_sdk_domestic_title_announcement"));
            dialog.setContentText(info.getMsg());
            dialog.setLeftButtonVisibility(View.VISIBLE);
            dialog.setLeftButton(InputValidator.getStringResourceByName(activity, isForeign,
                    "lilith_sdk_abroad_upgrade", "lilith_sdk_domestic_upgrade"),
                    new UpgradeRedirectListener(activity, info.getUrl()));
            if (info.isUpgrade()) {
                dialog.setRightButtonVisibility(View.GONE);
            } else {
                dialog.setRightButtonVisibility(View.VISIBLE);
                dialog.setRightButton(InputValidator.getStringResourceByName(activity, isForeign,
                        "lilith_sdk_abroad_upgrade_later", "lilith_sdk_domestic_upgrade_later"),
                        new LoginDismissListener(activity, info));
            }
            dialog.show();
        } else {
            new LoginDismissListener(activity, info).onButtonClick(null, CommonDialog.CLICK_RIGHT);
        }
    }

    /**
     * 激活码检查：记录获取激活码的地址；需要激活码而本次会话没有时先弹出激活码输入框
     */
    public static void triggerActivationCheck(CommonAutoLoginActivity activity, VersionCheckManager.VersionInfo info) {
        if (activity.isFinishing()) {
            return;
        }
        UserSessionManager sessionManager = (UserSessionManager) SdkCore.getInstance().getManager(0);
        if (info != null && !TextUtils.isEmpty(info.getCodeUrl())) {
            sessionManager.putExtra("activate_url", info.getCodeUrl());
        }
        if (info != null && info.isCodeNecessary() && !sessionManager.hasExtra("activate_code")) {
            new ActivateCodeDialog(activity, new AutoLoginCancelListener(activity)).show();
        } else {
            activity.performAutoLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparentContent(true);
        super.onCreate(savedInstanceState);
        loginFlow = new AutoLoginRequestCallback(this, this);
        versionCallback = new AutoLoginCallback(this);
        ((VersionCheckManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_VERSION_CHECK)).addCallback(versionCallback);
    }

    /**
     * 以上次登录的账号(uid + token)重新登录；没有可用账号时按登录失败处理
     */
    private void performAutoLogin() {
        if (isFinishing()) {
            return;
        }
        User user = getLastLoginUser();
        if (user == null) {
            LogUtils.d(TAG, "no account to auto login");
            onLoginFail(-1, null);
            return;
        }
        prepareLogin(user);
        autoLoginStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_AUTO_LOGIN, this);
        if (autoLoginStrategy == null) {
            onLoginFail(-1, null);
            return;
        }
        Map<String, String> loginInfo = new HashMap<>();
        loginInfo.put("player_id", String.valueOf(user.getAppUid()));
        loginInfo.put("pass", user.getAppToken());
        registerListenerForCode(loginFlow, 0);
        autoLoginStrategy.setLoginInfo(loginInfo).startLogin();
    }

    private User getLastLoginUser() {
        SharedPreferences preferences = SdkCore.getInstance().getSharedPreferences(SdkConstants.PrefKeys.LAST_LOGIN_ACCOUNT_KEY, Context.MODE_PRIVATE);
        long uid = preferences == null ? 0 : preferences.getLong("last_login_ID", 0);
        if (uid <= 0) {
            return null;
        }
        AccountDatabaseHelper dbHelper = (AccountDatabaseHelper) SdkCore.getInstance().getDbHelper(0);
        User user = dbHelper == null ? null : dbHelper.getUser(uid);
        if (user == null || TextUtils.isEmpty(user.getAppToken())) {
            return null;
        }
        return user;
    }

    @Override
    public void onPreLoginSuccess(int status, Map<String, String> extra, BaseLoginStrategy s) {
    }

    @Override
    public void onPreLoginFailure(int errCode, Map<String, String> extra, BaseLoginStrategy s) {
        unregisterListener(loginFlow);
        onLoginFail(errCode, extra);
    }

    /**
     * 即将以该账号自动登录
     */
    protected void prepareLogin(User user) {
        LogUtils.d(TAG, "auto login, uid = " + user.getAppUid());
    }

    protected void onLoginSuccess(Map<String, String> params) {
        LogUtils.d(TAG, "auto login success");
    }

    protected void onLoginFail(int errCode, Map<String, String> params) {
        LogUtils.d(TAG, "auto login failed, errcode = " + errCode);
    }
}
