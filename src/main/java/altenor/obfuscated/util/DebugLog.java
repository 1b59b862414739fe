/*
 * Gates debug and error logging behind a static flag that starts false, so nothing is logged until
 * setDebugEnabled(true) is called; both levels use the same fixed tag.
 */
package altenor.obfuscated.util;

import android.util.Log;

public class DebugLog {

    private static boolean debugEnabled;

    static {
        debugEnabled = false;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void logDebug(String s) {
        if (debugEnabled) {
            Log.d("HelpChat", s);
        }
    }

    public static void logError(String s) {
        if (debugEnabled) {
            Log.e("HelpChat", s);
        }
    }
}
