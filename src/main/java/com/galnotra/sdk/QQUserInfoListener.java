/*
 * Handles the QQ user-info reply during login. It stores a display name under "user_name" in the
 * strategy's bundle and then starts the token login. Errors and cancels skip the name but still
 * start the token login, so a failed user-info call does not stop login.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.login.qq.QQLoginStrategy;
import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONObject;

public class QQUserInfoListener implements CallbackTarget {
    final QQLoginStrategy strategy;

    public QQUserInfoListener(QQLoginStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void onComplete(Object resultObject) {
        String qqNickname = null;
        // Only a JSONObject result is read. Any other type, or a missing "nickname", falls through
        // to the default name resource below.
        if (resultObject instanceof JSONObject) {
            JSONObject json = (JSONObject) resultObject;
            try {
                qqNickname = json.getString("nickname");
            } catch (Exception e) {
                LogUtils.w("QQLoginStrategy", "warning:", e);
            }
        }

        if (TextUtils.isEmpty(qqNickname)) {
            Activity activity = strategy.getActivity();
            // With no activity the name stays null or empty and is stored that way.
            if (activity != null)
                qqNickname = activity.getString(R.string.lilith_sdk_domestic_name_qq_login_default);
        }

        QQLoginStrategy.getBundle(strategy).putString("user_name", qqNickname);
        QQLoginStrategy.triggerTokenLogin(strategy);
    }

    @Override
    public void onError(QQUiError qqUiError) {
        QQLoginStrategy.triggerTokenLogin(strategy);
    }

    @Override
    public void onCancel() {
        QQLoginStrategy.triggerTokenLogin(strategy);
    }
}
