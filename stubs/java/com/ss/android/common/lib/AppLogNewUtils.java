package com.ss.android.common.lib;

import org.json.JSONObject;

/**
 * Stand-in for Toutiao's AppLog SDK event API (v3 events). The real SDK is not served by a registry;
 * this one only prints what it is handed to stdout.
 */
public class AppLogNewUtils {
    public static void onEventV3(String event, JSONObject params) {
        System.out.println("AppLogNewUtils <- onEventV3(" + event + ", " + params + ")");
    }
}
