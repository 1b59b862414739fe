/*
 * Drives a dialog screen where the user enters a phone number and a verification code, either to
 * switch to the account tied to that number or to bind the number. The action type and phone
 * number come from the launching intent and are reloaded on every new intent, while the origin and
 * identify flag are read only once in onCreate. Asking for a code goes through a shared rate
 * limiter, whose remaining time drives a one-second countdown on the request button. Submitting
 * starts a mobile login when switching, or a login strategy's bind when binding. Result observers
 * are registered in onResume and removed in onPause according to the action type, so the type must
 * be set before the screen resumes.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.galnotra.sdk.AuthCodeJsonObserver;
import com.galnotra.sdk.AuthCodeTextWatcher;
import com.galnotra.sdk.BindCodeObserver;
import com.galnotra.sdk.CancelSwitchListener;
import com.galnotra.sdk.ConfirmSwitchListener;
import com.galnotra.sdk.CountdownRunnable;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.JsonCodeObserver;
import com.galnotra.sdk.JsonResultObserver;
import com.galnotra.sdk.LoginFlowHelper;
import com.galnotra.sdk.PhoneRangeObserver;
import com.galnotra.sdk.PhoneTextWatcher;
import com.galnotra.sdk.PlayerAssociationModel;
import com.galnotra.sdk.R;
import com.galnotra.sdk.RangeCodeObserver;
import com.galnotra.sdk.RateLimiter;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.StrategyLoginCallback;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.TimeoutDismissRunnable;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;
import com.galnotra.sdk.domestic.widget.ProtocolWidget;

import java.util.HashMap;
import java.util.Map;

public class UILessDomesticPhoneActionActivity extends BaseDialogActivity
        implements View.OnClickListener, BaseLoginStrategy.LoginListener {
    /**
     * Values of EXTRA_ACTION_TYPE; loadIntent, the lifecycle methods and onClick all switch on
     * these two and do nothing for any other value.
     */
    public static final int TYPE_SWITCH = 0;
    public static final int TYPE_BIND = 1;

    /**
     * Intent extra keys; UILessDomesticSwitchActivity sets EXTRA_ACTION_TYPE, and
     * UILessDomesticPrePayActivity sets EXTRA_FROM and EXTRA_SHOULD_IDENTIFY on the intent it
     * sends to UILessDomesticBindActivity.
     */
    public static final String EXTRA_ACTION_TYPE = "phone_action_type";
    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_SHOULD_IDENTIFY = "should_identify";

    /**
     * Values for EXTRA_FROM; onCreate falls back to FROM_SWITCH when the extra is absent.
     */
    public static final int FROM_SWITCH = 0;
    public static final int FROM_BIND = 1;

    private static final String TAG = "UILessDomesticPhoneActionActivity";
    /**
     * Any result that comes back with this request code makes this screen report RESULT_OK and
     * finish, whatever result code the other screen set.
     */
    private static final int REQUEST_CODE_AUTH = 10001;

    private ContentStateDrawableEditText phoneText;
    private ContentStateDrawableEditText authCodeText;
    private Button acquireAuthCodeButton;
    private Button submitButton;
    private ProtocolWidget protocolWidget;

    private BaseLoginStrategy loginStrategy;
    private int actionType;
    private int from;
    private boolean shouldIdentify;
    /**
     * True from onPause until the next onResume; while it is set, updateAuthCodeCountdown returns
     * at once, which ends the chain of one-second reposts. onResume restarts the chain.
     */
    private boolean paused = false;

    /**
     * Bound to the main looper, so the countdown and timeout runnables posted here touch views on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The watchers and observers are created once per activity, so the exact instances added or
     * registered are the ones later removed or unregistered.
     */
    private final TextWatcher phoneWatcher = new PhoneTextWatcher(this);
    private final TextWatcher authCodeWatcher = new AuthCodeTextWatcher(this);

    private final RangeCodeObserver loginListener = new PhoneRangeObserver(this);

    private final JsonResultObserver authCodeCallback = new AuthCodeJsonObserver(this);

    private final JsonCodeObserver bindCallback = new BindCodeObserver(this);

    /**
     * Lets code outside this class that holds the activity run the private countdown update, which
     * schedules CountdownRunnable itself.
     */
    public static void refreshCountdown(UILessDomesticPhoneActionActivity activity) {
        activity.updateAuthCodeCountdown();
    }

    public static void showSwitchDialog(UILessDomesticPhoneActionActivity activity) {
        activity.showSwitchConfirmDialog();
    }

    /**
     * Builds the same player_id/pass map as the submit path from the current field text and starts
     * a mobile login, without the protocol, phone and code checks that onClick performs.
     */
    public static void switchToBoundAccount(UILessDomesticPhoneActionActivity activity) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", activity.phoneText.getText().toString());
        params.put("pass", activity.authCodeText.getText().toString());
        activity.startLogin(LoginType.TYPE_MOBILE_LOGIN, params);
    }

    /**
     * Returns the value read from EXTRA_SHOULD_IDENTIFY in onCreate, which is false when the extra
     * was missing.
     */
    public static boolean getShouldIdentify(UILessDomesticPhoneActionActivity activity) {
        return activity.shouldIdentify;
    }

    /**
     * 弹出切换账号确认对话框
     */
    private void showSwitchConfirmDialog() {
        // The negative button goes to CancelSwitchListener and the positive one to
        // ConfirmSwitchListener, each given this activity.
        AlertDialog dialog = InputValidator.createAlertDialogBuilder(this).setCancelable(false)
                .setMessage(R.string.lilith_sdk_sp_uiless_domestic_phone_action_switch_msg)
                .setNegativeButton(R.string.lilith_sdk_domestic_quit_cancel, new CancelSwitchListener(this))
                .setPositiveButton(R.string.lilith_sdk_domestic_quit_confirm, new ConfirmSwitchListener(this)).create();
        // A touch outside dismisses the dialog without calling either button listener.
        dialog.setCanceledOnTouchOutside(true);
        InputValidator.setDialogShowListener(dialog, null);
        // Showing a dialog on an activity that is finishing, or whose window is gone, can throw;
        // the dialog is skipped in the first case and the exception is logged as a warning in the
        // second, not rethrown.
        try {
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These defaults cover a null intent or missing extras; unlike the action type, these two
        // values are read only here and keep their first values across onNewIntent.
        from = FROM_SWITCH;
        shouldIdentify = false;
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra(EXTRA_FROM)) {
                from = intent.getIntExtra(EXTRA_FROM, FROM_SWITCH);
            }
            if (intent.hasExtra(EXTRA_SHOULD_IDENTIFY)) {
                shouldIdentify = intent.getBooleanExtra(EXTRA_SHOULD_IDENTIFY, false);
            }
        }

        // Views can only be looked up after setContentView, and loadIntent at the end of this
        // method writes into phoneText, authCodeText and protocolWidget, so this order is
        // required.
        setContentView(R.layout.lilith_sdk_sp_uiless_domestic_phone_action_layout);

        phoneText = (ContentStateDrawableEditText) findViewById(R.id.phone_text);
        authCodeText = (ContentStateDrawableEditText) findViewById(R.id.auth_code_text);
        acquireAuthCodeButton = (Button) findViewById(R.id.acquire_auth_code_btn);
        submitButton = (Button) findViewById(R.id.submit_btn);
        protocolWidget = (ProtocolWidget) findViewById(R.id.protocol_widget);

        // 添加文本监听
        phoneText.addTextChangedListener(phoneWatcher);
        authCodeText.addTextChangedListener(authCodeWatcher);

        // 按钮点击事件
        acquireAuthCodeButton.setOnClickListener(new ClickThrottle(this));
        submitButton.setOnClickListener(new ClickThrottle(this));
        protocolWidget.setProtocolActivityScale(1.21f);

        // Initialize UI
        loadIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When an existing instance is reused, Android pauses it before delivering the new intent,
        // so onPause has already unregistered the observers for the old type and onResume
        // registers them for the type loaded here.
        super.onNewIntent(intent);
        loadIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AUTH) {
            // Sets the result and closes for any result under REQUEST_CODE_AUTH, without checking
            // resultCode or data.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * If the extra is missing, actionType keeps its earlier value, which on the first load is the
     * field default 0, that is TYPE_SWITCH. The phone field is only overwritten by a non-empty
     * number, so text already typed survives an intent without one. The code field is always
     * cleared.
     */
    private void loadIntent(Intent intent) {
        String number = null;
        if (null != intent) {
            if (intent.hasExtra(EXTRA_ACTION_TYPE)) {
                actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, TYPE_SWITCH);
            }

            if (intent.hasExtra(EXTRA_PHONE_NUMBER)) {
                number = intent.getStringExtra(EXTRA_PHONE_NUMBER);
            }
        }
        if (!TextUtils.isEmpty(number)) {
            phoneText.setText(number);
        }
        authCodeText.setText("");
        // The protocol widget is shown only when binding, and onClick reads its checkbox only
        // while it is visible, so switching never requires accepting the protocol.
        switch (actionType) {
            case TYPE_SWITCH:
                setTitleResource(R.string.lilith_sdk_sp_uiless_domestic_phone_action_switch_title);
                protocolWidget.setVisibility(View.GONE);
                break;
            case TYPE_BIND:
                setTitleResource(R.string.lilith_sdk_sp_uiless_domestic_phone_action_bind_title);
                protocolWidget.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be cleared before the countdown update, or the update would return without doing
        // anything.
        paused = false;
        updateAuthCodeCountdown();
        // loginListener and authCodeCallback are registered for both types, and bindCallback only
        // for binding; onPause undoes exactly the same set.
        registerListenerForCode(loginListener, 0);
        switch (actionType) {
            case TYPE_SWITCH:
                registerListenerForCode(authCodeCallback, 0);
                break;
            case TYPE_BIND:
                registerListenerForCode(bindCallback, 0);
                registerListenerForCode(authCodeCallback, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any CountdownRunnable still pending will now find the update returning early, so no
        // further one is posted while the screen is paused.
        paused = true;
        unregisterListener(loginListener);
        switch (actionType) {
            case TYPE_SWITCH:
                unregisterListener(authCodeCallback);
                break;
            case TYPE_BIND:
                unregisterListener(bindCallback);
                unregisterListener(authCodeCallback);
                break;
            default:
                break;
        }
    }

    /**
     * 更新验证码获取按钮倒计时
     */
    private void updateAuthCodeCountdown() {
        if (paused) {
            return;
        }
        // Integer division truncates, so 4500 ms remaining shows 4, and 900 ms gives 0, which
        // re-enables the button with under a second left.
        final long seconds = RateLimiter.getInstance().getRemainingMillis() / 1000;
        if (seconds <= 0) {
            acquireAuthCodeButton.setEnabled(true);
            acquireAuthCodeButton.setText(
                    R.string.lilith_sdk_sp_uiless_domestic_phone_action_btn_acquire_auth_code);
        } else {
            acquireAuthCodeButton.setEnabled(false);
            acquireAuthCodeButton.setText(
                    getString(R.string.lilith_sdk_sp_uiless_domestic_phone_action_btn_acquire_auth_code_disabled,
                            String.valueOf(seconds)));
            // Schedules the next update one second later; the button stays disabled until an
            // update sees fewer than 1000 ms remaining.
            handler.postDelayed(new CountdownRunnable(this), 1000);
        }
    }

    /**
     * 开始登录流程
     */
    private void startLogin(LoginType loginType, Map<String, String> params) {
        // The loading dialog appears before the flow starts and is not dismissed by this method.
        showLoadingDialog(getString(R.string.lilith_sdk_domestic_loading));
        BaseLoginStrategy result = LoginFlowHelper.startLoginFlow(this, loginType,
                params, new StrategyLoginCallback(this));
        // A null result leaves the previously stored strategy in place.
        if (result != null) {
            loginStrategy = result;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the watchers added in onCreate.
        phoneText.removeTextChangedListener(phoneWatcher);
        authCodeText.removeTextChangedListener(authCodeWatcher);
    }

    // ************** UI Event Handling **************

    @Override
    public void onClick(View v) {
        // Both branches check the protocol only when its widget is visible, that is, when binding.
        if (v == acquireAuthCodeButton) {
            // 检查用户协议是否接受
            boolean protocolAccepted = true;
            if (protocolWidget.getVisibility() == View.VISIBLE) {
                protocolAccepted = protocolWidget.getChecked();
            }
            if (!InputValidator.validateProtocol(this, protocolAccepted)) {
                return;
            }

            // 检查手机号码是否有效
            final String playerId = phoneText.getText().toString();
            if (!InputValidator.validatePhone(this, playerId)) {
                return;
            }
            // The limiter window starts here, before the request is sent and before any answer
            // arrives.
            RateLimiter.getInstance().tryAcquire();
            // Posted 100 ms later on the main handler, so it runs after the loading dialog shown
            // just below is already up.
            handler.postDelayed(new TimeoutDismissRunnable(this), 100);

            // 申请验证码
            showLoadingDialog(getString(R.string.lilith_sdk_domestic_loading));
            PlayerAssociationModel playerAssociationModel =
                    (PlayerAssociationModel) SdkCore.getInstance().getHandler(3);
            // The request depends on the action type; for any other type nothing is sent, but the
            // loading dialog stays up.
            switch (actionType) {
                case TYPE_SWITCH:
                    // 切换账号
                    playerAssociationModel.requestByIdCode(playerId);
                    break;
                case TYPE_BIND:
                    playerAssociationModel.unlinkAccount(playerId);
                    break;
                default:
                    break;
            }
        } else if (v == submitButton) {
            // 检查用户协议是否接受
            boolean protocolAccepted = true;
            if (protocolWidget.getVisibility() == View.VISIBLE) {
                protocolAccepted = protocolWidget.getChecked();
            }
            if (!InputValidator.validateProtocol(this, protocolAccepted)) {
                return;
            }

            // 检查手机号码是否有效
            final String playerId = phoneText.getText().toString();
            if (!InputValidator.validatePhone(this, playerId)) {
                return;
            }

            // 检查验证码是否有效
            final String authCode = authCodeText.getText().toString();
            if (!InputValidator.validateVerifyCode(this, authCode)) {
                return;
            }

            // Same keys as switchToBoundAccount: player_id carries the phone number and pass
            // carries the verification code.
            Map<String, String> params = new HashMap<String, String>();
            params.put("player_id", playerId);
            params.put("pass", authCode);

            switch (actionType) {
                case TYPE_SWITCH:
                    // 切换账号
                    startLogin(LoginType.TYPE_MOBILE_LOGIN, params);
                    break;
                case TYPE_BIND:
                    // 绑定账号
                    loginStrategy = StrategyRegistry.createLoginStrategy(
                            this, LoginType.TYPE_MOBILE_LOGIN, this);
                    if (null != loginStrategy) {
                        showLoadingDialog(getString(R.string.lilith_sdk_domestic_loading));
                        loginStrategy.setLoginInfo(params);
                        loginStrategy.startBind();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPreLoginSuccess(int errorCode, Map<String, String> loginInfo, BaseLoginStrategy strategy) {
        LogUtils.d(TAG, "pre login succeed...");
        // Keeps the loading dialog up while the login carries on after the pre-login step.
        showLoadingDialog(getString(R.string.lilith_sdk_domestic_loading));
    }

    @Override
    public void onPreLoginFailure(int errorCode, Map<String, String> loginInfo, BaseLoginStrategy strategy) {
        LogUtils.d(TAG, "pre login failed, error = " + errorCode);
        captureScale();

        // No error is shown when the strategy is null; when binding, the error view does not use
        // errorCode.
        if (strategy != null) {
            switch (actionType) {
                case TYPE_SWITCH:
                    LoginFlowHelper.showLoginError(this, strategy.getType(), errorCode, false);
                    break;
                case TYPE_BIND:
                    LoginFlowHelper.showBindError(this, false);
                    break;
                default:
                    break;
            }
        }
    }
}
