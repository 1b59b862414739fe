/*
 * Sends a bind request carrying a name and account for the logged-in user under request code 301,
 * and turns the response into an event through dispatchEvent.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayBindModel
extends BaseProtoHandler {
    public void bindAlipay(String name, String alipayAccount) {
        // If either argument is empty, nothing is sent and no event fires, so the caller gets no
        // callback at all.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(alipayAccount)) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            SdkCore.getInstance().fillPackageInfo(hashMap);
            User user = ((UserSessionManager)SdkCore.getInstance().getManager(0)).getUser();
            // Without a session user, the response path is invoked directly with error -3, so
            // listeners still receive a failure event for code 301.
            if (user == null) {
                this.onProtoResponse(301, hashMap, null, false, -3, null);
                return;
            }
            hashMap.put("app_uid", String.valueOf(user.getAppUid()));
            hashMap.put("app_token", user.getAppToken());
            hashMap.put("name", name);
            hashMap.put("alipay_account", alipayAccount);
            this.sendRequest(301, hashMap);
        }
    }

    @Override
    protected void onProtoResponse(int requestCode, Map<String, String> map, Bundle bundle, boolean success, int errCode, JSONObject result) {
        // Responses for other request codes are ignored; only 301 falls through to dispatch.
        switch (requestCode) {
            default: {
                return;
            }
            case 301: 
        }
        if (success) {
            this.dispatchEvent(requestCode, true, 0, map);
            return;
        }
        this.dispatchEvent(requestCode, false, errCode, map);
    }
}
