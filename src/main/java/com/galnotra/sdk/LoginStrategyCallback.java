/*
 * Receives a login strategy's result and completes the login through LoginHandler. It applies the
 * user together with the platform uid, token, third-party account, login type, parameters and
 * server result captured at construction, then sends the user's region.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;

import java.util.Map;

import org.json.JSONObject;

class LoginStrategyCallback
implements BaseLoginStrategy.LoginCallback {
    final LoginHandler loginHandler;
    final ThirdPartyAccount thirdPartyAccount;
    final long platformUid;
    final String accessToken;
    final int loginTypeCode;
    final Map params;
    final JSONObject result;
    final String userRegion;

    LoginStrategyCallback(LoginHandler loginHandler, ThirdPartyAccount thirdPartyAccount, long platformUid, String accessToken, int loginTypeCode, Map params, JSONObject result, String userRegion) {
        this.loginHandler = loginHandler;
        this.thirdPartyAccount = thirdPartyAccount;
        this.platformUid = platformUid;
        this.accessToken = accessToken;
        this.loginTypeCode = loginTypeCode;
        this.params = params;
        this.result = result;
        this.userRegion = userRegion;
    }

    @Override
    public void onLoginResult(boolean success, User user, Bundle bundle) {
        ThirdPartyAccount thirdPartyAccount = this.thirdPartyAccount;
        if (bundle != null) {
            // A ThirdPartyAccount stored in the bundle under ThirdPartyInfo overrides the one
            // captured at construction; a null bundle or a missing key keeps the captured one.
            thirdPartyAccount = bundle.containsKey("ThirdPartyInfo") ? (ThirdPartyAccount)bundle.getSerializable("ThirdPartyInfo") : thirdPartyAccount;
        }
        // The user is applied first; the region intent is sent only after that call returns.
        LoginHandler.runApplyLoginUser(this.loginHandler, user, this.platformUid, this.accessToken, thirdPartyAccount, this.loginTypeCode, this.params, this.result);
        LoginHandler.runSendRegionIntent(this.loginHandler, this.userRegion);
    }
}
