/*
 * Builds the login-choice screen with one button per login type that StrategyRegistry reports as
 * enabled, in a fixed order: quick, mobile, lilithLoginButton's type, WeChat, then QQ. The quick,
 * WeChat and QQ buttons come from login strategies created by StrategyRegistry and kept in
 * strategyMap by type. The other two are plain views whose clicks start MobileLoginActivity or
 * RegisterActivity. While the activity is resumed, LoadingLoginCallback is registered with code 0.
 * A pre-login failure dismisses whatever loading dialog was stored through setLoadingDialog. Back
 * presses are swallowed.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.JsonResultObserver;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoadingLoginCallback;
import com.galnotra.sdk.LoadingLoginStrategyListener;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.domestic.widget.CommonLoginButton1;
import com.galnotra.sdk.domestic.widget.ProtocolWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * 欢迎界面
 * 
 */
@NotifyLifeCycle
public class LoadingActivity extends CommonTitleActivity implements View.OnClickListener,
    BaseLoginStrategy.LoginListener {

    private static final String LOG_TAG = "LoadingActivity";

    //lilith账号注册
    private View lilithLoginButton;
    //手机号码登录或注册
    private View mobileLoginButton;
    //按钮组
    private LinearLayout buttonGroup;
    //类型和登录策略的对应Map
    private final Map<LoginType,BaseLoginStrategy> strategyMap = new HashMap<LoginType,BaseLoginStrategy>();
    private LoadingDialog loadingDialog;

    //登录协议
    private ProtocolWidget protocolWidget;
    private ImageView logoView;

    private final ClickThrottle clickListener = new ClickThrottle(this);
    /**
     * Passed to every strategy-built button as its external click listener. The two plain buttons
     * use clickListener instead.
     */
    private final BaseLoginStrategy.LoginButtonListener strategyListener = new LoadingLoginStrategyListener(this);
    /**
     * Registered in onResume and removed in onPause, so it is active only while this screen is in
     * the foreground.
     */
    private final JsonResultObserver strategyCallback = new LoadingLoginCallback(this,this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All of the layout and button setup happens in captureScale.
        captureScale();
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerListenerForCode(strategyCallback, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListener(strategyCallback);
    }



    /**
     * Clears the button group and strategyMap before adding buttons, so a repeated call replaces
     * the buttons instead of duplicating them.
     */
    private void captureScale() {
        setContentView(R.layout.lilith_sdk_domestic_activity_loading);
        buttonGroup = (LinearLayout) findViewById(R.id.login_btn_group);
        protocolWidget = (ProtocolWidget) findViewById(R.id.widget_protocol);
        logoView = (ImageView) findViewById(R.id.common_logo);

        //logo和protocol的显示
        if (!SdkCore.getInstance().isShowLilith() && logoView != null) {
            logoView.setImageResource(R.drawable.lilith_sdk_domestic_banana_logo_title);
        }

        // INVISIBLE, not GONE, so a hidden logo or protocol widget still takes its space in the
        // layout.
        if(!SdkCore.getInstance().isShowLogo() && logoView != null){
            logoView.setVisibility(View.INVISIBLE);
        }

        if(!SdkCore.getInstance().isShowProtocol()){
            protocolWidget.setVisibility(View.INVISIBLE);
        }

        // Shrinks the window to its content and centres it on the screen.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        // Only when both the protocol and the logo are hidden is the button group re-laid with
        // CENTER_IN_PARENT. These RelativeLayout parameters take effect only if the group's parent
        // is a RelativeLayout.
        if(!SdkCore.getInstance().isShowProtocol() &&!SdkCore.getInstance().isShowLogo()){
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            buttonGroup.setLayoutParams(lp);
        }

        // Hides both title-bar buttons.
        setRightButtonVisibility(View.GONE);
        setLeftButtonVisibility(View.GONE);
        buttonGroup.removeAllViews();
        strategyMap.clear();
        // The order of these checks is the order in which the buttons appear in the group.
        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_QUICK_LOGIN)) {
            addLoginButton(StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_QUICK_LOGIN,
                this), buttonGroup, null, strategyListener);
        }
        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_MOBILE_LOGIN)) {
            // This button has no strategy and is not put in strategyMap. Its click is handled by
            // onClick.
            mobileLoginButton = new CommonLoginButton1(this)
                .setImage(getResources().getDrawable(R.drawable.lilith_sdk_domestic_mobile_login_icon1))
                .setText(getResources().getString(R.string.lilith_sdk_domestic_mobile_login));
            mobileLoginButton.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mobileLoginButton.setOnClickListener(clickListener);
            buttonGroup.addView(mobileLoginButton);
        }
        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_LILITH_LOGIN)) {
            lilithLoginButton = new CommonLoginButton1(this)
                .setImage(getResources().getDrawable(R.drawable.lilith_sdk_domestic_lilith_login_icon1))
                .setText(getResources().getString(R.string.lilith_sdk_domestic_lilith_login));
            lilithLoginButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            lilithLoginButton.setOnClickListener(clickListener);
            buttonGroup.addView(lilithLoginButton);
        }
        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_WECHAT_LOGIN)) {
            addLoginButton(StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_WECHAT_LOGIN,
                this), buttonGroup, null, strategyListener);
        }
        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_QQ_LOGIN)) {
            addLoginButton(StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_QQ_LOGIN, this),
                buttonGroup, null, strategyListener);
        }
    }

    /**
     * Skips a null strategy or group. The map is keyed by type, so a second strategy of the same
     * type replaces the first. The strategy stays in the map even when createLoginButton returns
     * null and no view is added.
     */
    private void addLoginButton(BaseLoginStrategy s,ViewGroup group, Map<String, String> loginInfo,
                                BaseLoginStrategy.LoginButtonListener listener) {
        if (s != null && group != null) {
            strategyMap.put(s.getType(), s);
            View loginButton = s.setLoginInfo(loginInfo)
                .setExternalClickListener(listener)
                .createLoginButton();
            if (loginButton != null) {
                group.addView(loginButton);
            }
        }
    }

    /**
     * An empty override, so back does nothing on this screen.
     */
    @Override
    protected void handleBackPressed() {
        // 不允许返回
    }


    @Override
    public void onClick(View v) {
        // Compared by identity. A disabled type leaves its field null, so a click can never match
        // that branch.
        if (v == lilithLoginButton) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("activity_type", RegisterActivity.TYPE_REGISTER);
            startActivity(intent);
        } else if (v == mobileLoginButton) {
            Intent intent = new Intent(LoadingActivity.this, MobileLoginActivity.class);
            intent.putExtra("activity_type", MobileLoginActivity.TYPE_LOGIN);
            startActivity(intent);
        }
    }

    @Override
    public void onPreLoginSuccess(int code, Map<String, String> info,
                                  BaseLoginStrategy strategy) {
        if (info != null && info.containsKey("type")) {
            Integer.parseInt(info.get("type"));
        }
    }

    @Override
    public void onPreLoginFailure(int code, Map<String, String> info,
                                  BaseLoginStrategy strategy) {
        // Only dismisses a dialog that is currently showing. The field itself is left as it is.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
	
	public static ProtocolWidget getProtocolWidget(LoadingActivity activity) {
		return activity.protocolWidget;
	}

	/**
	 * Stores the dialog on the activity and returns that same dialog, so the caller can chain
	 * calls on it.
	 */
	public static LoadingDialog setLoadingDialog(LoadingActivity activity, LoadingDialog loadingDialog) {
		activity.loadingDialog = loadingDialog;
		return loadingDialog;
	}
	
	public static LoadingDialog getLoadingDialog(LoadingActivity activity) {
		return activity.loadingDialog;
	}
}
