package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google's AdWords remarketing reporter (not served by a registry).
 * It only prints what it is handed to stdout.
 */
public class AdWordsRemarketingReporter {
    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> customParameters) {
        System.out.println("AdWordsRemarketingReporter <- reportWithConversionId(" + conversionId + ", "
                + (customParameters == null ? null : new TreeMap<>(customParameters)) + ")");
    }
}
