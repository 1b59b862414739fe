package com.rennetec.library;

import android.webkit.URLUtil;

/**
 * Tells whether an action's URL can be opened in the action web page.
 */
public final class UrlValidator {
    private UrlValidator() {
    }

    public static boolean isValid(String url) {
        return url != null && URLUtil.isNetworkUrl(url) && URLUtil.isValidUrl(url);
    }
}
