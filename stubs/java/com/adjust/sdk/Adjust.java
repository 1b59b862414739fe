package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK. The code calls AdjustConfig.setAppSecret, which Adjust has only from 4.12.0 on, and
 * the registry here serves only 4.11.4 (which also sends to a fixed outside host); this one only prints what it is
 * handed to stdout.
 */
public class Adjust {
    private static final String NAME = "Adjust";

    public static void onCreate(AdjustConfig config) {
        System.out.println(NAME + " <- onCreate(" + config + ")");
    }

    public static void trackEvent(AdjustEvent event) {
        System.out.println(NAME + " <- trackEvent(" + event + ")");
    }

    public static void onResume() {
        System.out.println(NAME + " <- onResume()");
    }

    public static void onPause() {
        System.out.println(NAME + " <- onPause()");
    }
}
