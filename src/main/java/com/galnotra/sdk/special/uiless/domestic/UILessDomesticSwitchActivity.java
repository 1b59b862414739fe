/*
 * Shows a dialog for switching accounts by phone, QQ or WeChat. The phone button opens
 * UILessDomesticPhoneActionActivity in switch mode. QQ and WeChat create third-party login
 * strategies that are kept by type, and QQ and WeChat can only be clicked when their login type is
 * enabled. handleLoginResult maps the identifiers those logins return onto player_id and pass and
 * passes them to the SDK's LoginHandler, with this activity as the strategy's listener.
 * loginCallback is registered only while the screen is resumed.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.DismissLoadingRunnable;
import com.galnotra.sdk.JsonResultObserver;
import com.galnotra.sdk.LoginCancelRunnable;
import com.galnotra.sdk.LoginFlowHelper;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.SwitchLoginObserver;
import com.galnotra.sdk.SwitchStrategyCallback;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessDomesticSwitchActivity extends BaseDialogActivity
        implements View.OnClickListener, BaseLoginStrategy.LoginListener {
    private static final String TAG = "UILessDomesticSwitchActivity";

    private Button phoneButton;
    private Button qqButton;
    private Button wechatButton;

    /**
     * Holds one strategy per login type; starting the same type again replaces the earlier entry,
     * and nothing here removes entries.
     */
    private final Map<LoginType, BaseLoginStrategy> strategies =
            new HashMap<LoginType, BaseLoginStrategy>();

    private final JsonResultObserver loginCallback = new SwitchLoginObserver(this);

    /**
     * Lets code outside this class that holds the activity trigger the private cancel path.
     */
    public static void notifyLoginCancelled(UILessDomesticSwitchActivity activity, LoginType type) {
        activity.cancelLogin(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_sp_uiless_domestic_switch_layout);
        setTitleResource(R.string.lilith_sdk_sp_uiless_domestic_switch_title);

        phoneButton = (Button) findViewById(R.id.switch_phone);
        qqButton = (Button) findViewById(R.id.switch_qq);
        wechatButton = (Button) findViewById(R.id.switch_wechat);

        // Set listeners
        phoneButton.setOnClickListener(new ClickThrottle(this));
        // INVISIBLE keeps the button's layout space, and because no listener is set, the hidden
        // button does nothing.
        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_QQ_LOGIN)) {
            qqButton.setVisibility(View.VISIBLE);
            qqButton.setOnClickListener(new ClickThrottle(this));
        } else {
            qqButton.setVisibility(View.INVISIBLE);
        }
        if (StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_WECHAT_LOGIN)) {
            wechatButton.setVisibility(View.VISIBLE);
            wechatButton.setOnClickListener(new ClickThrottle(this));
        } else {
            wechatButton.setVisibility(View.INVISIBLE);
        }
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

    private void startLogin(LoginType type) {
        // A null strategy is not stored; entries are keyed by the type the strategy reports, not
        // by the requested type.
        BaseLoginStrategy strategy = LoginFlowHelper.createStrategy(this, type,
                new SwitchStrategyCallback(this));
        if (null != strategy) {
            strategies.put(strategy.getType(), strategy);
        }
    }


    /**
     * The cancel runnable is posted to the main looper, but showLoginError is called right away on
     * the calling thread with error code -1, so when called on the main thread the error comes
     * before the runnable runs.
     */
    private void cancelLogin(LoginType type) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new LoginCancelRunnable(this, type));
        LoginFlowHelper.showLoginError(this, type, -1, false);
    }

    private void handleLoginResult(LoginType type, Map<String, String> loginInfo,
                                   Map<String, String> extraInfo, JSONObject openData,
                                   BaseLoginStrategy strategy) {
        Handler handler = new Handler(Looper.getMainLooper());
        // The loading dialog is dismissed through a main-thread post, because this method may be
        // called from another thread.
        handler.post(new DismissLoadingRunnable(this));

        // Works on a new map filled from loginInfo, so renaming keys here leaves the caller's map
        // unchanged.
        Map<String, String> p = new HashMap<String, String>();
        p.putAll(loginInfo);

        switch (type) {
            // For WeChat, id is replaced by wx_id only when both exist, and pass is set from
            // wx_token; openData must be non-null. Example: loginInfo {id: a} with openData
            // {wx_id: b, wx_token: t} becomes {player_id: b, pass: t}.
            case TYPE_WECHAT_LOGIN:
                String wx_id = null;
                if (openData.has("wx_id")) {
                    wx_id = openData.optString("wx_id");
                }
                String wx_token = null;
                if (openData.has("wx_token")) {
                    wx_token = openData.optString("wx_token");
                }
                if (p.containsKey("id")) {
                    if (wx_id != null) {
                        p.remove("id");
                        p.put("player_id", wx_id);
                    }
                }
                if (wx_token != null) {
                    p.put("pass", wx_token);
                }
                break;
            case TYPE_QQ_LOGIN:
                // For QQ, the same id value is moved to player_id, and pass comes from extraInfo,
                // which must be non-null.
                if (p.containsKey("id")) {
                    p.put("player_id", p.remove("id"));
                }
                if (extraInfo.containsKey("pass")) {
                    p.put("pass", extraInfo.get("pass"));
                }
                break;
            default:
                break;
        }

        // Setting this activity as the listener routes the strategy's onPreLogin callbacks to the
        // methods below before LoginHandler is handed the mapped map.
        strategy.setListener(this);
        LoginHandler loginHandler = (LoginHandler) SdkCore.getInstance().
                getHandler(0);
        loginHandler.login(p, null, strategy);
    }

    @Override
    public void onClick(View view) {
        if (view == phoneButton) {
            // 手机号码登录
            Intent intent = new Intent(this, UILessDomesticPhoneActionActivity.class);
            // Phone switching uses no strategy here; it opens the phone screen in switch mode
            // without waiting for a result.
            intent.putExtra(UILessDomesticPhoneActionActivity.EXTRA_ACTION_TYPE, UILessDomesticPhoneActionActivity.TYPE_SWITCH);
            startActivity(intent);
        } else if (view == qqButton) {
            // QQ 登录
            startLogin(LoginType.TYPE_QQ_LOGIN);
        } else if (view == wechatButton) {
            // 微信登录
            startLogin(LoginType.TYPE_WECHAT_LOGIN);
        }
    }

    @Override
    public void onPreLoginSuccess(int errorCode, Map<String, String> loginInfo,
                                  BaseLoginStrategy baseLoginStrategy) {
        // Default implementation, do nothing
    }

    @Override
    public void onPreLoginFailure(int errorCode, Map<String, String> loginInfo,
                                  BaseLoginStrategy baseLoginStrategy) {
        // A failure only calls captureScale; this screen shows no error of its own.
        captureScale();
    }
}
