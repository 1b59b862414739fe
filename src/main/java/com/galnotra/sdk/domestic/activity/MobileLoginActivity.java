/*
 * Shows a dialog-sized screen where a user enters a phone number and a verification code, then
 * logs in, associates the number, or rebinds, depending on the activity type in the intent.
 * onCreate checks the config switch, builds the views and reads the extras. onResume and onPause
 * add and remove the result observer that matches that type, plus one shared observer. A click
 * validates input, shows a loading dialog and passes the data to a login strategy or the core's
 * handler. The helper observer and listener classes reach back into the activity through the
 * static accessors, which is how loginHandled can be set before onDestroy reads it.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.galnotra.sdk.AssociateHandler;
import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.DeprecatedCodeObserver;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.JsonResultObserver;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.MobileLoginAssociateCallback;
import com.galnotra.sdk.MobileLoginBindCallback;
import com.galnotra.sdk.MobileLoginCallback;
import com.galnotra.sdk.MobileLoginVerifyCallback;
import com.galnotra.sdk.MobileLoginVerifyListener;
import com.galnotra.sdk.PhoneNumberWatcher;
import com.galnotra.sdk.R;
import com.galnotra.sdk.RangeCodeObserver;
import com.galnotra.sdk.ResultMapObserver;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.TextDrawable;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.widget.DrawableEditText;
import com.galnotra.sdk.domestic.widget.ProtocolWidget;
import com.galnotra.sdk.domestic.widget.VerifyWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements several listener interfaces, but onTouch and onPreLoginSuccess do nothing. Only
 * button clicks, clicks on the phone field's drawable and pre-login failure change anything.
 */
public class MobileLoginActivity extends CommonTitleActivity implements View.OnClickListener,
        View.OnTouchListener, BaseLoginStrategy.LoginListener,
        DrawableEditText.DrawableClickListener {

    /**
     * Intent extra keys read in onCreate. EXTRA_ACTIVITY_TYPE carries one of the TYPE_ constants
     * below and falls back to TYPE_LOGIN when it is absent.
     */
    public static final String EXTRA_ACTIVITY_TYPE = "activity_type";
    public static final String EXTRA_FROM = "from";

    public static final String TYPE_LOGIN_SUCCESS_ACTIVITY = "TypeLoginSuccessActivity";
    public static final String LOGIN_SUCCESS_ACTIVITY = "LoginSuccessActivity";

    /**
     * Activity types. Any other value matches no switch case in this class. For example, a type of
     * 7 leaves the button with its layout text, registers only the shared observer, and does
     * nothing after validation passes.
     */
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_BIND = 2;
    public static final int TYPE_REBIND = 3;

    private static final String LOG_TAG = "MobileLoginActivity";

    private ImageView logoImage;
    private Button loginButton;
    private DrawableEditText phoneNumInput;
    private VerifyWidget verifyWidget;
    private ProtocolWidget protocolWidget;
    private LoadingDialog loadingDialog;

    private BaseLoginStrategy loginStrategy;

    /**
     * Stays TYPE_LOGIN when the activity is started without an intent.
     */
    private int activityType = TYPE_LOGIN;
    private String from;

    /**
     * Set back to false in every onCreate and changed from outside through setLoginHandled. For
     * TYPE_REBIND, onDestroy sends a failure broadcast while it is still false.
     */
    private boolean loginHandled = false;

    /**
     * The login button gets this throttle, built around the activity, as its click listener
     * instead of the activity itself.
     */
    private final ClickThrottle buttonClickHandler = new ClickThrottle(this);

    /**
     * One result observer per activity type. onResume registers only the matching one:
     * loginCallback for TYPE_LOGIN, bindCallback for TYPE_BIND and verifyLoginCallback for
     * TYPE_REBIND.
     */
    private final JsonResultObserver loginCallback = new MobileLoginCallback(this, this);
    private final DeprecatedCodeObserver verifyLoginCallback = new MobileLoginBindCallback(this);
    private final ResultMapObserver bindCallback = new MobileLoginAssociateCallback(this);

    /**
     * Registered for every activity type, unlike the three observers above. acquireCodeListener is
     * attached to the verify widget's acquire button in onCreate.
     */
    private final RangeCodeObserver loginStateCallback = new MobileLoginVerifyCallback(this);
    private final VerifyWidget.AcquireButtonListener acquireCodeListener = new MobileLoginVerifyListener(this);

    // Accessors used by the listener classes
    public static LoadingDialog getLoadingDialog(MobileLoginActivity activity) {
        return activity.loadingDialog;
    }

    /**
     * Returns the value it stores, so a caller can set and test the flag in one expression.
     */
    public static boolean setLoginHandled(MobileLoginActivity activity, boolean handled) {
        activity.loginHandled = handled;
        return handled;
    }

    public static String getFrom(MobileLoginActivity activity) {
        return activity.from;
    }

    public static int getActivityType(MobileLoginActivity activity) {
        return activity.activityType;
    }

    public static DrawableEditText getPhoneNumInput(MobileLoginActivity activity) {
        return activity.phoneNumInput;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdkCore core = SdkCore.getInstance();

        // When the mobile-login switch is off or missing from the readable config (the default is
        // false), the activity finishes without inflating a layout, and every view field stays
        // null.
        if (!core.getReadableConfig().getBoolean("lilith_sdk_switcher_login_mobile", false)) {
            finish();
        } else {
            setContentView(R.layout.lilith_sdk_domestic_activity_mobile_login);

            phoneNumInput = (DrawableEditText) findViewById(R.id.phone_num);
            verifyWidget = (VerifyWidget) findViewById(R.id.mobile_verify);
            protocolWidget = (ProtocolWidget) findViewById(R.id.widget_protocol);
            this.loginButton = (Button) findViewById(R.id.btn_main);

            logoImage = (ImageView) findViewById(R.id.common_logo);
            // The two core flags are checked on their own. The first swaps the logo resource. The
            // second hides the image while keeping its layout space. Both can apply at once.
            if (!core.isShowLilith() && logoImage != null) {
                logoImage.setImageResource(R.drawable.lilith_sdk_domestic_banana_logo_title);
            }
            if (!core.isShowLogo() && logoImage != null) {
                logoImage.setVisibility(View.INVISIBLE);
            }

            // A hidden protocol widget is treated as accepted by the validation in onClick.
            if (!SdkCore.getInstance().isShowProtocol()) {
                protocolWidget.setVisibility(View.INVISIBLE);
            }

            final Window window = getWindow();
            if (window != null) {
                // Wrap-content size and centre gravity make the window only as big as its content
                // and place it in the middle of the screen.
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }

            // Puts a text drawable on the left of the phone field, built from a string resource
            // and sized to the input font. Only the right drawable is enabled for clicks;
            // onDrawableClick treats it as the clear control.
            InputValidator.setLeftDrawable(phoneNumInput, new TextDrawable(getString(R.string.lilith_sdk_domestic_mobile_login_state_code),
                            getResources().getDimensionPixelSize(R.dimen.lilith_sdk_domestic_font_input),
                            getResources().getColor(R.color.lilith_sdk_font_content_black)));
            phoneNumInput.setDirectionEnable(DrawableEditText.DRAWABLE_RIGHT);
            phoneNumInput.addTextChangedListener(new PhoneNumberWatcher(this));

            Intent intent = getIntent();
            if (null != intent) {
                from = intent.getStringExtra(EXTRA_FROM);

                // Read after EXTRA_FROM, and used by every later switch: button text, observer
                // registration, click handling and onDestroy.
                activityType = intent.getIntExtra(EXTRA_ACTIVITY_TYPE, TYPE_LOGIN);
            }

            switch (activityType) {
                case TYPE_LOGIN:
                    loginButton.setText(R.string.lilith_sdk_domestic_mobile_login_btn_login);
                    break;
                case TYPE_BIND:
                case TYPE_REBIND:
                    loginButton.setText(R.string.lilith_sdk_domestic_mobile_login_btn_bind);
                    break;
            }
            this.loginButton.setOnClickListener(buttonClickHandler);
            verifyWidget.setOnAcquireButtonClickListener(acquireCodeListener);

            // Starts each new instance with no handled result, so a rebind screen that closes
            // before any result reports failure.
            loginHandled = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers with code 0 on resume and removes on pause, so observers are attached only
        // while the activity is in the foreground. The switch here and the one in onPause must
        // stay in step, or an observer is left registered.
        registerListenerForCode(loginStateCallback, 0);

        switch (activityType) {
            case TYPE_LOGIN:
                registerListenerForCode(loginCallback, 0);
                break;
            case TYPE_BIND:
                registerListenerForCode(bindCallback, 0);
                break;
            case TYPE_REBIND:
                registerListenerForCode(verifyLoginCallback, 0);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListener(loginStateCallback);

        switch (activityType) {
            case TYPE_LOGIN:
                unregisterListener(loginCallback);
                break;
            case TYPE_BIND:
                unregisterListener(bindCallback);
                break;
            case TYPE_REBIND:
                unregisterListener(verifyLoginCallback);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        switch (activityType) {
            case TYPE_REBIND:
                // Only the rebind flow reports an unfinished outcome. If nothing set loginHandled,
                // it sends a broadcast with the type extra and success=false to the action named
                // by the SDK package name. This also happens when the user simply closes the
                // screen.
                if (!loginHandled) {
                    Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this));
                    intent.putExtra("type", 4);
                    intent.putExtra("success", false);
                    sendBroadcast(intent);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            Editable userId = phoneNumInput.getText();
            Editable vc = verifyWidget.getVerifyCode();

            // The checks run in order and stop at the first failure: phone, then code, then
            // agreement. When the protocol widget is not VISIBLE, true is passed. For example, if
            // isShowProtocol() is false, the widget is INVISIBLE and only the phone and code are
            // checked.
            if (InputValidator.validatePhone(this, userId) &&
                    InputValidator.validateVerifyCode(this, vc) &&
                    InputValidator.validateProtocol(this,
                            protocolWidget.getVisibility() == View.VISIBLE ?
                                    protocolWidget.getChecked() : true)) {

                // Under the keys player_id and pass, the login and rebind branches store the phone
                // number and the code. The TYPE_BIND branch does not use this map.
                Map<String, String> loginInfo = new HashMap<>();
                switch (activityType) {
                    case TYPE_LOGIN:
                        // A new strategy is created on each click. If the registry returns null,
                        // no dialog is shown and nothing starts.
                        this.loginStrategy = StrategyRegistry
                                .createLoginStrategy(this, LoginType.TYPE_MOBILE_LOGIN, this);
                        loginInfo.put("player_id", userId.toString());
                        loginInfo.put("pass", vc.toString());
                        if (null != this.loginStrategy) {
                            // A dialog left from an earlier click is dismissed before the field is
                            // overwritten, so this activity shows at most one loading dialog.
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            loadingDialog = new LoadingDialog(this).
                                    setMessageResId(R.string.lilith_sdk_domestic_loading);
                            loadingDialog.show();

                            this.loginStrategy.
                                    setLoginInfo(loginInfo).startLogin();
                        }
                        break;
                    case TYPE_BIND:
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        loadingDialog = new LoadingDialog(this).
                                setMessageResId(R.string.lilith_sdk_domestic_loading);
                        loadingDialog.show();

                        // This branch creates no strategy. The phone number and code go straight
                        // to the core's handler, cast to AssociateHandler.
                        AssociateHandler associateHandler = (AssociateHandler) SdkCore.
                                getInstance().getHandler(5);
                        associateHandler.associateAccount(userId.toString(), vc.toString());
                        break;
                    case TYPE_REBIND:
                        this.loginStrategy = StrategyRegistry
                                .createLoginStrategy(this, LoginType.TYPE_MOBILE_LOGIN, this);
                        loginInfo.put("player_id", userId.toString());
                        loginInfo.put("pass", vc.toString());
                        if (null != this.loginStrategy) {
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            loadingDialog = new LoadingDialog(this).
                                    setMessageResId(R.string.lilith_sdk_domestic_loading);
                            loadingDialog.show();

                            // Same inputs as TYPE_LOGIN, but calls startBind instead of
                            // startLogin.
                            this.loginStrategy.
                                    setLoginInfo(loginInfo).startBind();
                        }
                        break;
                }
            }
        }
    }

    @Override // View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so touches are never consumed here.
        return false;
    }

    @Override // DrawableEditText.DrawableClickListener
    public boolean onDrawableClick(View v, int direction, Drawable drawable) {
        // Returns true only for the right-side drawable, after clearing the field and moving the
        // cursor to 0. Any other direction returns false and leaves the event unhandled.
        boolean result = false;
        if (direction == DrawableEditText.DRAWABLE_RIGHT) {
            phoneNumInput.setText("");
            phoneNumInput.setSelection(0);

            result = true;
        }
        return result;
    }

    /**
     * Left empty, so the loading dialog shown in onClick stays up after this step.
     */
    @Override // BaseLoginStrategy.LoginListener
    public void onPreLoginSuccess(int loginType, Map<String, String> loginInfo, BaseLoginStrategy strategy) {
    }

    @Override // BaseLoginStrategy.LoginListener
    public void onPreLoginFailure(int loginType, Map<String, String> loginInfo, BaseLoginStrategy strategy) {
        // The only place in this class where a failure closes the loading dialog.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
