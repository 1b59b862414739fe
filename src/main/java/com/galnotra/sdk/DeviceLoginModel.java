/*
 * Starts a device login for the current session user. It merges the caller's parameters with the
 * user's uid and token, package info, platform type and Android id. The map then goes to
 * GoogleAdIdThread, which adds the advertising id and sends request code 40 off the calling
 * thread.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceLoginModel
extends BaseProtoHandler {
    public void startLogin(Map<String, String> params, Bundle bundle) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if (params != null) {
            hashMap.putAll(params);
        }
        User user = ((UserSessionManager)SdkCore.getInstance().getManager(0)).getUser();
        // Without a user, the failure is reported with error -3 using the caller's original params
        // map, not the merged copy.
        if (user != null) {
            hashMap.put("app_uid", "" + user.getAppUid());
            hashMap.put("app_token", user.getAppToken());
            SdkCore.getInstance().fillPackageInfo(hashMap);
            hashMap.put("plat_type", "1");
            String androidId = DeviceUtils.getAndroidId(SdkCore.getInstance().getContext());
            if (!TextUtils.isEmpty(androidId)) {
                hashMap.put("device_id2", androidId);
            }
            // The advertising-id lookup runs on a new thread so the caller is not blocked, and the
            // request is sent from that thread.
            new GoogleAdIdThread(this, hashMap, bundle).start();
        } else {
            this.onProtoResponse(40, params, bundle, false, -3, null);
        }
    }

    @Override
    protected void onProtoResponse(int requestCode, Map<String, String> map, Bundle bundle, boolean success, int errCode, JSONObject result) {
        switch (requestCode) {
            default: {
                return;
            }
            case 40: 
        }
        if (success) {
            this.dispatchEvent(requestCode, true, map, bundle, result);
            return;
        }
        this.dispatchEvent(requestCode, false, map, bundle, errCode);
    }
}
