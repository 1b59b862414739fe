package com.qq.e.track.util;

import android.content.Context;

/**
 * Stand-in for the GDT tracker's activation record (not served by a registry): keeps the last activation time in
 * SharedPreferences.
 */
public class ActivationStore {
    static final String PREFS = "com.qq.e.track";
    private static final String KEY_LAST_ACTIVATE_TIME = "last_activate_time";

    public static long getLastActivateTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_LAST_ACTIVATE_TIME, 0L);
    }

    public static void setLastActivateTime(Context context, long time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_ACTIVATE_TIME, time).apply();
    }
}
