/*
 * Registers an account and, on success, turns the server's reply into the logged-in session.
 * register gathers package info, locale, auth type, player id, encoded password and any stored
 * activation code, passes them to DeviceInfoCollector, and RegisterRunnable then sends request
 * code 2. The response builds a User, stores it in UserSessionManager, saves a platform session
 * and the last-login id, runs the post-login and pay hooks, dispatches the event and broadcasts
 * the region. Error 150 with a live Activity reopens the activation-code dialog; other failures
 * are dispatched directly.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterModel
extends BaseProtoHandler {
    private static final String TAG;

    public void register(String playerId, String password, LoginType loginType) {
        // An empty id or password sends nothing and dispatches no event.
        if (!TextUtils.isEmpty(playerId) && !TextUtils.isEmpty(password)) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            SdkCore.getInstance().fillPackageInfo(hashMap);
            hashMap.put("lang", "" + SdkConstants.LocaleRegion.getRegionCode(AppUtils.getAppLocale(SdkCore.getInstance().getContext())));
            // A null loginType is sent as auth type -1 and stored as type -1 in the bundle; the
            // response handler reads both back to rebuild the LoginType.
            hashMap.put("auth_type", "" + (loginType == null ? -1 : loginType.getAuthType()));
            hashMap.put("player_id", playerId);
            hashMap.put("pass", PasswordEncoder.encode(password));
            // The bundle travels with the request and comes back in onProtoResponse, carrying the
            // name and type used to build the User from the reply.
            Bundle bundle = new Bundle();
            bundle.putString("user_name", playerId);
            bundle.putString("type", (loginType == null ? -1 : loginType.getLoginType()) + "");
            UserSessionManager userSessionManager = (UserSessionManager)SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
            if (userSessionManager.hasExtra("activate_code")) {
                String activationCode = userSessionManager.getExtra("activate_code");
                if (!TextUtils.isEmpty(activationCode)) {
                    hashMap.put("activation_code", activationCode);
                }
            }
            // collectDeviceInfo receives the map and RegisterRunnable; RegisterRunnable sends
            // request code 2 with that same map and bundle.
            DeviceInfoCollector.collectDeviceInfo(hashMap, SdkCore.getInstance().getContext(), new RegisterRunnable(this, hashMap, bundle));
        }
    }

    @Override
    protected void onProtoResponse(int requestCode, Map<String, String> map, Bundle bundle, boolean success, int errCode, JSONObject result) {
        switch (requestCode) {
            default: {
                return;
            }
            case 2: {
                if (success) {
                    if (result != null && map != null) {
                        long appUid = result.optLong("app_uid");
                        String appToken = result.optString("app_token");
                        long uid = result.optLong("uid");
                        String region = result.optString("region");
                        String accessToken = result.optString("access_token");
                        // A reply counts as a registration only with a non-empty app token and a
                        // positive app uid; otherwise the event fails with -1, as it does when the
                        // result or the map is null.
                        if (!TextUtils.isEmpty(appToken) && appUid > 0L) {
                            int typeValue;
                            String userName;
                            if (bundle != null) {
                                userName = bundle.containsKey("user_name") ? bundle.getString("user_name") : null;
                                // The stored type is the integer string that register wrote, for
                                // example "-1" when no login type was given.
                                typeValue = bundle.containsKey("type") ? Integer.parseInt(bundle.getString("type")) : -1;
                            } else {
                                typeValue = -1;
                                userName = null;
                            }
                            int authType = map.containsKey("auth_type") ? Integer.parseInt(map.get("auth_type")) : -1;
                            boolean safe = true;
                            int limitDevices;
                            if (result.has("charge_limit")) {
                                JSONObject chargeLimit = result.optJSONObject("charge_limit");
                                if (chargeLimit != null && chargeLimit.has("is_safe")) {
                                    // is_safe is inverted: 0, or a missing key, means safe, and
                                    // any other number marks the user unsafe. A missing
                                    // charge_limit keeps safe true and the device limit 0.
                                    safe = chargeLimit.optInt("is_safe", 0) == 0;
                                }
                                limitDevices = 0;
                                if (chargeLimit != null && chargeLimit.has("limit_devices")) {
                                    limitDevices = chargeLimit.optInt("limit_devices");
                                }
                            } else {
                                limitDevices = 0;
                            }
                            LoginType loginType = LoginType.parseValue(typeValue, authType);
                            User user = new User(appUid, appToken, loginType);
                            user.setName(userName);
                            user.setSafe(safe);
                            user.setLimitDeviceCount(limitDevices);
                            // The user is flagged as newly registered and given the reply's region
                            // before being stored as the session user.
                            user.userInfo.setNewReg(true);
                            user.userInfo.setUserRegion(region);
                            ((UserSessionManager)SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).setUser(user);
                            AccountDatabaseHelper accountDatabaseHelper = (AccountDatabaseHelper)SdkCore.getInstance().getDbHelper(0);
                            // A platform session is saved only when the reply also has a positive
                            // uid and a non-empty access token.
                            if (uid > 0L && !TextUtils.isEmpty(accessToken)) {
                                UserSession userSession = new UserSession(user);
                                userSession.setSessionId(uid);
                                userSession.setToken(accessToken);
                                accountDatabaseHelper.savePlatformAccount(userSession);
                            }
                            SharedPreferences preferences = SdkCore.getInstance().getSharedPreferences(SdkConstants.PrefKeys.LAST_LOGIN_ACCOUNT_KEY, Context.MODE_PRIVATE);
                            if (preferences != null) {
                                // commit writes synchronously, so the last-login id is stored
                                // before the login hooks run.
                                preferences.edit().putLong("last_login_ID", appUid).commit();
                            }
                            // Each login manager gets doAfterLogin and each pay manager gets
                            // reConsumePurchased; null entries are skipped.
                            for (BaseManager baseManager : SdkCore.getInstance().getManagerCenter().getLoginManagers()) {
                                if (baseManager == null) continue;
                                baseManager.call("doAfterLogin");
                            }
                            for (BaseManager baseManager : SdkCore.getInstance().getManagerCenter().getPayManagers()) {
                                if (baseManager == null) continue;
                                baseManager.call("reConsumePurchased");
                            }
                            // The success event is dispatched before the region broadcast, so
                            // listeners see the login first.
                            this.dispatchEvent(requestCode, true, 0, map, result);
                            this.notifyRegion(region);
                            return;
                        }
                        this.dispatchEvent(requestCode, false, -1, map);
                        return;
                    }
                    this.dispatchEvent(requestCode, false, -1, map);
                    return;
                }
                this.handleRegisterError(requestCode, errCode, map, bundle, result);
                return;
            }
        }
    }

    private void notifyRegion(String region) {
        // An empty region sends no broadcast; otherwise the intent, whose action is the SDK
        // package name, carries type 7 and the region.
        if (!TextUtils.isEmpty(region)) {
            Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(SdkCore.getInstance().getContext()));
            intent.putExtra("type", 7);
            intent.putExtra("region", region);
            SdkCore.getInstance().sendBroadcast(intent);
        }
    }

    private void handleRegisterError(int requestCode, int errCode, Map<String, String> map, Bundle bundle, JSONObject result) {
        Activity activity;
        block3 : {
            // peek supplies the Activity for the dialog; a null or finishing Activity rules out
            // the retry.
            activity = SdkCore.getInstance().getSessionCenter().peek();
            // Error 150 asks the user for the activation code again
            if (activity != null && !activity.isFinishing() && errCode == 150) break block3;
            LogUtils.re(TAG, "register failed, errCode = " + errCode);
            this.dispatchEvent(requestCode, false, errCode, map, result);
            return;
        }
        // The toast and dialog are posted to the main looper, because Android views must be
        // created on the main thread.
        new Handler(Looper.getMainLooper()).post(new RegisterErrorRunnable(this, activity, map, requestCode, bundle));
    }

    static {
        TAG = "RegisterHandler";
    }
}
