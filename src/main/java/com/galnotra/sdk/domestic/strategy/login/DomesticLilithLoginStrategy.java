/*
 * Variant of LilithLoginStrategy that copies the "player_id" parameter into loginExtras as
 * "user_name" before delegating to the parent login. It returns null for every button item.
 */
package com.galnotra.sdk.domestic.strategy.login;

import android.app.Activity;
import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.LilithLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

public class DomesticLilithLoginStrategy extends LilithLoginStrategy {

    protected DomesticLilithLoginStrategy(Activity activity, LoginType loginType, BaseLoginStrategy.LoginListener loginListener) {
        super(activity, loginType, loginListener);
    }

    @Override
    protected void performLogin(Map<String, String> params) {
        // A null params map throws here before the parent runs; a missing "player_id" key stores a
        // null user name.
        loginExtras.putString("user_name", params.get("player_id"));
        super.performLogin(params);
    }

    @Override
    protected View createButtonView(int loginTypeItem) {
        return null;
    }
}
