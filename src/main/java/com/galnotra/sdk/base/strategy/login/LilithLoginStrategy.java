/*
 * Abstract strategy for id and password login. performLogin requires non-empty player_id and pass
 * values, replaces pass in the caller's map with its PasswordEncoder form and reports success, and
 * otherwise fails with code -1.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.PasswordEncoder;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

public abstract class LilithLoginStrategy extends BaseLoginStrategy {
    public LilithLoginStrategy(Activity container, LoginType type, LoginListener listener) {
        super(container, type, listener);
    }

    @Override
    protected void performLogin(Map<String, String> extra) {
        // A missing key and an empty value give the same -1 failure, with the map passed on as
        // received.
        if (extra == null || !extra.containsKey("player_id") || !extra.containsKey("pass")) {
            // 回调失败
            int code = -1;
            handlePreLoginResult(false, code, extra);
        } else {
            String id = extra.get("player_id");

            String raw = extra.get("pass");

            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(raw)) {
                // 回调失败
                int code = -1;
                handlePreLoginResult(false, code, extra);
                return;
            }

            String passx = null;
            passx = raw;

            passx = PasswordEncoder.encode(passx);
            // The map is changed in place, so the encoded pass, not the raw one, is what the base
            // class passes on to the listener and the login handler.
            extra.put("pass", passx);
            //回调成功
            handlePreLoginResult(true, 0, extra);
        }
    }
}
