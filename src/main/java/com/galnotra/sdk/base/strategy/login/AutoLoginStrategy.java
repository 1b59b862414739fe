/*
 * Login strategy without a button that only checks the supplied map for non-empty player_id and
 * pass values. It reports the outcome through the base class's pre-login handling and passes the
 * map on unchanged.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/*
 * 自动登陆策略
 */
public class AutoLoginStrategy extends BaseLoginStrategy {
    protected AutoLoginStrategy(Activity container, LoginType type, LoginListener listener) {
        super(container, type, listener);
    }

    @Override
    protected View createButtonView(int index) {
        // With no view, createLoginButton returns null for this strategy.
        return null;
    }

    @Override
    protected void performLogin(Map<String, String> extra) {
        // A missing key and an empty value both fail with code -1, and the original map, possibly
        // null, is handed on.
        if (extra == null || !extra.containsKey("player_id") || !extra.containsKey("pass")) {
            // 回调失败
            int code;
            code = -1;
            handlePreLoginResult(false, code, extra);
            return;

        }
        String id = extra.get("player_id");

        String raw = extra.get("pass");

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(raw)) {
            // 回调失败
            int code;
            code = -1;
            handlePreLoginResult(false, code, extra);
            return;
        }

        //回调成功
        handlePreLoginResult(true, 0, extra);
    }
}
