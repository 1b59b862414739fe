package com.rennetec.library;

import android.content.Context;
import android.util.Log;

/**
 * The proximity library's log.
 */
public final class Logger {
    private Logger() {
    }

    public static void info(Context context, String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(Context context, String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void debug(Context context, String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(Context context, String tag, String msg) {
        Log.e(tag, msg);
    }
}
