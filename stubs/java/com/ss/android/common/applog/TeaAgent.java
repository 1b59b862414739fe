package com.ss.android.common.applog;

import android.app.Activity;

/**
 * Stand-in for Toutiao's (ByteDance) AppLog SDK entry point. The real SDK is not served by a registry;
 * this one only prints what it is handed to stdout.
 */
public class TeaAgent {
    private static final String NAME = "TeaAgent";

    public static void init(TeaConfig config) {
        System.out.println(NAME + " <- init(" + config + ")");
    }

    public static void onResume(Activity activity) {
        System.out.println(NAME + " <- onResume(" + (activity == null ? null : activity.getClass().getName()) + ")");
    }

    public static void onPause(Activity activity) {
        System.out.println(NAME + " <- onPause(" + (activity == null ? null : activity.getClass().getName()) + ")");
    }
}
