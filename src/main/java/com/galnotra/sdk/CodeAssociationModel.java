/*
 * Builds requests that pair a player id, encoded password and code, either to associate them
 * (request code 4, with an association type) or to verify them (request code 7), and maps both
 * responses to events.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CodeAssociationModel
extends BaseProtoHandler {
    public void associate(String playerId, String password, String code, int assocType) {
        // When any of the three strings is empty the call does nothing and no event is dispatched.
        if (!TextUtils.isEmpty(playerId) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(code)) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            SdkCore.getInstance().fillPackageInfo(hashMap);
            hashMap.put("player_id", playerId);
            // The password is sent only after PasswordEncoder.encode, never as typed.
            hashMap.put("pass", PasswordEncoder.encode(password));
            hashMap.put("code", code);
            hashMap.put("assoc_type", assocType + "");
            this.sendRequest(4, hashMap);
        }
    }

    public void verifyCode(String playerId, String password, String code) {
        if (!TextUtils.isEmpty(playerId) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(code)) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            SdkCore.getInstance().fillPackageInfo(hashMap);
            hashMap.put("player_id", playerId);
            hashMap.put("pass", PasswordEncoder.encode(password));
            hashMap.put("code", code);
            this.sendRequest(7, hashMap);
        }
    }

    @Override
    protected void onProtoResponse(int requestCode, Map<String, String> map, Bundle bundle, boolean success, int errCode, JSONObject result) {
        // Codes 4 and 7 share one path: success dispatches error 0, failure passes errCode
        // through, and every other code is dropped.
        switch (requestCode) {
            default: {
                return;
            }
            case 4: 
            case 7: 
        }
        if (success) {
            this.dispatchEvent(requestCode, true, 0, map);
            return;
        }
        this.dispatchEvent(requestCode, false, errCode, map);
    }
}
