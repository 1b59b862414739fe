package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.TreeSet;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is not served by the registry here).
 * It only prints what it is handed to stdout.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
            System.out.println("FirebaseAnalytics <- getInstance(" + context.getPackageName() + ")");
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("{");
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(key).append('=').append(params.get(key));
            }
        }
        System.out.println("FirebaseAnalytics <- logEvent(" + name + ", " + sb.append('}') + ")");
    }
}
