/*
 * Mobile-number login step that requires non-empty "player_id" and "pass" parameters and reports
 * the outcome through handlePreLoginResult. It returns null for every button item.
 */
package com.galnotra.sdk.domestic.strategy.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

public class MobileLoginStrategy extends BaseLoginStrategy {

    protected MobileLoginStrategy(Activity activity, LoginType loginType, BaseLoginStrategy.LoginListener loginListener) {
        super(activity, loginType, loginListener);
    }

    @Override
    protected View createButtonView(int loginTypeItem) {
        return null;
    }

    @Override
    protected void performLogin(Map<String, String> params) {
        // A null map or a missing key fails with message -1, and no user name is stored.
        if (params == null || !params.containsKey("player_id") || !params.containsKey("pass")) {
            handlePreLoginResult(false, -1, params);
            return;
        }

        String userName = params.get("player_id");
        String userPass = params.get("pass");
        // A key present with a null or empty value fails the same way, with (false, -1). On
        // success the id becomes the user name and the result is (true, 0).
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPass)) {
            handlePreLoginResult(false, -1, params);
        } else {
            loginExtras.putString("user_name", userName);
            handlePreLoginResult(true, 0, params);
        }
    }
}
