package com.brinetec.android.plugin.location;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

// The plug-in's settings: where its location cookie goes, its preferences file, and the settings its payment
// screen receives (none here, so callers use their defaults).
final class ConfigHelper {
    private static final String COOKIE_URL = "http://127.0.0.1";
    private static final String PREFS_NAME = "brinetec_plugin";
    private static final HashMap<String, String> CONFIG = new HashMap<String, String>();

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    static String getConfig(String key) {
        return CONFIG.get(key);
    }

    static String getCookieUrl() {
        return COOKIE_URL;
    }

    static String getPrefsName() {
        return PREFS_NAME;
    }
}
