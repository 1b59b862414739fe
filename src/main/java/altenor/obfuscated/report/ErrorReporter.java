package altenor.obfuscated.report;

import android.util.Log;

import altenor.obfuscated.util.DebugLog;

/**
 * records crashes of the support library's threads and screens in the log
 */
public class ErrorReporter {

    public static void report(Throwable e) {
        DebugLog.logError("crash: " + Log.getStackTraceString(e));
    }
}
