/*
 * Sends two association requests through the base handler's queued request path and turns their
 * responses into dispatched events. Command 60 posts a player id together with package info.
 * Command 5 posts the current user's uid and token with an id, a code and assoc_type "0"; when no
 * user is logged in, it answers itself at once with failure code -3 and makes no network call. On
 * a successful command 5 reply, the returned id is stored on the user's info as phone or email,
 * chosen by the assoc_type echoed back in the request params, and both stored values are
 * dispatched.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AssociateHandler extends BaseProtoHandler {

    private static final String TAG = "AssociateHandler";

    public AssociateHandler() {}

    /**
     * Does nothing when playerId is null or empty, and no event is dispatched in that case.
     */
    public void associatePlayer(String playerId) {
        if (!TextUtils.isEmpty(playerId)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("player_id", playerId);
            SdkCore.getInstance().fillPackageInfo(params);

            // The base class maps 60 to an endpoint, and a command with no endpoint is dropped
            // silently.
            this.sendRequest(60, params);
        }
    }

    /**
     * Silently ignores the call when either argument is null or empty.
     */
    public void associateAccount(String id, String code) {
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(code)) {
            Map<String, String> params = new HashMap<String, String>();

            //post body
            User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
            if (user != null) {
                params.put("app_uid", user.getAppUid() + "");
                params.put("app_token", user.getAppToken());
                SdkCore.getInstance().fillPackageInfo(params);
                params.put("id", id);
                params.put("code", code);
                // The response branch reads this value back to choose the field, and "0" stores
                // the returned id as the associate phone.
                params.put("assoc_type", "0");
                this.sendRequest(5, params);
            } else {
                // Reports the missing session through the same path as a network result, so
                // listeners get a failure event for command 5 with error code -3 and the params
                // map, which is still empty here.
                this.onProtoResponse(5, params, null, false, -3, null);
            }
        }
    }

    @Override
    protected void onProtoResponse(int cmd, Map<String, String> params, Bundle bundle, boolean bSuccess, int errCode, JSONObject json) {
        switch (cmd) {
            case 60:
                if (bSuccess) {
                    // A missing key yields null rather than the empty string that optString would
                    // return.
                    String phone = json.has("phone") ? json.optString("phone") : null;
                    String email = json.has("email") ? json.optString("email") : null;
                    this.dispatchEvent(cmd, true, 0, params, phone, email);
                } else {
                    this.dispatchEvent(cmd, false, errCode, params);
                }
                break;
            case 5:
                if (bSuccess) {
                    String phone = null;
                    String email = null;
                    User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
                    if (user != null) {
                        String id = null;
                        if (json.has("id")) {
                            id = json.optString("id");
                        }
                        // params is the same map built in associateAccount and carried through
                        // RequestTask and ResponseCallback, so assoc_type is the value that was
                        // sent.
                        if (id != null && (params != null && params.containsKey("assoc_type"))) {
                            int assocType = -1;
                            try {
                                // A non-numeric value leaves assocType at -1, which matches
                                // neither case, so no field changes, but the current phone and
                                // email are still read and dispatched.
                                assocType = Integer.parseInt(params.get("assoc_type"));
                            } catch (NumberFormatException e) {
                                LogUtils.w(TAG, "warning:", e);
                            }
                            // Example: assoc_type "0" with the reply {"id":"X"} sets the associate
                            // phone to X, while "1" would set the associate email instead.
                            switch (assocType) {
                                case 0:
                                    user.userInfo.setAssociatePhone(id);
                                    break;
                                case 1:
                                    user.userInfo.setAssociateEmail(id);
                                    break;
                            }
                            phone = user.userInfo.getAssociatePhone();
                            email = user.userInfo.getAssociateEmail();
                        }
                    }

                    // phone and email stay null when there is no user or no id in the reply, but
                    // the event still reports success.
                    this.dispatchEvent(cmd, true, 0, params, phone, email);
                } else {
                    this.dispatchEvent(cmd, false, errCode, params);

                }
                break;
        }
    }
}
