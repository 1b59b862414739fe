/*
 * Handles the secondary login flows, player-id/password login and login with another account type,
 * both sent on top of an existing session user. loginWithPassword() builds parameters and goes
 * through loginWithParams() as request 3, while loginWithType() sends request 6 directly. For each
 * success, onProtoResponse() builds a new User, carries over data from the current session user,
 * makes it the session user and persists it before dispatching. Without a session user, both entry
 * points report failure -3 synchronously through onProtoResponse instead of sending.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayerLoginHandler extends BaseProtoHandler {

    /**
     * 用请求参数登录账号
     */
    public void loginWithParams(Map<String, String> params, Bundle extras){
        Map<String, String> params1 = new HashMap<>();
        SdkCore.getInstance().fillPackageInfo(params1);
        if (params != null){
            params1.putAll(params);
        }
        sendRequestWithBundle(3, params1, extras);
    }

    /**
     * 用玩家 id 和 明文密码 登录账号
     * @param userName      玩家id，用户自定义的名字
     * @param pwd           明文密码
     */
    public void loginWithPassword(String userName, String pwd, Bundle extras){
        // An empty user name or password returns with no event at all.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("player_id", userName); // 用户名
        // The plain password never enters the map; only PasswordEncoder's output does.
        params.put("pass", PasswordEncoder.encode(pwd));    // 加密后的登录密码
        params.put("is_reg", "1");
        params.put("type", LoginType.TYPE_LILITH_LOGIN.getLoginType() + "");
        params.put("auth_type", LoginType.TYPE_LILITH_LOGIN.getAuthType() + "");

        // 带上已登录的账号信息
        User user = ((UserSessionManager)SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
        if (user != null) {
            params.put("app_uid", user.getAppUid() + "");
            params.put("app_token", user.getAppToken());
        }
        // user_name is put before extras are merged, so a user_name in extras replaces it. The
        // request-3 handler reads it back as the account name.
        if (user != null) {
            Bundle bundle = new Bundle();
            bundle.putString("user_name", userName);
            if (extras != null){
                bundle.putAll(extras);
            }
            this.loginWithParams(params, bundle);
        } else {
            // Goes through the normal failure branch of request 3, so listeners get errCode -3
            // with these params.
            onProtoResponse(3, params, extras, false, -3, null);
        }
    }

    /**
     * 用第三方帐号登录
     */
    public void loginWithType(LoginType loginType, Bundle extras) {
        if (loginType == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // type and auth_type are put before fillPackageInfo, so package info would replace them if
        // it used the same keys.
        params.put("type", String.valueOf(loginType.getLoginType()));
        params.put("auth_type", String.valueOf(loginType.getAuthType()));
        SdkCore.getInstance().fillPackageInfo(params);

        // 带上已登录的账号信息
        User user = ((UserSessionManager)SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
        if (user != null) {
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("app_token", user.getAppToken());
            sendRequestWithBundle(6, params, extras);
        } else {
            // 没有已登录账户，直接返回错误
            onProtoResponse(6, params, extras, false, -3, null);
        }

    }

    @Override
    protected void onProtoResponse(int requestID,
                                   Map<String, String> reqParams,
                                   Bundle extras,
                                   boolean isSuccess,
                                   int errCode,
                                   JSONObject response) {
        switch (requestID){
            case 3: {
                if (isSuccess){
                    // As in the main login, a missing response or request map fails with -1.
                    if (response == null) {
                        this.dispatchEvent(requestID, false, -1, reqParams);
                        break;
                    }
                    if (reqParams == null) {
                        this.dispatchEvent(requestID, false, -1, reqParams);
                        break;
                    }
                    long uid = response.optLong("app_uid");
                    String uToken = response.optString("app_token");
                    long appUid = 0;
                    String accessToken = null;
                    Map<String, String> boundInfoMap = new HashMap<>();
                    if (response.has("uid")) {
                        appUid = response.optLong("uid");
                    }
                    if (response.has("access_token")) {
                        accessToken = response.optString("access_token");
                    }
                    // player_id from the response becomes the bound_id passed into the User
                    // constructor.
                    if (response.has("player_id")) {
                        boundInfoMap.put("bound_id", response.optString("player_id"));
                    }

                    // An empty app_token or a non-positive app_uid fails with -1 before any state
                    // changes.
                    if (TextUtils.isEmpty(uToken) || uid <= 0){
                        this.dispatchEvent(requestID, false, -1, reqParams);
                        break;
                    }
                    // Unlike the main login, type and auth_type come only from the request map,
                    // and extras supply only the name, the third-party account and user extras.
                    // For example, password login sends the player-id login type pair, so the
                    // account is built with that LoginType. A non-numeric value throws
                    // NumberFormatException.
                    int type = -1;
                    int authType = -1;
                    if (reqParams.containsKey("type")){
                        type = Integer.parseInt(reqParams.get("type"));
                    }
                    if (reqParams.containsKey("auth_type")){
                        authType = Integer.parseInt(reqParams.get("auth_type"));
                    }
                    Bundle data = new Bundle();
                    ThirdPartyAccount tpAccount = null;
                    String userName = null;
                    if (null != extras){
                        if (extras.containsKey("user_name")){
                            userName = extras.getString("user_name");
                        }
                        if (extras.containsKey("third_party_open_id")
                                && extras.containsKey("third_party_access_token")) {
                            tpAccount = new ThirdPartyAccount(
                                    uid,
                                    LoginType.parseValue(type, authType),
                                    extras.getString("third_party_open_id"),
                                    extras.getString("third_party_access_token"));
                        }
                        if (extras.containsKey("user_extra")){
                            Bundle bundle = extras.getBundle("user_extra");
                            if (null != bundle && !bundle.isEmpty()){
                                data.putAll(bundle);
                            }
                        }
                    }
                    // Safe flag, device limit and existing bindings are inherited from the current
                    // session user when one exists; otherwise they stay as the constructor sets
                    // them.
                    User account = new User(uid, uToken, LoginType.parseValue(type, authType), boundInfoMap);
                    account.setName(userName);
                    UserSessionManager userSessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
                    final User curUser = userSessionManager.getUser();
                    if (curUser != null) {
                        account.setSafe(curUser.isSafe());
                        account.setLimitDeviceCount(curUser.getLimitDeviceCount());

                        // 添加之前已绑定的帐号
                        account.userInfo.addBoundLoginTypes(curUser.userInfo.getBoundInfoMap());
                    }
                    // 设置当前登录用户的 userExtra
                    account.userInfo.putUserExtra(data);

                    // 设置当前用户信息
                    userSessionManager.setUser(account);
                    AccountDatabaseHelper dbHelper = (AccountDatabaseHelper) SdkCore.getInstance().getDbHelper(0);

                    // A platform session is saved only when uid and access_token both came back;
                    // otherwise the plain user is saved.
                    if (appUid > 0 && !TextUtils.isEmpty(accessToken)) {
                        UserSession userSession = new UserSession(account);
                        userSession.setSessionId(appUid);
                        userSession.setToken(accessToken);
                        dbHelper.savePlatformAccount(userSession);
                    } else {
                        dbHelper.saveUser(account);
                    }

                    // 将当前帐号信息存到数据库
                    Map<String, String> userExtra = account.userInfo.getUserExtra();
                    if (null != userExtra && !userExtra.isEmpty()){
                        dbHelper.saveUserExtras(account, userExtra, true);
                    }

                    if (null != tpAccount){
                        dbHelper.saveThirdPartyAccount(tpAccount, true);
                    }

                    // Unlike the main login, the last-login ID is written after the database
                    // saves.
                    SharedPreferences lastAccountPref = SdkCore.getInstance().getSharedPreferences(SdkConstants.PrefKeys.LAST_LOGIN_ACCOUNT_KEY, Context.MODE_PRIVATE);
                    if (lastAccountPref != null){
                        lastAccountPref.edit().putLong("last_login_ID", uid).commit();
                    }

                    // Success for request 3 carries the response; request 6 events below do not.
                    this.dispatchEvent(requestID, true, 0, reqParams, response);

                } else {
                    this.dispatchEvent(requestID, false, errCode, reqParams, response);

                }
            } break;
            // Login with another account type, keeping the current user's extras and bindings.
            case 6: {
                if (isSuccess) {
                    if (response == null) {
                        this.dispatchEvent(requestID, false, -1, reqParams);
                        break;
                    }
                    if (reqParams == null) {
                        this.dispatchEvent(requestID, false, -1, reqParams);
                        break;
                    }
                    long uid = response.optLong("app_uid");
                    String uToken = response.optString("app_token");
                    long appUid = 0;
                    String accessToken = null;
                    if (response.has("uid")) {
                        appUid = response.optLong("uid");
                    }
                    if (response.has("access_token")) {
                        accessToken = response.optString("access_token");
                    }

                    if (TextUtils.isEmpty(uToken) || uid <= 0) {
                        this.dispatchEvent(requestID, false, -1, reqParams);
                        break;
                    }
                    int type = -1;
                    int authType = -1;
                    if (reqParams.containsKey("type")) {
                        type = Integer.parseInt(reqParams.get("type"));
                    }
                    if (reqParams.containsKey("auth_type")) {
                        authType = Integer.parseInt(reqParams.get("auth_type"));
                    }
                    LoginType loginType = LoginType.parseValue(type, authType);
                    User account = new User(uid, uToken, loginType);

                    // 保存user到内存，User 的 userExtras 和 boundInfoMap 暂时不清除
                    final UserSessionManager userSessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
                    // Extras and bound types are copied from the current user before it is
                    // replaced.
                    final User curUser = userSessionManager.getUser();
                    if (curUser != null) {
                        account.userInfo.putUserExtra(curUser.userInfo.getUserExtra());
                        account.userInfo.addBoundLoginTypes(curUser.userInfo.getBoundInfoMap());
                    }
                    userSessionManager.setUser(account);
                    // Runs after setUser and removes the type just used from the new account's
                    // bound types.
                    account.userInfo.removeBoundLoginType(loginType);

                    AccountDatabaseHelper dbHelper = (AccountDatabaseHelper) SdkCore.getInstance().getDbHelper(0);

                    if (appUid > 0 && !TextUtils.isEmpty(accessToken)) {
                        UserSession userSession = new UserSession(account);
                        userSession.setSessionId(appUid);
                        userSession.setToken(accessToken);
                        dbHelper.savePlatformAccount(userSession);
                    } else {
                        dbHelper.saveUser(account);
                    }
                    // The third-party record for this uid and login type is deleted after saving,
                    // whichever save path ran.
                    dbHelper.deleteThirdPartyAccount(account.getAppUid(), loginType);

                    // Both success and failure for request 6 are dispatched without the response
                    // object.
                    this.dispatchEvent(requestID, true, 0, reqParams);

                } else {
                    this.dispatchEvent(requestID, false, errCode, reqParams);

                }
            } break;
        }
    }

}
