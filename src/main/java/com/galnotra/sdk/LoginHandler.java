/*
 * Runs the main account login. login() assembles request parameters, gathers device info on a
 * background thread and hands off to a DispatchRunnable, and onProtoResponse() turns the request-1
 * response into a User. A login strategy, held weakly from login(), may then take over through
 * executeAfterLogin. Otherwise applyLoginUser() installs and persists the user, notifies the login
 * and pay managers, reports the register or login, and dispatches success, after which
 * sendRegionIntent() broadcasts the region. Failures go through handleLoginFailure(), which may
 * start an activation-error flow on the strategy's activity instead of dispatching.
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
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginHandler extends BaseProtoHandler {

    private static final String TAG = "LoginHandler";

    /**
     * Weak, so this handler does not keep the strategy alive. getStrategy() and
     * handleLoginFailure() treat a collected strategy as absent, and applyLoginUser() clears it
     * once a login is applied.
     */
    private WeakReference<BaseLoginStrategy> strategyRef;

    // 供登录策略回调完成登录
    static void runApplyLoginUser(LoginHandler handler, User account, long appUid, String accessToken, ThirdPartyAccount tpAccount, int requestID, Map reqParams, JSONObject response) {
        // Passes straight through to the private method, adding no checks of its own.
        handler.applyLoginUser(account, appUid, accessToken, tpAccount, requestID, reqParams, response);
    }

    // 供登录策略回调发送地区信息
    static void runSendRegionIntent(LoginHandler handler, String region) {
        handler.sendRegionIntent(region);
    }

    /**
     * 登录
     */
    public void login(Map<String, String> params, Bundle extras, BaseLoginStrategy strategy){

        // Replaced on every call, so only the latest strategy is consulted when a response
        // arrives.
        strategyRef = new WeakReference<>(strategy);

        Map params1 = new HashMap<>();
        SdkCore.getInstance().fillPackageInfo(params1);
        // lang is the region code derived from the app locale, sent as a string.
        params1.put("lang", SdkConstants.LocaleRegion.getRegionCode(AppUtils.getAppLocale(SdkCore.getInstance().getContext())) + "");

        UserSessionManager userSessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
        // An activation code stored in the session manager's extras is forwarded only when it is
        // non-empty.
        if (userSessionManager.hasExtra("activate_code")){
            String code = userSessionManager.getExtra("activate_code");
            if (!TextUtils.isEmpty(code)){
                params1.put("activation_code", code);
            }
        }

        // Caller params are merged after the defaults, so any key they share with package info,
        // lang or activation_code replaces it. Device info collected next is put last and wins for
        // its keys, except when a value is empty.
        if (params != null){
            params1.putAll(params);
        }
        // Returns immediately; the DispatchRunnable receives this handler, the filled map and
        // extras only after the background thread finishes collecting.
        DeviceInfoCollector.collectDeviceInfo(params1, SdkCore.getInstance().getContext(), new DispatchRunnable(this, params1, extras));
    }

    @Override
    protected void onProtoResponse(int requestID,
                                   Map<String, String> reqParams,
                                   Bundle extras,
                                   boolean isSuccess,
                                   int errCode,
                                   JSONObject response) {
        switch (requestID){
            case 1:{
                if (isSuccess){
                    // A successful transport with a missing response or request map is still
                    // reported as failure -1.
                    if (response == null) {
                        this.dispatchEvent(requestID, false, -1, reqParams, response);
                        break;
                    }
                    if (reqParams == null) {
                        this.dispatchEvent(requestID, false, -1, reqParams, response);
                        break;
                    }
                    // app_uid and app_token identify the session user. uid and access_token, read
                    // next, are optional and decide later whether a platform session is saved.
                    long uid = response.optLong("app_uid");
                    String token = response.optString("app_token");
                    boolean is_reg = response.optBoolean("is_reg");
                    long appUid = 0;
                    String accessToken = null;
                    String phone = null;
                    String email = null;
                    String region = null;
                    String ip = null;
                    int restPoints = 0;
                    Map<LoginType, Map<String, String>> boundInfoMap = new HashMap<>();
                    if (response.has("uid")) {
                        appUid = response.optLong("uid");
                    }
                    if (response.has("access_token")) {
                        accessToken = response.optString("access_token");
                    }
                    if (response.has("phone")) {
                        phone = response.optString("phone");
                    }
                    if (response.has("email")) {
                        email = response.optString("email");
                    }
                    if (response.has("region")) {
                        region = response.optString("region");
                    }
                    if (response.has("ip")) {
                        ip = response.optString("ip");
                    }
                    if (response.has("rest_points")) {
                        restPoints = response.optInt("rest_points");
                    }
                    // Each numeric binding in 0–9 becomes a LoginType key. Value 1 is expanded
                    // from the nested array instead: every entry with a type maps through
                    // parseValue(1, type) to an optional bound_id. Example: bindings [1, 4] with
                    // nested [{type:2, id:"x"}] gives parseValue(1,2) → {bound_id: x} and
                    // parseValue(4,-1) → {}. Non-numeric entries read as -1 and, like values above
                    // 9, are skipped; combinations that parse to null are dropped.
                    if (response.has("bindings")) {
                        JSONArray array = response.optJSONArray("bindings");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                int bindingVal = array.optInt(i, -1);
                                if (bindingVal > -1 && bindingVal <= 9) {
                                    if (bindingVal == 1) {    // 为 1 的时候特殊处理
                                        if (response.has("lilith_bindings")) {
                                            JSONArray lilithArray = response.optJSONArray("lilith_bindings");
                                            if (lilithArray != null && lilithArray.length() > 0) {
                                                for (int j = 0; j < lilithArray.length(); j++) {
                                                    JSONObject tmpJson = lilithArray.optJSONObject(j);
                                                    if (tmpJson != null && tmpJson.has("type")) {
                                                        LoginType type = LoginType.parseValue(bindingVal, tmpJson.optInt("type", -1));
                                                        if (type != null) {
                                                            Map<String, String> tmpMap = new HashMap<>();
                                                            if (tmpJson.has("id")) {
                                                                tmpMap.put("bound_id", tmpJson.optString("id"));
                                                            }
                                                            boundInfoMap.put(type, tmpMap);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        LoginType type = LoginType.parseValue(bindingVal, -1);
                                        if (type != null) {
                                            boundInfoMap.put(type, new HashMap<String, String>());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Without an identity object the user is unidentified, with abuse prevention
                    // on; abuse prevention is the negation of is_adult.
                    boolean isIdentity = false;
                    boolean isAdult = true;
                    if (response.has("identity")){
                        JSONObject identityObj = response.optJSONObject("identity");
                        if (identityObj != null){
                            if (identityObj.has("is_rn")){
                                isIdentity = identityObj.optBoolean("is_rn", false);
                            }
                            if (identityObj.has("is_adult")){
                                isAdult = !identityObj.optBoolean("is_adult", false);
                            }
                        }
                    }
                    // Checked after parsing but before anything is saved: an empty token or a
                    // non-positive app_uid fails with -1 and leaves the last-login ID untouched.
                    if (TextUtils.isEmpty(token) || uid <= 0){
                        this.dispatchEvent(requestID, false, -1, reqParams, response);
                        break;
                    }
                    // Type and auth_type start from the request map and are overridden below by
                    // extras strings of the same name. A non-numeric value in either throws
                    // NumberFormatException.
                    int type = -1;
                    int authType = -1;
                    if (reqParams.containsKey("type")){
                        type = Integer.parseInt(reqParams.get("type"));
                    }
                    if (reqParams.containsKey("auth_type")){
                        authType = Integer.parseInt(reqParams.get("auth_type"));
                    }
                    // 记录本次登录账号的 ID
                    SharedPreferences lastAccountPref = SdkCore.getInstance().getSharedPreferences(SdkConstants.PrefKeys.LAST_LOGIN_ACCOUNT_KEY, Context.MODE_PRIVATE);
                    // commit() writes synchronously, and the ID is stored even if a strategy later
                    // takes over completion.
                    if (lastAccountPref != null){
                        lastAccountPref.edit().putLong("last_login_ID", uid).commit();
                    }
                    Bundle data = new Bundle();
                    ThirdPartyAccount tpAccount = null;
                    String userName = null;
                    if (null != extras){
                        if (extras.containsKey("type")){
                            type = Integer.parseInt(extras.getString("type"));
                        }
                        if (extras.containsKey("auth_type")){
                            authType = Integer.parseInt(extras.getString("auth_type"));
                        }
                        if (extras.containsKey("user_name")){
                            userName = extras.getString("user_name");
                        }
                        // A third-party record is created only when both the open ID and the
                        // access token are present, and it is tagged with the final type/auth
                        // combination.
                        if (extras.containsKey("third_party_open_id")
                                && extras.containsKey("third_party_access_token")) {
                            tpAccount = new ThirdPartyAccount(
                                    uid,
                                    LoginType.parseValue(type, authType),
                                    extras.getString("third_party_open_id"),
                                    extras.getString("third_party_access_token"));
                        }
                        // user_extra entries become the new user's extras; a missing or empty
                        // bundle adds nothing.
                        if (extras.containsKey("user_extra")){
                            Bundle bundle = extras.getBundle("user_extra");
                            if (null != bundle && !bundle.isEmpty()){
                                data.putAll(bundle);
                            }
                        }
                    }
                    int limitDeviceCount = 0;
                    boolean isSafe = true;
                    if (response.has("charge_limit")) {
                        JSONObject chargeLimitJson = response.optJSONObject("charge_limit");
                        if (chargeLimitJson != null && chargeLimitJson.has("is_safe")) {
                            // An is_safe of 0, or no is_safe at all, keeps the account safe; any
                            // non-zero value, e.g. 1, marks it unsafe.
                            isSafe = !(chargeLimitJson.optInt("is_safe", 0) != 0);
                        }
                        if (chargeLimitJson != null && chargeLimitJson.has("limit_devices")) {
                            limitDeviceCount = chargeLimitJson.optInt("limit_devices");
                        }
                    }
                    // The account is built only from this response and extras; nothing is carried
                    // over from the previous session user.
                    User account = new User(uid, token, LoginType.parseValue(type, authType));
                    account.setName(userName);
                    account.setSafe(isSafe);
                    account.setLimitDeviceCount(limitDeviceCount);
                    account.userInfo.setNewReg(is_reg);
                    account.userInfo.setIdentified(isIdentity);
                    account.userInfo.setAbusePrevented(isAdult);
                    account.userInfo.setUserRegion(region);
                    account.userInfo.setIp(ip);
                    account.userInfo.setRestPoint(restPoints);
                    if (!TextUtils.isEmpty(phone)) {
                        account.userInfo.setAssociatePhone(phone);
                    }
                    if (!TextUtils.isEmpty(email)) {
                        account.userInfo.setAssociateEmail(email);
                    }

                    // 记录用户之前已绑定的帐号
                    if (account.getLoginType() == LoginType.TYPE_MOBILE_LOGIN) {
                        // For mobile login, the bound entry for the player-id/password login type
                        // is removed before the map is stored.
                        boundInfoMap.remove(LoginType.TYPE_LILITH_LOGIN);
                    }
                    account.userInfo.addBoundLoginTypes(boundInfoMap);
                    // 设置当前登录用户的 userExtra
                    account.userInfo.putUserExtra(data);

                    BaseLoginStrategy strategy = getStrategy();
                    LoginStrategyCallback callback = new LoginStrategyCallback(this, tpAccount, appUid, accessToken, requestID, reqParams, response, region);
                    // When the strategy exists and returns true, it owns completion, and neither
                    // applyLoginUser nor sendRegionIntent runs here. The callback is built with
                    // the same data those calls would use.
                    if (strategy != null && strategy.executeAfterLogin(account, response, callback)){
                        break;
                    } else {
                        // Success is dispatched inside applyLoginUser, before the region broadcast
                        // is sent.
                        applyLoginUser(account, appUid, accessToken, tpAccount, requestID, reqParams, response);
                        sendRegionIntent(region);
                    }

                } else {
                    handleLoginFailure(requestID, errCode, reqParams, extras, response);
                }
            } break;
        }
    }

    /**
     * The order is session user, database, manager hooks, report, then the success event, so
     * listeners of the event find the user already stored.
     */
    private void applyLoginUser(User account, long appUid, String accessToken, ThirdPartyAccount tpAccount, int requestID, Map<String, String> reqParams, JSONObject response) {

        // 这里更新保存在内存中的 User, 这里的 user 刚刚生成，不需要深拷贝
        if (strategyRef != null){
            // Clears the strategy so a later failure on this handler no longer routes to its
            // activity.
            strategyRef.clear();
        }
        ((UserSessionManager)SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).setUser(account);

        // 将当前帐号信息存到数据库
        AccountDatabaseHelper dbHelper = (AccountDatabaseHelper) SdkCore.getInstance().getDbHelper(0);
        // A platform session row is saved only when both uid and access_token came back; otherwise
        // the plain user is saved.
        if (appUid > 0 && !TextUtils.isEmpty(accessToken)) {
            UserSession userSession = new UserSession(account);
            userSession.setSessionId(appUid);
            userSession.setToken(accessToken);
            dbHelper.savePlatformAccount(userSession);
        } else {
            dbHelper.saveUser(account);
        }

        Map<String, String> userExtra = account.userInfo.getUserExtra();
        // Extras are written only when non-empty.
        if (null != userExtra && !userExtra.isEmpty()) {
            dbHelper.saveUserExtras(account, userExtra, true);
        }

        if (null != tpAccount){
            dbHelper.saveThirdPartyAccount(tpAccount, true);
        }
        // Every login manager gets doAfterLogin and every pay manager gets reConsumePurchased,
        // invoked by name through call(); null entries are skipped.
        for (BaseManager tmpManager : SdkCore.getInstance().getManagerCenter().getLoginManagers()) {
            if (tmpManager != null) {
                tmpManager.call("doAfterLogin");
            }
        }

        for (BaseManager tmpManager : SdkCore.getInstance().getManagerCenter().getPayManagers()) {
            if (tmpManager != null) {
                tmpManager.call("reConsumePurchased");
            }
        }

        // 按是否新注册分别上报
        if (account.userInfo.isNewReg()) {
            // Exactly one report per applied login: register when is_reg was true, login
            // otherwise.
            SdkCore.getInstance().getReporterCenter().dispatchRegister();
        } else {
            SdkCore.getInstance().getReporterCenter().dispatchLogin();
        }

        // 登录成功
        this.dispatchEvent(requestID, true, 0, reqParams, response);
    }

    /**
     * Sends a broadcast of type 7 with the region to an action derived from the SDK package name.
     */
    private void sendRegionIntent(String region) {
        // An empty or null region sends nothing.
        if (!TextUtils.isEmpty(region)) {
            Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(SdkCore.getInstance().getContext()));
            intent.putExtra("type", 7);
            intent.putExtra("region", region);
            SdkCore.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Error 150 with a live, non-finishing strategy activity posts ActivationErrorRunnable to the
     * main thread and dispatches no failure here. Every other case, including a collected or
     * cleared strategy, logs and dispatches the failure with errCode.
     */
    private void handleLoginFailure(int requestID, int errCode, Map<String, String> reqParams, Bundle extras, JSONObject response) {
        if (strategyRef != null) {
            BaseLoginStrategy strategy = strategyRef.get();
            if (strategy != null) {
                Activity activity = strategy.getActivity();
                if (activity != null && !activity.isFinishing() && errCode == 150) {
                    new Handler(Looper.getMainLooper()).post(new ActivationErrorRunnable(this, activity, reqParams, requestID, extras));
                    return;
                }
            }
        }
        LogUtils.re(TAG, "login failed, errCode = " + errCode);
        this.dispatchEvent(requestID, false, errCode, reqParams, response);
    }

    /**
     * Null before the first login() and once the strategy is cleared or collected.
     */
    private BaseLoginStrategy getStrategy() {
        return strategyRef == null ? null : strategyRef.get();
    }

}
