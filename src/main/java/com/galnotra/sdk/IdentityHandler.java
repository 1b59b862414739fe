/*
 * Sends a real-name check for the current session user as request 300 and, on success, updates
 * that user's identification flags from the response. The request carries the user's uid and
 * token, so the response handler can confirm the session user has not changed in the meantime.
 * Every outcome is reported through dispatchEvent with the original params.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdentityHandler extends BaseProtoHandler {

    /**
     * Returns silently, with no event, when idNum is null or no user is logged in; a null name is
     * still sent.
     */
    public void verifyIdentity(String name, String idNum){
        if (idNum == null){
            return;
        }
        Map<String, String> params = new HashMap<>();
        SdkCore.getInstance().fillPackageInfo(params);
        User user = ((UserSessionManager)SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
        if (user != null){
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("app_token", user.getAppToken());
            params.put("name", name);
            params.put("identity_code", idNum);
            sendRequest(300, params);
        }
    }

    @Override
    protected void onProtoResponse(int requestID,
                                   Map<String, String> params,
                                   Bundle extras,
                                   boolean isSuccess,
                                   int errCode,
                                   JSONObject response) {
        switch (requestID){
            case 300:{
                if (isSuccess){
                    UserSessionManager userSessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
                    User user = userSessionManager.getUser();

                    // Rejects the result with -1 when the session user was cleared or replaced
                    // after the request was sent. For example, a request sent for uid 42 whose
                    // response arrives after uid 57 has logged in is dropped.
                    if (user == null || params == null || !String.valueOf(user.getAppUid()).equals(params.get("app_uid"))){
                        this.dispatchEvent(requestID, false, -1, params);
                        return;
                    }

                    // Defaults are "not identified" and "abuse prevention on" when the identity
                    // object or its keys are missing.
                    boolean isIdentity = false;
                    boolean isAdult = true;
                    if (response.has("identity")){
                        JSONObject identityObj = response.optJSONObject("identity");
                        if (identityObj != null){
                            if (identityObj.has("is_rn")){
                                isIdentity = identityObj.optBoolean("is_rn", false);
                            }
                            if (identityObj.has("is_adult")){
                                // The abuse-prevention flag is the negation of is_adult, so
                                // is_adult true gives false.
                                isAdult = !identityObj.optBoolean("is_adult", false);
                            }
                        }
                    }
                    user.userInfo.setIdentified(isIdentity);
                    user.userInfo.setAbusePrevented(isAdult);

                    this.dispatchEvent(requestID, true, 0, params);
                } else {
                    this.dispatchEvent(requestID, false, errCode, params);
                }
            } break;
        }
    }

}
