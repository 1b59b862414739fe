/*
 * Implements the service side of the cross-process interface by forwarding each call into the
 * SdkCore singleton: its reporter center, user manager, preferences, config store, diagnoser and
 * worker threads. Calls that need a logged-in user read it from the core UserSessionManager. Those
 * calls answer through a RemoteCallback via sendResult, which hands the callback a fresh Bundle
 * with an optional errMsg. Some work goes to worker threads or is posted to the main looper, so
 * the calling thread returns before that work runs. Subclasses supply handleIntent. A block of
 * interface methods throw on every call instead of doing work.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跨进程通信业务接口实现
 */
public abstract class RemoteProxy extends RemoteService.RemoteServiceStub {
    private static final String TAG = "SDKRemoteProxy";

    /**
     * Held weakly so the proxy doesn't keep the context alive. It stays null when the constructor
     * receives a null context.
     */
    private WeakReference<Context> contextRef;

    public RemoteProxy(Context context) {
        if (context != null) {
            contextRef = new WeakReference<Context>(context);
        }
    }

    /**
     * Returns null both when no context was given and when the referenced context has been
     * collected, so callers must check.
     */
    protected Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    public void onIntentReceived(Intent intent) {

    }

    public abstract void handleIntent(Intent intent);

    /**
     * Copies the optional bundle into a new Bundle, leaving the caller's bundle untouched. errMsg
     * is added only for a non-empty msg. Because putString runs after putAll, msg replaces any
     * errMsg already in bundle. A null callback makes this a no-op. A RemoteException is logged
     * and swallowed, so callers never see it.
     */
    public final void sendResult(RemoteCallback callback, boolean success, int code, String msg, Bundle bundle) {
        if (callback != null) {
            Bundle ex = new Bundle();
            if (bundle != null) {
                ex.putAll(bundle);
            }

            if (!TextUtils.isEmpty(msg)) {
                ex.putString("errMsg", msg);
            }
            try {
                callback.onResult(success, code, ex);
            } catch (RemoteException e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }
    }

    /**
     * Builds the same reply bundle as sendResult but lets a RemoteException propagate, leaving the
     * caller to decide what a failed delivery means.
     */
    protected final void sendResultOrThrow(RemoteCallback callback, boolean success, int code, String msg, Bundle bundle) throws RemoteException {
        if (callback != null) {
            Bundle ex = new Bundle();
            if (bundle != null) {
                ex.putAll(bundle);
            }

            if (!TextUtils.isEmpty(msg)) {
                ex.putString("errMsg", msg);
            }

            callback.onResult(success, code, ex);
        }
    }

    @Override
    public void setHeartbeat(long interval) {
        SdkCore.getInstance().runDelayed(interval);
    }

    @Override
    public void setConfig(Bundle bundle) {
        SdkCore.getInstance().addOuterConfig(bundle);
    }

    @Override
    public void setMode(int mode) {
        BaseActivity.setOrientation(mode);
    }

    /**
     * Nothing changes when tag is empty. An empty or null secondTag becomes the empty country; for
     * example ("zh", null) yields new Locale("zh", "").
     */
    @Override
    public void setProperty(String tag, String secondTag) {
        if (!TextUtils.isEmpty(tag)) {
            // 设置语言环境
            BaseActivity.setLocale(new Locale(tag, TextUtils.isEmpty(secondTag) ? "" : secondTag));
        }
    }

    /**
     * Always returns a Bundle. It is empty when no user is logged in; otherwise it holds the User
     * under the key "User".
     */
    @Override
    public Bundle getConfig() {
        UserSessionManager userSessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
        User user = userSessionManager.getUser();
        Bundle config = new Bundle();
        if (user != null) {
            config.putSerializable("User", user);
        }
        return config;
    }

    /**
     * Unlike getConfig, returns null when no user is logged in. Otherwise it builds a UserInfo
     * from the user's info with UserInfo.from and adds the extras stored for that user by database
     * helper 0. The result is serialized under "UserInfo".
     */
    @Override
    public Bundle getStatus() {
        UserSessionManager userSessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
        User user = userSessionManager.getUser();
        Bundle status = null;
        if (user != null) {
            status = new Bundle();
            UserInfo userInfo = UserInfo.from(user.userInfo);
            AccountDatabaseHelper accountDatabaseHelper = (AccountDatabaseHelper) SdkCore.getInstance().getDbHelper(0);
            userInfo.putUserExtra(accountDatabaseHelper.getUserExtras(user));
            status.putSerializable("UserInfo", userInfo);
        }
        return status;
    }

    /**
     * True only when a user is logged in and that user's info reports isNewReg. False when there
     * is no user.
     */
    @Override
    public boolean isReady() {
        UserSessionManager userSessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
        User user = userSessionManager.getUser();
        return user != null && user.userInfo.isNewReg();
    }

    /**
     * Removes only the last_login_ID entry from the preferences file named by
     * LAST_LOGIN_ACCOUNT_KEY. commit writes synchronously, so the removal is stored before this
     * returns.
     */
    @Override
    public void reset() {
        SharedPreferences preferences = SdkCore.getInstance().getSharedPreferences(SdkConstants.PrefKeys.LAST_LOGIN_ACCOUNT_KEY, Context.MODE_PRIVATE);
        if (preferences != null) {
            preferences.edit().remove("last_login_ID").commit();
        }
    }

    /**
     * The tag and event methods pass their arguments unchanged to the reporter center. The
     * variants that take control pass it as the first argument of the matching ...ToReporter
     * method.
     */
    @Override
    public void setTags(String event, String action, String[] params) {
        SdkCore.getInstance().getReporterCenter().reportEvent(event, action, params);
    }

    @Override
    public void updateTags(int control, String event, String action, String[] params) {
        SdkCore.getInstance().getReporterCenter().reportEventToReporter(control, event, action, params);
    }

    @Override
    public void logEvent(String event, String action, String tags, double revenue, String[] params) {
        SdkCore.getInstance().getReporterCenter().reportEventWithRevenue(event, action, tags, revenue, params);
    }

    @Override
    public void reportEvent(int control, String event, String action, String tags, double revenue, String[] params) {
        SdkCore.getInstance().getReporterCenter().reportEventWithRevenueToReporter(control, event, action, tags, revenue, params);
    }

    /**
     * Dispatches event 102 with argument 1. Then every non-null manager gets resetWorker, followed
     * by refreshUnHandledPurchase only while a user is logged in; the user is re-read for each
     * manager.
     */
    @Override
    public void setExtras(Bundle bundle) {
        SdkCore.getInstance().dispatchEvent(102, new Object[]{1});
        UserSessionManager userSessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
        for (BaseManager m : SdkCore.getInstance().getManagerCenter().getManagers()) {
            if (m != null) {
                m.call("resetWorker");
                if (userSessionManager.getUser() != null) {
                    m.call("refreshUnHandledPurchase");
                }
            }
        }
    }

    /**
     * Ignores the bundle and only dispatches event 102 with argument 4. Across this code, 102
     * carries 1 from setExtras, 2 from ResumeTask, 3 from PauseTask and 4 from here.
     */
    @Override
    public void updateExtras(Bundle bundle) {
        SdkCore.getInstance().dispatchEvent(102, new Object[]{4});
    }

    /**
     * Posts a ResumeTask to the main looper, so the reporters' resume dispatch with this bundle
     * runs on the UI thread after this call returns.
     */
    @Override
    public void saveState(Bundle bundle) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new ResumeTask(this, bundle));
    }

    /**
     * Counterpart of saveState that posts a PauseTask, so the pause dispatch runs on the main
     * thread.
     */
    @Override
    public void restoreState(Bundle bundle) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new PauseTask(this, bundle));
    }

    /**
     * Only a Throwable stored under "ex" reaches LogUtils.crash, together with deadline and
     * prefix. Any other value, or a missing key, is ignored.
     */
    @Override
    public void sendEvent(long deadline, String prefix, Bundle ex) {
        Serializable s = ex.getSerializable("ex");
        if (s instanceof Throwable) {
            LogUtils.crash(deadline, prefix, (Throwable) s);
        }
    }

    /**
     * Flattens params into a JSONObject of string values via toString, skipping entries whose key
     * or value is null. An entry whose put throws JSONException is logged and skipped. A null or
     * empty map still logs an empty object. For example, {a=1, b=null} becomes {"a":"1"}.
     */
    @Override
    public void setParams(String category, String name, Map params) {
        JSONObject jo = new JSONObject();
        if (params != null && !params.isEmpty()) {
            for (Object key : params.keySet()) {
                if (key != null && params.get(key) != null) {
                    try {
                        jo.put(key.toString(), params.get(key).toString());
                    } catch (JSONException e) {
                        LogUtils.w(TAG, "warning:", e);
                    }
                }
            }
        }
        LogUtils.re(category, name, jo);
    }

    /**
     * A positive level is stored under the login background key. Zero or a negative level removes
     * that key, so 0 clears the setting instead of storing 0.
     */
    @Override
    public void setLevel(int level) {
        if (level > 0) {
            SdkCore.getInstance().getWritableConfig().putInt("lilith_sdk_login_bg_res_id", level);
        } else {
            SdkCore.getInstance().getWritableConfig().remove("lilith_sdk_login_bg_res_id");
        }
    }

    /**
     * Fails with code 4 when no user is logged in and with 5 when the user's login types lack
     * TYPE_QUICK_LOGIN, checked in that order. Otherwise it builds app_uid and app_token params
     * plus package info. It then starts a ResetQuickAccountThread with this proxy, the callback
     * and the params, so no result is sent from here.
     */
    @Override
    public void removeCallback(RemoteCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        UserSessionManager userSessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
        User user = userSessionManager.getUser();
        if (user == null) {
            sendResult(callback, false, 4, "No user logged in", null);
            return;
        }

        // 判断用户类型是否为快速登录帐号
        if (!user.userInfo.containsLoginType(LoginType.TYPE_QUICK_LOGIN)) {
            sendResult(callback, false, 5, "Incorrect login type", null);
            return;
        }

        params.put("app_uid", user.getAppUid() + "");
        params.put("app_token", user.getAppToken());
        SdkCore.getInstance().fillPackageInfo(params);
        new ResetQuickAccountThread(this, callback, params).start();
    }

    /**
     * Asks every non-null manager for getUnHandledTransactions and concatenates only List results.
     * A manager returning null or another type adds nothing, so the result is an empty list when
     * no manager has any.
     */
    @Override
    public List getPendingEvents() {
        List transactions = new ArrayList();
        for (BaseManager manager : SdkCore.getInstance().getManagerCenter().getManagers()) {
            if (manager != null) {
                Object retVal = manager.call("getUnHandledTransactions");
                if (retVal != null && retVal instanceof List) {
                    transactions.addAll((List) retVal);
                }
            }
        }
        return transactions;
    }

    /**
     * Checks run in a fixed order with distinct codes: no user gives 4, then point above the
     * user's rest point gives -50, then point <= 0 or an empty scene gives -44. For example, point
     * 0 with a rest point of 10 passes the -50 check and fails with -44. Point 20 with a rest
     * point of 10 fails with -50 even if scene is empty.
     */
    @Override
    public void addListener(int point, String scene, RemoteCallback callback) {
        UserSessionManager userSessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
        User user = userSessionManager.getUser();
        if (user == null) {
            sendResult(callback, false, 4, "No user infor", null);
            return;
        }
        if (point > user.userInfo.getRestPoint()) {
            sendResult(callback, false, -50, "not enough for pay", null);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();

        if (point <= 0 || TextUtils.isEmpty(scene)) {
            sendResult(callback, false, -44, "Invalid parameter", null);
            return;
        }
        params.put("app_uid", user.getAppUid() + "");
        params.put("app_token", user.getAppToken());
        params.put("app_id", AppUtils.getConfigValue(SdkCore.getInstance().getContext(), "lilith_sdk_app_id", null));
        // device_id1 is put as returned, while device_id2 below is added only when an Android ID
        // is available.
        params.put("device_id1", DeviceUtils.getGoogleAdId(SdkCore.getInstance().getContext()));
        String id2 = DeviceUtils.getAndroidId(SdkCore.getInstance().getContext());
        if (!TextUtils.isEmpty(id2)) {
            params.put("device_id2", id2);
        }
        params.put("plat_type", "1");
        params.put("context", scene);
        params.put("amount", point + "");
        // The request runs on the worker pool and ConsumePointsThread receives the callback, so
        // any result arrives asynchronously.
        SdkCore.getInstance().getThreadManager().getWorkerPool().execute(new ConsumePointsThread(this, callback, params));
    }

    /**
     * Rejects with -1 when point is not positive or when channel, itemId or itemOption is empty;
     * itemName is not checked. Valid input only queues an EmptyCallbackRunnable on the worker
     * pool; it gets this proxy but none of the arguments.
     */
    @Override
    public void requestAuth(int point, String channel, String itemId, String itemName, String itemOption, RemoteCallback callback) {
        if (point <= 0 || TextUtils.isEmpty(channel) || TextUtils.isEmpty(itemId) || TextUtils.isEmpty(itemOption)) {
            sendResult(callback, false, -1, "Invalid parameter", null);
            return;
        }

        SdkCore.getInstance().getThreadManager().getWorkerPool().execute(new EmptyCallbackRunnable(this));
    }

    @Override
    public void flush() {
        SdkCore.getInstance().getSessionCenter().finishAllExceptRoot();
    }

    /**
     * This method and each method from bind to removeListener below throw LilithSDKException on
     * every call, so a caller gets an error instead of a result.
     */
    @Override
    public void updateBatch(String[] e, String[] d) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * The value is a bit mask, not a time. Bit 0 is set when ex carries a key_event and the event
     * recorder's dispatch with 1L and opcode returns true, so the result is only ever 0 or 1.
     */
    @Override
    public long getTimestamp(int opcode, Bundle ex) {
        long methodId = 0L;
        if (ex != null && ex.containsKey("key_event")) {
            KeyEvent event = ex.getParcelable("key_event");
            // 事件被处理时置位1
            if (SdkCore.getInstance().getEventRecorder().dispatch(1L, event, opcode)) {
                methodId |= 1L;
            }
        }
        return methodId;
    }

    /**
     * Acts only on a non-null bundle containing "url". Its value is cast to java.net.URL before it
     * is added to the diagnoser.
     */
    @Override
    public void applyConfig(Bundle bundle) {
        if (bundle != null && bundle.containsKey("url")) {
            SdkCore.getInstance().getDiagnoser().addUrl((URL) bundle.getSerializable("url"));
        }
    }

    /**
     * Returns whatever the diagnoser's upload call returns.
     */
    @Override
    public boolean isConnected() {
        return SdkCore.getInstance().getDiagnoser().upload();
    }

    /**
     * Registers the callback with SdkCore and returns the key string produced by that
     * registration.
     */
    @Override
    public String getKeyFor(RemoteCallback callback) {
        return SdkCore.getInstance().registerCallback(callback);
    }

    @Override
    public void bind(String key, RemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void unbind(String key, RemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void subscribeCount(String tag, String token, int count, RemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void subscribe(String tag, int count, RemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void subscribeAll(String[] token, RemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void unsubscribe(String tag, int code, RemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void connect(Bundle cfg, RemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public boolean isSupported(String token) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void unregister(RemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public boolean isInitialized() {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void removeListener(RemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }
}
