package com.qq.e.track.util;

import android.util.Log;

/**
 * Stand-in for the GDT tracker's logger (not served by a registry): writes to the Android log.
 */
public class Logger {
    private static final String TAG = "GDTTracker";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
