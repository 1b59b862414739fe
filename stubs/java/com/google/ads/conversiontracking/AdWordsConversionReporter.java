package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for Google's AdWords conversion tracking SDK (not served by a registry).
 * It only prints what it is handed to stdout.
 */
public class AdWordsConversionReporter {
    private static final String NAME = "AdWordsConversionReporter";

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
        System.out.println(NAME + " <- reportWithConversionId(" + conversionId + ", " + label + ", " + value + ", "
                + isRepeatable + ")");
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              String currencyCode, boolean isRepeatable) {
        System.out.println(NAME + " <- reportWithConversionId(" + conversionId + ", " + label + ", " + value + ", "
                + currencyCode + ", " + isRepeatable + ")");
    }

    public static void registerReferrer(Context context, Uri uri) {
        System.out.println(NAME + " <- registerReferrer(" + uri + ")");
    }
}
