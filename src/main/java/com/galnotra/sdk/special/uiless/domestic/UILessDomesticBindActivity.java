/*
 * Presents buttons for binding the signed-in account to a phone number, QQ or WeChat, and drives
 * each bind. Phone binding hands off to UILessDomesticPhoneActionActivity; QQ and WeChat create a
 * login strategy, record it in strategyResults and start its bind. Pre-login callbacks store the
 * strategy's result data, and a later login result routed in through onPreLoginResult reads that
 * map back to build credentials and ask the user to confirm switching accounts. Button labels are
 * refreshed from the session user on every resume, when the two result observers are also
 * registered, and the observers are dropped on pause.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnotra.sdk.ActivityUtils;
import com.galnotra.sdk.BindResultObserver;
import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.JsonCodeObserver;
import com.galnotra.sdk.JsonResultObserver;
import com.galnotra.sdk.LoginCodeObserver;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.SwitchCancelListener;
import com.galnotra.sdk.SwitchConfirmListener;
import com.galnotra.sdk.R;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessDomesticBindActivity extends BaseDialogActivity
        implements View.OnClickListener, BaseLoginStrategy.LoginListener {
    private static final String TAG = "UILessDomesticBindActivity";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_FINISH = 9001;
    private static final int REQUEST_CODE_PHONE_ACTION = 9002;

    /**
     * Values of bindPhoneState; only STATE_UNBOUND lets a phone-button click open the phone action
     * screen.
     */
    private static final int STATE_UNBOUND = 0;
    private static final int STATE_BOUND = 1;

    /**
     * Values of the EXTRA_FROM extra; FROM_IDENTIFY makes a successful phone action close this
     * screen.
     */
    public static final int FROM_DEFAULT = 0;
    public static final int FROM_IDENTIFY = 1;

    /**
     * Intent extra keys read in onCreate and passed on unchanged to the phone action screen.
     */
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_SHOULD_IDENTIFY = "should_identify";

    private int fromType;
    private boolean shouldIdentify;

    private Button bindPhoneButton;
    private Button bindQqButton;
    private Button bindWechatButton;
    private TextView phoneBoundText;

    /**
     * Starts at 0, which is STATE_UNBOUND, and is reset to it whenever refreshBindButtons finds no
     * mobile binding.
     */
    private int bindPhoneState;
    private String boundPhone;

    /**
     * Keyed by login type: onClick seeds an entry with the new strategy and an empty map,
     * onPreLoginSuccess replaces the map with the strategy's result data, and handleLoginResult
     * reads it back.
     */
    private final Map<LoginType, Pair<BaseLoginStrategy, Map<String,String>>> strategyResults = new HashMap<>();
    private int pendingFlags;
    private String pendingToken;

    /**
     * Both observers hold this activity and are registered only between onResume and onPause.
     */
    private final JsonCodeObserver loginListener = new LoginCodeObserver(this);
    private final JsonResultObserver bindListener = new BindResultObserver(this);

    // Collects the credentials of the bound login type and asks the user to confirm switching to it.
    private void handleLoginResult(Map<String, String> resultData, JSONObject extended) {
        // A null result ends the flow through the shared bind-failure handler before any lookup.
        if (resultData == null) {
            ActivityUtils.handleBindFailure(this, true);
            return;
        }

        // The login type comes from the result data itself, so it must match the key used by
        // onClick or onPreLoginSuccess, or the lookup below finds nothing.
        LoginType loginType = SdkConstants.ApiConstants.parseLoginType(resultData);

        Pair<BaseLoginStrategy, Map<String,String>> pair = strategyResults.get(loginType);
        // A missing entry or a null map, such as when onPreLoginSuccess stored null result data,
        // counts as a failure.
        if (pair != null && pair.first != null && pair.second != null) {
            Map<String, String> params = new HashMap<>();

            switch (loginType) {
                // QQ credentials come from the pre-login data; absent keys are left out rather
                // than stored as null.
                case TYPE_QQ_LOGIN:
                    if (pair.second.containsKey("player_id")) {
                        params.put("player_id", pair.second.get("player_id"));
                    }
                    if (pair.second.containsKey("pass")) {
                        params.put("pass", pair.second.get("pass"));
                    }
                    break;

                // WeChat credentials come from the extended JSON instead, and both are required: a
                // null extended object or a missing key fails the bind without showing the dialog.
                case TYPE_WECHAT_LOGIN:
                    String wxId = null;
                    String wxToken = null;
                    if (extended != null) {
                        if (extended.has("wx_id")) {
                            wxId = extended.optString("wx_id");
                        }
                        if (extended.has("wx_token")) {
                            wxToken = extended.optString("wx_token");
                        }
                    }
                    if (wxId == null || wxToken == null) {
                        ActivityUtils.handleBindFailure(this, true);
                        return;
                    }
                    params.put("player_id", wxId);
                    params.put("pass", wxToken);
                    break;
            }

            // Other login types skip both cases and reach the dialog with an empty params map.
            showSwitchConfirmDialog(pair.first, params);
        } else {
            ActivityUtils.handleBindFailure(this, true);
        }
    }

    /**
     * Builds a two-button confirm dialog whose positive button hands the type, credentials and
     * strategy to SwitchConfirmListener; a null strategy or map returns without showing anything.
     */
    private void showSwitchConfirmDialog(BaseLoginStrategy loginStrategy, final Map<String, String> bundle) {
        if (loginStrategy == null || bundle == null) {
            return;
        }

        final LoginType loginType = loginStrategy.getType();

        // The WeChat message is the default, so any type other than QQ uses it.
        int alertMsgId = R.string.lilith_sdk_sp_uiless_domestic_wechat_action_switch_msg;
        switch(loginType) {
            case TYPE_WECHAT_LOGIN:
                alertMsgId = R.string.lilith_sdk_sp_uiless_domestic_wechat_action_switch_msg;
                break;
            case TYPE_QQ_LOGIN:
                alertMsgId = R.string.lilith_sdk_sp_uiless_domestic_qq_action_switch_msg;
                break;
        }

        AlertDialog switchDialog = InputValidator.createAlertDialogBuilder(this)
                .setCancelable(false)
                .setMessage(alertMsgId)
                .setNegativeButton(R.string.lilith_sdk_domestic_quit_cancel, new SwitchCancelListener(this))
                .setPositiveButton(R.string.lilith_sdk_domestic_quit_confirm, new SwitchConfirmListener(this, loginType, bundle, loginStrategy))
                .create();

        switchDialog.setCanceledOnTouchOutside(true);
        InputValidator.setDialogShowListener(switchDialog, null);
        // The dialog is skipped while the activity is finishing, and any exception from show is
        // only logged, leaving the screen open without the dialog.
        try {
            if (!isFinishing()) {
                switchDialog.show();
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults are set first so a missing intent or missing extra leaves the default flow with
        // identification off.
        this.fromType = FROM_DEFAULT;
        this.shouldIdentify = false;

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_FROM)) {
                this.fromType = intent.getIntExtra(EXTRA_FROM, FROM_DEFAULT);
            }
            if (intent.hasExtra(EXTRA_SHOULD_IDENTIFY)) {
                this.shouldIdentify = intent.getBooleanExtra(EXTRA_SHOULD_IDENTIFY, false);
            }
        }

        setContentView(R.layout.lilith_sdk_sp_uiless_domestic_bind_layout);
        setTitleResource(R.string.lilith_sdk_sp_uiless_domestic_bind_title);
        bindPhoneButton = (Button) findViewById(R.id.bind_phone);
        bindQqButton = (Button) findViewById(R.id.bind_qq);
        bindWechatButton = (Button) findViewById(R.id.bind_wechat);
        phoneBoundText = (TextView) findViewById(R.id.phone_bound_text);

        // Disabled types are hidden with INVISIBLE, which keeps their layout space;
        // refreshBindButtons then leaves them untouched because it only updates visible buttons.
        if (!StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_QQ_LOGIN)) {
            bindQqButton.setVisibility(View.INVISIBLE);
        }

        if (!StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_WECHAT_LOGIN)) {
            bindWechatButton.setVisibility(View.INVISIBLE);
        }

        // Each button gets its own ClickThrottle wrapping this activity, so clicks reach onClick
        // through that wrapper.
        bindPhoneButton.setOnClickListener(new ClickThrottle(this));
        bindQqButton.setOnClickListener(new ClickThrottle(this));
        bindWechatButton.setOnClickListener(new ClickThrottle(this));
    }

    /**
     * Sets each visible button's label and enabled state from the current session user's linked
     * login types; with no user nothing changes.
     */
    private void refreshBindButtons() {
        UserSessionManager manager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
        User user = manager.getUser();

        if (user != null) {
            if (bindPhoneButton.getVisibility() == View.VISIBLE) {
                // A bound phone disables the button; the number line appears only when the mobile
                // info carries bound_id, which is formatted into the bound-text string.
                if (user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN)) {
                    bindPhoneButton.setText(R.string.lilith_sdk_sp_uiless_domestic_bind_btn_phone_bound);
                    bindPhoneButton.setEnabled(false);

                    Map<String, String> mobileInfo = user.userInfo.getLoginTypeInfo(LoginType.TYPE_MOBILE_LOGIN);
                    if (mobileInfo != null && mobileInfo.containsKey("bound_id")) {
                        boundPhone = mobileInfo.get("bound_id");
                        phoneBoundText.setVisibility(View.VISIBLE);
                        phoneBoundText.setText(getString(R.string.lilith_sdk_sp_uiless_domestic_bind_text_phone_bound, boundPhone));
                    }

                } else {
                    bindPhoneButton.setText(R.string.lilith_sdk_sp_uiless_domestic_bind_btn_phone);
                    bindPhoneButton.setEnabled(true);
                    phoneBoundText.setVisibility(View.INVISIBLE);
                    bindPhoneState = STATE_UNBOUND;
                }
            }

            // QQ and WeChat follow one pattern: bound means the bound label and disabled, unbound
            // means the bind label and enabled.
            if (bindQqButton.getVisibility() == View.VISIBLE) {
                if (user.userInfo.containsLoginType(LoginType.TYPE_QQ_LOGIN)) {
                    bindQqButton.setText(R.string.lilith_sdk_sp_uiless_domestic_bind_btn_qq_bound);
                    bindQqButton.setEnabled(false);

                } else {
                    bindQqButton.setText(R.string.lilith_sdk_sp_uiless_domestic_bind_btn_qq);
                    bindQqButton.setEnabled(true);
                }
            }

            if (bindWechatButton.getVisibility() == View.VISIBLE) {
                if (user.userInfo.containsLoginType(LoginType.TYPE_WECHAT_LOGIN)) {
                    bindWechatButton.setText(R.string.lilith_sdk_sp_uiless_domestic_bind_btn_wechat_bound);
                    bindWechatButton.setEnabled(false);

                } else {
                    bindWechatButton.setText(R.string.lilith_sdk_sp_uiless_domestic_bind_btn_wechat);
                    bindWechatButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing here rather than in onCreate picks up a bind completed on the phone action
        // screen when this activity comes back to the front.
        refreshBindButtons();

        registerListenerForCode(loginListener, 0);
        registerListenerForCode(bindListener, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering on pause means results arriving while another screen is in front are not
        // delivered to this activity.
        unregisterListener(loginListener);
        unregisterListener(bindListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A REQUEST_CODE_FINISH result closes this screen whatever its result code.
        if (requestCode == REQUEST_CODE_FINISH) {
            finish();

        } else if (requestCode == REQUEST_CODE_PHONE_ACTION) {
            // From the default flow the screen stays open after the phone action and onResume
            // refreshes the buttons; from the identify flow it closes only on RESULT_OK.
            if (this.fromType == FROM_IDENTIFY) {
                if (resultCode == RESULT_OK) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == bindPhoneButton) {
            // Only STATE_UNBOUND opens the phone action screen in bind mode, forwarding both
            // extras; any other state ignores the click.
            switch(bindPhoneState) {
                case STATE_UNBOUND:
                    Intent intent = new Intent(this, UILessDomesticPhoneActionActivity.class);
                    intent.putExtra("phone_action_type", UILessDomesticPhoneActionActivity.TYPE_BIND);
                    intent.putExtra(EXTRA_FROM, this.fromType);
                    intent.putExtra(EXTRA_SHOULD_IDENTIFY, this.shouldIdentify);
                    this.startActivityForResult(intent, REQUEST_CODE_PHONE_ACTION);
                    break;
                default:
                    break;
            }

        } else if (v == bindQqButton) {
            // The loading dialog and the seeded entry are set up only when a strategy can be
            // created, so a null strategy makes the click do nothing. The seed replaces any
            // earlier QQ entry, so a repeated click discards the previous strategy's data.
            BaseLoginStrategy strategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_QQ_LOGIN, this);
            if (strategy != null) {
                showLoadingDialog(getString(R.string.lilith_sdk_domestic_loading));
                strategyResults.put(LoginType.TYPE_QQ_LOGIN, new Pair<BaseLoginStrategy, Map<String,String>>(strategy, new HashMap<String, String>()));
                strategy.startBind();
            }

        } else if (v == bindWechatButton) {
            // Same sequence as QQ, keyed by the WeChat type.
            BaseLoginStrategy strategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_WECHAT_LOGIN, this);
            if (strategy != null) {
                showLoadingDialog(getString(R.string.lilith_sdk_domestic_loading));
                strategyResults.put(LoginType.TYPE_WECHAT_LOGIN, new Pair<BaseLoginStrategy, Map<String,String>>(strategy, new HashMap<String, String>()));
                strategy.startBind();
            }
        }
    }

    @Override
    public void onPreLoginSuccess(int op, Map<String, String> resultData, BaseLoginStrategy loginStrategy) {
        LogUtils.d(TAG, "pre login succeed...");
        // Storing under the strategy's own type overwrites the seed from onClick, so
        // handleLoginResult later sees this result data.
        if (loginStrategy != null) {
            strategyResults.put(loginStrategy.getType(), new Pair<BaseLoginStrategy, Map<String,String>>(loginStrategy, resultData));
        }
    }

    @Override
    public void onPreLoginFailure(int op, Map<String, String> resultData, BaseLoginStrategy loginStrategy) {
        // Failure calls captureScale and then the shared failure handler with false, whereas
        // handleLoginResult passes true.
        captureScale();
        ActivityUtils.handleBindFailure(this, false);
    }

    /**
     * These static helpers take the activity as an explicit argument so code outside this class
     * can reach its private members; this one forwards the login result and extended JSON to
     * handleLoginResult.
     */
    public static void onPreLoginResult(UILessDomesticBindActivity that, Map resultData, JSONObject extended) {
        that.handleLoginResult(resultData, extended);
    }

    /**
     * The bind success, failure and cancel helpers each only call captureScale.
     */
    public static void onBindSucceeded(UILessDomesticBindActivity that) {
        that.captureScale();
    }

    public static void onBindFailed(UILessDomesticBindActivity that) {
        that.captureScale();
    }

    public static void onBindCancelled(UILessDomesticBindActivity that) {
        that.captureScale();
    }

    /**
     * Shows the given tips text through the loading dialog.
     */
    public static void showMessage(UILessDomesticBindActivity that, String tips) {
        that.showLoadingDialog(tips);
    }

    /**
     * Forwards to captureScale, like the bind helpers above.
     */
    public static void finishActivity(UILessDomesticBindActivity that) {
        that.captureScale();
    }

    /**
     * Expose the values onCreate read from the intent extras.
     */
    public static int getFromType(UILessDomesticBindActivity that) {
        return that.fromType;
    }

    public static boolean getShouldIdentify(UILessDomesticBindActivity that) {
        return that.shouldIdentify;
    }
}
