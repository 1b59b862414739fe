/*
 * Sends five player-association requests, codes 20 to 24, each built from package info plus its
 * own fields, and reports every response as an event. The lookup by id code, the query by player
 * and the association with a type need no session. Linking and unlinking attach the current user's
 * uid and token, and fail at once with error -3 when no user is logged in.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayerAssociationModel
extends BaseProtoHandler {
    public void requestByIdCode(String id) {
        // Every public method here returns silently on an empty argument, so no request is sent
        // and no event fires.
        if (!TextUtils.isEmpty(id)) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            SdkCore.getInstance().fillPackageInfo(hashMap);
            hashMap.put("id", id);
            this.sendRequest(20, hashMap);
        }
    }

    public void associateWithType(String playerId, int assocType) {
        if (!TextUtils.isEmpty(playerId)) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            SdkCore.getInstance().fillPackageInfo(hashMap);
            hashMap.put("player_id", playerId);
            hashMap.put("assoc_type", "" + assocType);
            this.sendRequest(21, hashMap);
        }
    }

    public void linkAccount(String id) {
        if (!TextUtils.isEmpty(id)) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            User user = ((UserSessionManager)SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
            if (user == null) {
                // The failure goes through onProtoResponse, so it reaches listeners the same way a
                // server error would, carrying the still-empty map.
                this.onProtoResponse(22, hashMap, null, false, -3, null);
                return;
            }
            hashMap.put("app_uid", "" + user.getAppUid());
            hashMap.put("app_token", user.getAppToken());
            SdkCore.getInstance().fillPackageInfo(hashMap);
            hashMap.put("id", id);
            // Linking always sends assoc_type "0", unlike associateWithType, which takes the type
            // from the caller.
            hashMap.put("assoc_type", "0");
            this.sendRequest(22, hashMap);
        }
    }

    public void unlinkAccount(String id) {
        if (!TextUtils.isEmpty(id)) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            User user = ((UserSessionManager)SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
            if (user == null) {
                // Same -3 short-circuit as linkAccount, here for code 23.
                this.onProtoResponse(23, hashMap, null, false, -3, null);
                return;
            }
            hashMap.put("app_uid", "" + user.getAppUid());
            hashMap.put("app_token", user.getAppToken());
            SdkCore.getInstance().fillPackageInfo(hashMap);
            hashMap.put("id", id);
            // Unlinking sends the id with the credentials and no association type.
            this.sendRequest(23, hashMap);
        }
    }

    public void queryByPlayer(String playerId) {
        if (!TextUtils.isEmpty(playerId)) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            SdkCore.getInstance().fillPackageInfo(hashMap);
            hashMap.put("player_id", playerId);
            this.sendRequest(24, hashMap);
        }
    }

    @Override
    protected void onProtoResponse(int requestCode, Map<String, String> map, Bundle bundle, boolean success, int errCode, JSONObject result) {
        // All five codes share one path: success dispatches error 0, failure passes errCode, and
        // any other code is ignored.
        switch (requestCode) {
            default: {
                return;
            }
            case 20: 
            case 21: 
            case 22: 
            case 23: 
            case 24: 
        }
        if (success) {
            this.dispatchEvent(requestCode, true, 0, map);
            return;
        }
        this.dispatchEvent(requestCode, false, errCode, map);
    }
}
