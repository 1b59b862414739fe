package com.galnotra.sdk.special.uiless.domestic.js;

import com.galnotra.sdk.UILessDomesticJSInterface;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONException;
import org.json.JSONObject;

public class UILessDomesticJSInterfaceClosure extends UILessSDKObserver {
    final UILessDomesticJSInterface jsInterface;

    public UILessDomesticJSInterfaceClosure(UILessDomesticJSInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    protected void onSwitchAccountFinish(long appUid, String appToken, LoginType loginType) {
        JSONObject data = new JSONObject();
        try {
            JSONObject loginTypeJson = new JSONObject();
            loginTypeJson.put("loginTypeValue", loginType.getLoginType());
            loginTypeJson.put("authTypeValue", loginType.getAuthType());
            data.put("loginType", loginTypeJson);
            data.put("appUid", String.valueOf(appUid));
            data.put("appToken", appToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UILessDomesticJSInterface.notifySuccess(jsInterface, "switch", data);
    }

    @Override
    protected void onSwitchAccountFailed(LoginType loginType, int errorCode) {
        JSONObject errorJson = new JSONObject();
        try {
            JSONObject innerJson = new JSONObject();
            innerJson.put("code", errorCode);
            innerJson.put("message", "");
            errorJson.put("error", innerJson);

            JSONObject loginTypeJson = new JSONObject();
            loginTypeJson.put("loginTypeValue", loginType.getLoginType());
            loginTypeJson.put("authTypeValue", loginType.getAuthType());
            errorJson.put("loginType", loginTypeJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UILessDomesticJSInterface.notifyFailure(jsInterface, "switch", errorJson);
    }
}
