package com.qq.e.track.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the GDT tracker's session record (not served by a registry): keeps session start/end times in
 * SharedPreferences; a new session starts when the app comes back after the session timeout (30 s).
 */
public class SessionStore {
    private static final String KEY_SESSION_START_TIME = "session_start_time";
    private static final String KEY_SESSION_END_TIME = "session_end_time";
    private static final long SESSION_TIMEOUT = 30000L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(ActivationStore.PREFS, Context.MODE_PRIVATE);
    }

    public static long getSessionEndTime(Context context) {
        return prefs(context).getLong(KEY_SESSION_END_TIME, 0L);
    }

    public static long getSessionTimeout(Context context) {
        return SESSION_TIMEOUT;
    }

    public static void setSessionEndTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_SESSION_END_TIME, time).apply();
    }

    public static void setSessionStartTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_SESSION_START_TIME, time).apply();
    }
}
