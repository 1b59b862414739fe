package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.JsonResultObserver;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.TypeLoginStateListener;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * 以指定方式(extra "login_type")登录，结果见 TypeLoginStateListener
 */
@NotifyLifeCycle
public class TypeLoginActivity extends BaseActivity implements BaseLoginStrategy.LoginListener {
    public static final String EXTRA_LOGIN_TYPE = "login_type";

    private LoginType loginType;
    private BaseLoginStrategy strategy;
    private LoadingDialog loadingDialog;
    private final JsonResultObserver stateListener = new TypeLoginStateListener(this);

    public static LoadingDialog getLoadingDialog(TypeLoginActivity activity) {
        return activity.loadingDialog;
    }

    public static void handleLoginSuccess(TypeLoginActivity activity, Map<String, String> params) {
        LoginSuccessActivity.start2(activity);
        activity.finish();
    }

    public static void handleLoginFailure(TypeLoginActivity activity, int code, Map<String, String> params) {
        InputValidator.showErrorToast(activity, code, null);
        activity.sendFailure(code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparentContent(true);
        super.onCreate(savedInstanceState);
        loginType = (LoginType) getIntent().getSerializableExtra(EXTRA_LOGIN_TYPE);
        SdkCore.getInstance().addListener(stateListener, 0);
        strategy = loginType == null ? null : StrategyRegistry.createLoginStrategy(this, loginType, this);
        if (strategy == null) {
            sendFailure(-1);
            return;
        }
        loadingDialog = new LoadingDialog(this).setMessageResId(R.string.lilith_sdk_domestic_loading);
        loadingDialog.show();
        strategy.startLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkCore.getInstance().removeListener(stateListener);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPreLoginSuccess(int status, Map<String, String> extra, BaseLoginStrategy s) {
    }

    @Override
    public void onPreLoginFailure(int errCode, Map<String, String> extra, BaseLoginStrategy s) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        sendFailure(errCode);
    }

    /**
     * 广播登录失败(type 3)并关闭
     */
    private void sendFailure(int code) {
        Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this));
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType == null ? LoginType.TYPE_NONE : loginType);
        intent.putExtra("", code);
        sendBroadcast(intent);
        finish();
    }
}
