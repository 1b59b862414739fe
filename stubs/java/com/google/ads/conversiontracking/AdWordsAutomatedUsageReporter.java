package com.google.ads.conversiontracking;

import android.content.Context;

/**
 * Stand-in for Google's AdWords automated usage reporter (not served by a registry).
 * It only prints what it is handed to stdout.
 */
public class AdWordsAutomatedUsageReporter {
    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        System.out.println("AdWordsAutomatedUsageReporter <- enableAutomatedUsageReporting(" + conversionId + ")");
    }
}
