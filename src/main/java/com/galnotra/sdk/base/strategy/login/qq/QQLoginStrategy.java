/*
 * Drives QQ login and QQ sharing on top of BaseLoginStrategy. performLogin either reuses a valid
 * cached session and goes straight to a user-info request, or starts an interactive login whose
 * result arrives through onComplete, onError or onCancel. A successful login stores the openid and
 * token in qqApi and then also requests user info. Every outcome goes through
 * handlePreLoginResult, which queues an error toast on failure before handing over to the base
 * class. doAction routes share requests to qqShare or qzoneShare, and the static accessors let
 * helper objects built with this reach its listener, receiver, extras and callback, and trigger
 * the token login.
 */
package com.galnotra.sdk.base.strategy.login.qq;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.CallbackTarget;
import com.galnotra.sdk.LifeCycleEventReceiver;
import com.galnotra.sdk.QQActivityResultHandler;
import com.galnotra.sdk.QQAuthErrorToast;
import com.galnotra.sdk.QQAuthUiListener;
import com.galnotra.sdk.QQLoginResultHandler;
import com.galnotra.sdk.QQUiError;
import com.galnotra.sdk.QQUserInfoListener;
import com.galnotra.sdk.QQUserInfoRequest;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.widget.CommonLoginButton1;
import com.galnotra.sdk.domestic.widget.CommonLoginButton2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * QQ登录策略
 */
public class QQLoginStrategy extends BaseLoginStrategy implements CallbackTarget {

    private static final String LOG_TAG = "QQLoginStrategy";
    private QQActivityResultHandler qqApi;
    /**
     * Collects caller parameters and, after a token login, player_id, pass and os_type; nothing
     * here clears it, so entries from an earlier attempt persist unless a later put overwrites
     * them.
     */
    private final Map<String, String> loginParams = new HashMap<String, String>();
    /**
     * Nonzero only while an interactive login started by performLogin is pending. Each QQ callback
     * acts only when it is above zero and resets it to 0 first, so a second or late callback for
     * the same attempt is ignored; volatile makes the reset visible to whichever thread delivers
     * the next callback.
     */
    private volatile long requestStartTime = 0;
    /**
     * Built around this instance, exposed through getUiListener and passed as the listener for
     * both share calls.
     */
    private final CallbackTarget uiListener = new QQAuthUiListener(this);
    private LifeCycleEventReceiver receiver;
    /**
     * Overwritten on every doAction call and read back through getLoginCallback, so it always
     * holds the most recent action's callback.
     */
    private ActionCallback loginCallback;


    protected QQLoginStrategy(Activity activity, LoginType type, LoginListener uiListener) {
        super(activity, type, uiListener);

        // Without an activity, qqApi and receiver stay null, so performLogin starts nothing and
        // doAction reports failure.
        if (null != activity) {
            // The QQ app id comes from SDK config under lilith_sdk_qq_app_id and is paired with
            // the application context from SdkCore.
            qqApi = QQActivityResultHandler.createInstance(SdkCore.getInstance().getReadableConfig().getString("lilith_sdk_qq_app_id"), SdkCore.getInstance().getContext());
            receiver = new QQLoginResultHandler(this, activity.getClass().getName());
            // Registered with SdkCore under 1, the same value the WeChat strategy uses for its
            // receiver.
            SdkCore.getInstance().addListener(receiver, 1);
        }
    }

    @Override
    protected View createButtonView(int buttonType) {
        View ret = null;

        Activity activity = getActivity();
        if (null != activity) {
            Resources res = activity.getResources();
            // Type 0 gives a CommonLoginButton1 sized to its content; type 1 gives a
            // CommonLoginButton2 that fills its parent's height; any other type, or a missing
            // activity, returns null.
            switch (buttonType) {
                case 0: {
                    ret = (new CommonLoginButton1(getActivity()))
                            .setImage(res.getDrawable(R.drawable.lilith_sdk_domestic_qq_login_icon1))
                            .setText(res.getString(R.string.lilith_sdk_domestic_qq_login));
                    ret.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                }
                case 1: {
                    ret = (new CommonLoginButton2(getActivity()))
                            .setImage(res.getDrawable(R.drawable.lilith_sdk_domestic_qq_login_icon2))
                            .setText(res.getString(R.string.lilith_sdk_domestic_qq_login));
                    ret.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                }
                default:
                    break;
            }
        }

        return ret;
    }

    @Override
    protected void performLogin(Map<String, String> params) {
        if (null != params) {
            // Merged rather than replaced, so earlier keys survive unless the new map repeats
            // them.
            loginParams.putAll(params);
        }

        if (null != qqApi) {
            // A valid cached session skips the interactive login; requestStartTime stays 0 on this
            // path, so the QQ callbacks below ignore anything they receive during it.
            if (qqApi.isSessionValid()) {
                //找到了缓存信息，拉资料
                requestUserInfo();
            } else {
                // Marked before login starts so the callbacks can recognise a pending attempt;
                // get_simple_userinfo is the requested permission scope.
                requestStartTime = System.currentTimeMillis();
                qqApi.login(getActivity(), "get_simple_userinfo", this);
            }
        }
    }

    /**
     * 拉用户资料
     */
    private void requestUserInfo() {
        // Uses the token held by qqApi, so it must run after a session exists, either cached or
        // stored by onComplete; the result goes to a QQUserInfoListener wrapping this.
        QQUserInfoRequest infoReq = new QQUserInfoRequest(getActivity(), qqApi.getQQToken());
        infoReq.getUserInfo(new QQUserInfoListener(this));
    }

    /**
     * 拿缓存登录
     */
    private void loginWithStoredToken() {
        String openid = qqApi.getOpenId();
        String token = qqApi.getAccessToken();

        // When both values are non-empty they become login parameters (openid as player_id, token
        // as pass) and base-class extras, and the result is success with code 0; if either is
        // empty or null the result is failure with -1.
        if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(token)) {
            loginParams.put("player_id", openid);
            loginParams.put("pass", token);
            loginParams.put("os_type", "android");

            loginExtras.putString("third_party_open_id", openid);
            loginExtras.putString("third_party_access_token", token);

            handlePreLoginResult(true, 0, loginParams);
        } else {
            handlePreLoginResult(false, -1, loginParams);
        }
    }

    /**
     * QQ回调
     */
    @Override
    public void onComplete(Object obj) {
        // Only a pending interactive login is handled; resetting before anything else means a
        // repeated callback is dropped.
        if (requestStartTime > 0) {
            requestStartTime = 0;

            // Any result that is not a JSONObject, including null, fails with -1.
            if (!(obj instanceof JSONObject)) {
                handlePreLoginResult(false, -1, loginParams);
            } else {
                JSONObject json = (JSONObject) obj;
                String openid = null;
                String token = null;
                long expire = 0L;
                try {
                    // getString and getLong throw when a key is missing or cannot be converted;
                    // the catch then fails with -1, and the store calls and requestUserInfo are
                    // skipped.
                    openid = json.getString("openid");
                    token = json.getString("access_token");
                    expire = json.getLong("expires_in");
                    qqApi.setOpenId(openid);
                    // The expiry is stored as its decimal string, so an expires_in of 7776000 is
                    // passed as "7776000".
                    qqApi.setAccessToken(token, "" + expire);

                    requestUserInfo();
                } catch (Exception e) {
                    LogUtils.w(LOG_TAG, "warning:", e);
                    handlePreLoginResult(false, -1, loginParams);
                }
            }
        }
    }

    @Override
    public void onError(QQUiError qqUiError) {
        if (requestStartTime > 0) {
            requestStartTime = 0;

            // A null error fails with the generic -1; otherwise QQ's own errorCode is passed on
            // unchanged.
            if (null == qqUiError) {
                handlePreLoginResult(false, -1, loginParams);
            } else {
                if (null != type) {
                    LogUtils.re(type.name(), "Login failed, errCode = " + qqUiError.errorCode + ", errMsg = " + qqUiError.errorMessage + ", errDetail = " + qqUiError.errorDetail);
                }

                handlePreLoginResult(false, qqUiError.errorCode, loginParams);
            }
        }

    }

    @Override
    public void onCancel() {
        if (requestStartTime > 0) {
            requestStartTime = 0;
            // Cancel reports -20, distinct from the -1 used for the other failures here.
            handlePreLoginResult(false, -20, loginParams);
        }
    }

    /**
     * Static accessors give other classes read access to private state; triggerTokenLogin is the
     * only caller of loginWithStoredToken.
     */
    public static CallbackTarget getUiListener(QQLoginStrategy strategy) {
        return strategy.uiListener;
    }

    public static LifeCycleEventReceiver getReceiver(QQLoginStrategy strategy) {
        return strategy.receiver;
    }

    public static Bundle getBundle(QQLoginStrategy strategy) {
        return strategy.loginExtras;
    }

    public static void triggerTokenLogin(QQLoginStrategy strategy) {
        strategy.loginWithStoredToken();
    }

    public static ActionCallback getLoginCallback(QQLoginStrategy strategy) {
        return strategy.loginCallback;
    }

    /**
     * 处理登陆错误
     * @param success 是否成功
     * @param errCode 错误码
     * @param params 登陆参数
     */
    @Override
    public void handlePreLoginResult(boolean success, int errCode, Map<String, String> params) {
        // handlePreLoginError is inherited; when set, a failure queues a QQAuthErrorToast on the
        // main looper, and if this already runs on the main thread the toast runs only after this
        // call returns, so the base class handles the result first.
        if(!success && handlePreLoginError ){
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new QQAuthErrorToast(this, errCode));
        }

        super.handlePreLoginResult(success, errCode, params);
    }

    @Override
    public void doAction(int action, Bundle extras, ActionCallback cb) {
        // Stored before validation so the early failures below report through it, and later share
        // results can reach it through getLoginCallback.
        loginCallback = cb;

        if (null == extras || null == qqApi) {
            if (null != loginCallback) {
                loginCallback.onActionComplete(false, -1, null);
            }
            return;
        }

        // Action 15 goes to the Qzone share; 9, 10, 12, 13 and 14 all go to qqShare, which picks a
        // req_type from the action; any other value fails with -1.
        switch (action) {
            case 9:
                qqShare(action, extras);
                break;
            case 12:
                qqShare(action, extras);
                break;
            case 15:
                qzoneShare(extras);
                break;
            case 10:
                qqShare(action, extras);
                break;
            case 13:
                qqShare(action, extras);
                break;
            case 14:
                qqShare(action, extras);
                break;
            default:
                if (null != loginCallback) {
                    loginCallback.onActionComplete(false, -1, null);
                }
                break;
        }
    }


    /**
     * qq空间分享
     */
    public void qzoneShare(Bundle extras) {
        Bundle params = new Bundle();

        // A missing share_title falls back to the literal "标题" and a missing share_url to an empty
        // string; image URLs are copied only when share_arryimg is present.
        params.putString("title", extras.containsKey("share_title") ? extras.getString("share_title") : "标题");
        params.putString("targetUrl", extras.containsKey("share_url") ? extras.getString("share_url") : "");
        if (extras.containsKey("share_arryimg")) {
            params.putStringArrayList("imageUrl", extras.getStringArrayList("share_arryimg"));
        }

        // The share outcome goes to uiListener, not directly to loginCallback.
        qqApi.shareToQzone(getActivity(), params, uiListener);

    }

    /**
     * QQ分享
     */
    public void qqShare(int action, Bundle extras) {

        Bundle params = new Bundle();
        params.putString("title", extras.containsKey("share_title") ? extras.getString("share_title") : "标题");
        params.putString("targetUrl", extras.containsKey("share_url") ? extras.getString("share_url") : "");
        if (extras.containsKey("share_desc"))
            params.putString("summary", extras.getString("share_desc"));
        if (extras.containsKey("back_appname"))
            params.putString("appName", extras.getString("back_appname"));

        if (extras.containsKey("share_file_path"))
            params.putString("imageLocalUrl", extras.getString("share_file_path"));

        // request_ext is read with Bundle.getInt and sent as cflag; a value stored under that key
        // with another type reads back as 0.
        if (extras.containsKey("request_ext"))
            params.putInt("cflag", extras.getInt("request_ext"));
        // Action 9 sets req_type 1, 10 sets 5 and 14 sets 6; for 10 a missing share_file_path is
        // only logged and the request is still sent, and other actions get no req_type, only a log
        // line.
        switch (action) {
            case 9:
                params.putInt("req_type", 1);
                break;
            case 10:
                params.putInt("req_type", 5);
                if (!params.containsKey("imageLocalUrl")) {
                    Log.e(LOG_TAG, "sharePhoto fileUrl is null");
                }
                break;
            case 14:
                params.putInt("req_type", 6);
                break;
            default:
                Log.e(LOG_TAG, "Share type not clear");
                break;
        }

        qqApi.shareToQQ(getActivity(), params, uiListener);

    }
}
