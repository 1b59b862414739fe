package com.galnotra.sdk;

import android.app.Application;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's wrapper of Tencent's GDT user-action ad SDK (init with user action set id and secret,
 * actions such as START_APP). That SDK is not served by a registry; this one only prints what it is handed to stdout.
 */
public class GDTSdkWrapper {
    private static final String NAME = "GDTSdkWrapper";

    public static void init(Application application, String appId, String appSecret) {
        System.out.println(NAME + " <- init(" + appId + ", " + appSecret + ")");
    }

    public static void logAction(String actionType) {
        System.out.println(NAME + " <- logAction(" + actionType + ")");
    }

    public static void logActionWithParams(String actionType, JSONObject params) {
        System.out.println(NAME + " <- logActionWithParams(" + actionType + ", " + params + ")");
    }
}
