/*
 * Handles the WeChat user-info HTTPS reply for a login. It checks the reply's openid against the
 * one from authorization, takes the nickname as the user's name and reports the login outcome.
 * Results are posted to the main looper through LoginSuccessNotifier or LoginFailureNotifier, so
 * the LoginCallback runs on the main thread whichever thread delivers the reply.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public class WeChatUserInfoCallback implements HttpsEngine.Callback {

    final WeChatLoginStrategy strategy;
    final Bundle extras;
    /**
     * Holds the authorization result; its openid value must be a non-null String for the
     * comparison below to succeed.
     */
    final Map authParams;
    final User user;
    final BaseLoginStrategy.LoginCallback callback;

    public WeChatUserInfoCallback(WeChatLoginStrategy strategy, Bundle extras, Map authParams, User user, BaseLoginStrategy.LoginCallback callback) {
        this.strategy = strategy;
        this.extras = extras;
        this.authParams = authParams;
        this.user = user;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, String responseText, Bundle extras) {
        if (TextUtils.isEmpty(responseText)) {
            // this.extras is passed rather than the parameter, so a failure carries the Bundle
            // given at construction.
            onFailure(-1, null, this.extras);
            return;
        }
        String userName = null;
        try {
            JSONObject json = new JSONObject(responseText);
            // A reply for a different openid leaves userName null. A missing key, invalid JSON or
            // a null openid is caught by the broad catch with the same result.
            if (((String) authParams.get("openid"))
                    .equals(json.getString("openid"))) {
                userName = json.getString("nickname");
            }
        } catch (Exception e) {
            LogUtils.w("WeChatLoginStrategy", "warning:", e);
        }
        // On this failure path the user still receives a default display name when an activity is
        // available.
        if (TextUtils.isEmpty(userName)) {
            Activity activity = strategy.getActivity();
            if (activity != null) {
                user.setName(activity.getString(
                        R.string.lilith_sdk_domestic_name_wechat_login_default));
            }
            onFailure(-1, null, this.extras);
        } else {
            user.setName(userName);
            new Handler(Looper.getMainLooper()).post(new LoginSuccessNotifier(this));
        }
    }

    @Override
    public void onFailure(int statusCode, Exception e, Bundle extras) {
        new Handler(Looper.getMainLooper()).post(new LoginFailureNotifier(this, extras));
    }
}
