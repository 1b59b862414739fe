/*
 * Base for pluggable login strategies. Subclasses supply a button view and a performLogin check,
 * while this class builds the request map, records which flow is running and routes the result.
 * startLogin, startBind and startActionReAuth each clear loginExtras, set the mode, merge
 * loginInfo with the type and auth_type codes and call performLogin, which answers through
 * handlePreLoginResult. That method posts the listener callback to the main thread and then, by
 * mode, passes the map to the login handler, the player login handler for binding, or
 * onActionResult.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.LoginClickListener;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.PlayerLoginHandler;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.StrategyCallbackRunnable;
import com.galnotra.sdk.StrategyFailRunnable;
import com.galnotra.sdk.TypedListenerHolder;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseLoginStrategy extends TypedListenerHolder<BaseLoginStrategy.LoginListener, LoginType> {
    /**
     * Base entries copied into every request map before the type codes, so its type or auth_type
     * values are replaced whenever the login type defines them.
     */
    protected Map<String, String> loginInfo;
    /**
     * Values for loginMode. Its initial 0 matches none of them, so a result reported before any
     * start call only posts the listener callback.
     */
    protected static final int MODE_LOGIN = 1;
    protected static final int MODE_BIND = 2;
    protected static final int MODE_REAUTH = 3;
    private static final String TAG = "BaseLoginStrategy";
    public LoginButtonListener externalClickListener;
    private int loginMode;
    public boolean handlePreLoginError = true;
    /**
     * Per-flow extras passed to the handlers. Each start call clears it, so an earlier attempt's
     * extras never carry over, and the field is final, so held references see it refilled.
     */
    public final Bundle loginExtras = new Bundle();

    /**
     * 供外部回调读取listener
     */
    public static Object getSuccessListener(BaseLoginStrategy s) {
        return s.listener;
    }

    /**
     * Returns the same object as getSuccessListener, because one LoginListener takes both
     * outcomes.
     */
    public static Object getFailureListener(BaseLoginStrategy s) {
        return s.listener;
    }

    /**
     * Returns null when the name is empty, or when loading, checking or building the class fails,
     * and those failures are logged, not thrown.
     */
    public static BaseLoginStrategy createStrategy(Activity container, LoginType type,
            String strategy_class, LoginListener listener) {
        BaseLoginStrategy obj = null;
        if (!TextUtils.isEmpty(strategy_class)) {
            try {
                Class<?> spc = Class.forName(strategy_class);
                if (spc != null && BaseLoginStrategy.class.isAssignableFrom(spc)) {
                    // The isAssignableFrom check above is what makes this unchecked cast hold.
                    obj = createStrategy(container, type, (Class<? extends BaseLoginStrategy>)spc, listener);
                } else {
                    throw new LilithSDKException(strategy_class + " is not a subclass of BaseLoginStrategy..");
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }
        return obj;
    }

    public static BaseLoginStrategy createStrategy(Activity container, LoginType type,
            Class<? extends BaseLoginStrategy> clazz, LoginListener listener) {
        BaseLoginStrategy obj = null;
        if (clazz != null) {
            try {
                // Subclasses need a constructor with exactly these three parameter types.
                // setAccessible lets protected ones, such as AutoLoginStrategy's, be called.
                Constructor<? extends BaseLoginStrategy> spc = clazz.getDeclaredConstructor(Activity.class, LoginType.class, LoginListener.class);
                spc.setAccessible(true);
                obj = spc.newInstance(container, type, listener);
            } catch (Exception e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }
        return obj;
    }

    public BaseLoginStrategy(Activity container, LoginType type, LoginListener listener) {
        super(container, type, listener);
    }

    protected final int getLoginMode() {
        return this.loginMode;
    }


    /**
     * 创建新的登陆按钮
     *
     * @return 按钮视图，可直接吧这个视图添加到View容器
     */
    public final View createLoginButton() {
        return createLoginButton(0);
    }

    /**
     * 创建新的登陆按钮
     *
     * @param layoutParam 布局参数
     * @return 按钮视图，可直接吧这个视图添加到View容器
     */
    public final View createLoginButton(int layoutParam) {
        // The view is tagged with the login type and given a throttled click listener that drives
        // this strategy. When a subclass returns null there is no button, and null is returned.
        View r = createButtonView(layoutParam);
        if (r != null) {
            r.setTag(type);
            r.setOnClickListener(new ClickThrottle(new LoginClickListener(this)));
        }
        return r;
    }

    protected abstract View createButtonView(int layoutParam);

    /**
     * These setters return this so they can be chained before a start call.
     */
    public BaseLoginStrategy setLoginInfo(Map<String, String> loginInfo) {
        this.loginInfo = loginInfo;
        return this;
    }

    public BaseLoginStrategy setExternalClickListener(LoginButtonListener listener) {
        this.externalClickListener = listener;
        return this;
    }

    public BaseLoginStrategy setHandlePreLoginError(boolean handle) {
        this.handlePreLoginError = handle;
        return this;
    }

    public LoginButtonListener getExternalClickListener() {
        return this.externalClickListener;
    }

    public final void startLogin() {
        startLogin(null);
    }

    /**
     * The caller's bundle is copied, not kept, so later changes to it do not reach this flow.
     */
    public final void startLogin(Bundle loginExtra) {
        this.loginExtras.clear();
        if (loginExtra != null) {
            this.loginExtras.putAll(loginExtra);
        }
        this.loginMode = MODE_LOGIN;

        Map<String, String> requiredInfo = new HashMap<String, String>();

        if (this.loginInfo != null) {
            requiredInfo.putAll(this.loginInfo);
        }
        // A code of -1 means the type has none and the key is left out, e.g. login type 3 with
        // auth type -1 adds only type=3.
        if (type != null) {
            if (type.getLoginType() != -1) {
                requiredInfo.put("type", type.getLoginType() + "");
            }
            if (type.getAuthType() != -1) {
                requiredInfo.put("auth_type", type.getAuthType() + "");
            }
        }
        dispatchLogin(requiredInfo);
    }

    public final void startBind() {

        // Binding takes no caller extras, so loginExtras is always empty for this flow.
        this.loginExtras.clear();
        this.loginMode = MODE_BIND;

        Map<String, String> requiredInfo = new HashMap<String, String>();

        if (this.loginInfo != null) {
            requiredInfo.putAll(this.loginInfo);
        }

        // Put after loginInfo, so is_reg=0 replaces any is_reg value supplied there.
        requiredInfo.put("is_reg", "0");
        if (type != null) {
            if (type.getLoginType() != -1) {
                requiredInfo.put("type", type.getLoginType() + "");
            }
            if (type.getAuthType() != -1) {
                requiredInfo.put("auth_type", type.getAuthType() + "");
            }
        }
        // Binding needs a session user whose uid and token go into the request. Without one the
        // flow fails with code -3 before performLogin runs, still through the normal failure path.
        UserSessionManager um = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
        User u = um.getUser();
        if (u != null) {
            requiredInfo.put("app_uid", String.valueOf(u.getAppUid()));
            requiredInfo.put("app_token", u.getAppToken());
            dispatchLogin(requiredInfo);
        } else {
            handlePreLoginResult(false, -3, requiredInfo);
        }
    }

    /**
     * 用于重新授权
     */
    public final void startActionReAuth(int actionId, Bundle actionExtra) {
        this.loginExtras.clear();
        this.loginMode = MODE_REAUTH;
        // The action id and the optional bundle are kept here so handlePreLoginResult can return
        // them to onActionResult. Without actionExtra, the bundle read later is null.
        this.loginExtras.putInt("action_id", actionId);
        if (actionExtra != null) {
            this.loginExtras.putBundle("action_bundle", actionExtra);
        }
        Map<String, String> requiredInfo = new HashMap<String, String>();

        if (this.loginInfo != null) {
            requiredInfo.putAll(this.loginInfo);
        }
        if (type != null) {
            if (type.getLoginType() != -1) {
                requiredInfo.put("type", type.getLoginType() + "");
            }
            if (type.getAuthType() != -1) {
                requiredInfo.put("auth_type", type.getAuthType() + "");
            }
        }
        dispatchLogin(requiredInfo);
    }


    /**
     * The single point where all three flows enter the subclass's performLogin.
     */
    private void dispatchLogin(Map<String, String> extra) {
        performLogin(extra);
    }

    protected abstract void performLogin(Map<String, String> extra);

    /**
     * Called only in the re-auth flow, with the stored action id, for both success and failure. It
     * does nothing here.
     */
    protected void onActionResult(boolean success, int errCode, int actionID, Bundle actionRet) {

    }

    /**
     * 登陆按钮的外部点击监听
     */
    public interface LoginButtonListener {
        boolean onButtonClick(View v, BaseLoginStrategy trigger);
    }

    public void doAction(int actionID, Bundle p, ActionCallback ret) {

    }

    public interface ActionCallback {
        void onActionComplete(boolean success, int errCode, Bundle actionRet);
    }

    /**
     * 返回此渠道名称
     */
    public String getLoginName() {
        return null;
    }

    /**
     * 用于各个模块自己的登陆后处理
     *
     * @param user     用户对象
     * @param fbResult 登陆结果
     * @param callback 回调
     * @return 当前的登陆策略是否需要处理登陆后信息
     */
    public boolean executeAfterLogin(User user, JSONObject fbResult, LoginCallback callback) {
        // The default does no post-login work, returns false and never calls the callback.
        return false;
    }

    public interface LoginCallback {
        void onLoginResult(boolean success, User user, Bundle args);
    }

    /**
     * Listener callbacks are posted to the main looper, so they run after this method returns,
     * while the step chosen by mode runs at once on the calling thread. On failure, only re-auth
     * has a follow-up step, and login and bind failures end with the listener callback.
     */
    public void handlePreLoginResult(boolean success, int code, Map<String, String> extraInfo) {
        Handler h = new Handler(Looper.getMainLooper());
        if (success) {
            if (this.listener != null) {
                h.post(new StrategyCallbackRunnable(this, code, extraInfo));
            }
            switch (this.loginMode) {
                case MODE_LOGIN: {
                    // 平台验证成功
                    LoginHandler lh = (LoginHandler) SdkCore.getInstance().getHandler(0);
                    // The request map and loginExtras go to the login handler along with this
                    // strategy.
                    lh.login(extraInfo, this.loginExtras, this);
                    break;
                }
                case MODE_BIND: {
                    // 平台验证成功
                    PlayerLoginHandler lh = (PlayerLoginHandler) SdkCore.getInstance()
                            .getHandler(2);
                    // Binding passes the map, which already holds app_uid and app_token, together
                    // with the empty extras.
                    lh.loginWithParams(extraInfo, this.loginExtras);
                    break;
                }
                case MODE_REAUTH: {
                    onActionResult(true, 0, this.loginExtras.getInt("action_id"),
                            this.loginExtras.getBundle("action_bundle"));
                    break;
                }
            }
        } else {
            // Failures are logged only when a type is set, showing the mode number and the code,
            // e.g. mode 2 and -3 for a bind without a user.
            if (this.type != null) {
                LogUtils.d(this.type.name(), "pre login failed, strategy type = " + this.loginMode
                        + ", errcode = " + code);
            }
            if (this.listener != null) {
                h.post(new StrategyFailRunnable(this, code, extraInfo));
            }
            switch (this.loginMode) {
                case MODE_REAUTH: {
                    onActionResult(false, code, this.loginExtras.getInt("action_id"),
                            this.loginExtras.getBundle("action_bundle"));
                    break;
                }
            }
        }
    }

    /**
     * Creates the nested user_extra bundle inside loginExtras on first use and then returns that
     * same instance, so later puts land in loginExtras. It is dropped at the next start call,
     * which clears loginExtras.
     */
    protected Bundle getUserExtra() {
        Bundle bd = null;
        if (this.loginExtras.containsKey("user_extra")) {
            bd = this.loginExtras.getBundle("user_extra");
        } else {
            bd = new Bundle();
            this.loginExtras.putBundle("user_extra", bd);
        }
        return bd;
    }

    protected void putUserExtra(String key, String value) {
        // Null or empty keys are ignored, and a value is stored as given, even if null.
        if (!TextUtils.isEmpty(key)) {
            Bundle bd = getUserExtra();
            bd.putString(key, value);
        }
    }

    public interface LoginListener {
        void onPreLoginSuccess(int status, Map<String, String> extra, BaseLoginStrategy s);

        void onPreLoginFailure(int errCode, Map<String, String> extra, BaseLoginStrategy s);
    }
}
