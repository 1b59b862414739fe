package com.tendcloud.appcpa;

import android.content.Context;

/**
 * Stand-in for TalkingData's ad-tracking SDK (App CPA). The real SDK is not served by a registry;
 * this one only prints what it is handed to stdout.
 */
public class TalkingDataAppCpa {
    private static final String NAME = "TalkingDataAppCpa";

    public static void init(Context context, String appId, String channelId) {
        System.out.println(NAME + " <- init(" + appId + ", " + channelId + ")");
    }

    public static void onLogin(String accountId) {
        System.out.println(NAME + " <- onLogin(" + accountId + ")");
    }

    public static void onRegister(String accountId) {
        System.out.println(NAME + " <- onRegister(" + accountId + ")");
    }

    public static void onCreateRole(String roleName) {
        System.out.println(NAME + " <- onCreateRole(" + roleName + ")");
    }

    public static void onCustEvent1() {
        System.out.println(NAME + " <- onCustEvent1()");
    }

    public static void onCustEvent2() {
        System.out.println(NAME + " <- onCustEvent2()");
    }
}
