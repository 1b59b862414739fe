package com.rennetec.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the configuration keys the application handed over (through ProximityControl or the configuration
 * intent of ProximityActivity), so the service and the boot receiver find them again.
 */
public final class ConfigStorage {
    private static final String PREFS = "proximity_config";

    private ConfigStorage() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveConfig(Context context, HashMap<String, String> map) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public static HashMap<String, String> loadConfig(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }

    public static void clearConfig(Context context) {
        prefs(context).edit().clear().commit();
    }
}
