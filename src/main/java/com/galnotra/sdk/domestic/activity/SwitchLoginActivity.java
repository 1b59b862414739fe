package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.JsonResultObserver;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.R;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.SwitchLoginStateListener;
import com.galnotra.sdk.SwitchLoginStrategyCallback;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.domestic.widget.CommonLoginButton1;

import java.util.Map;

/**
 * 切换账号：列出可用的登录方式，登录结果见 SwitchLoginStateListener
 */
@NotifyLifeCycle
public class SwitchLoginActivity extends CommonTitleActivity implements View.OnClickListener,
        BaseLoginStrategy.LoginListener {

    private LoadingDialog loadingDialog;
    private View mobileLoginButton;
    private View lilithLoginButton;
    private final ClickThrottle clickListener = new ClickThrottle(this);
    private final BaseLoginStrategy.LoginButtonListener strategyListener = new SwitchLoginStrategyCallback(this);
    private final JsonResultObserver loginCallback = new SwitchLoginStateListener(this, this);

    public static LoadingDialog getLoadingDialog(SwitchLoginActivity activity) {
        return activity.loadingDialog;
    }

    public static void setLoadingDialog(SwitchLoginActivity activity, LoadingDialog loadingDialog) {
        activity.loadingDialog = loadingDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_domestic_activity_loading);
        findViewById(R.id.widget_protocol).setVisibility(View.GONE);
        setRightButtonVisibility(View.GONE);
        LinearLayout buttonGroup = (LinearLayout) findViewById(R.id.login_btn_group);
        for (LoginType type : new LoginType[]{LoginType.TYPE_QUICK_LOGIN, LoginType.TYPE_WECHAT_LOGIN, LoginType.TYPE_QQ_LOGIN}) {
            if (StrategyRegistry.isLoginTypeEnabled(type)) {
                BaseLoginStrategy strategy = StrategyRegistry.createLoginStrategy(this, type, this);
                View button = strategy == null ? null : strategy.setExternalClickListener(strategyListener).createLoginButton();
                if (button != null) {
                    buttonGroup.addView(button);
                }
            }
        }
        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_MOBILE_LOGIN)) {
            mobileLoginButton = addLoginButton(buttonGroup, R.drawable.lilith_sdk_domestic_mobile_login_icon1,
                R.string.lilith_sdk_domestic_mobile_login);
        }
        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_LILITH_LOGIN)) {
            lilithLoginButton = addLoginButton(buttonGroup, R.drawable.lilith_sdk_domestic_lilith_login_icon1,
                R.string.lilith_sdk_domestic_lilith_login);
        }
    }

    private View addLoginButton(ViewGroup group, int iconId, int textId) {
        View button = new CommonLoginButton1(this)
            .setImage(getResources().getDrawable(iconId))
            .setText(getResources().getString(textId));
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(clickListener);
        group.addView(button);
        return button;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerListenerForCode(loginCallback, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListener(loginCallback);
    }

    @Override
    public void onClick(View v) {
        if (v == mobileLoginButton) {
            Intent intent = new Intent(this, MobileLoginActivity.class);
            intent.putExtra("activity_type", MobileLoginActivity.TYPE_LOGIN);
            startActivity(intent);
        } else if (v == lilithLoginButton) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("activity_type", RegisterActivity.TYPE_REGISTER);
            startActivity(intent);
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
    }
}
