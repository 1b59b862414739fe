package altenor.obfuscated.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * the support library's settings, kept in SharedPreferences
 */
public class KeyValueStore {

    private static final String PREFS_NAME = "__dk_store";

    private final SharedPreferences prefs;

    public KeyValueStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean put(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean put(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean put(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * @return true when the key holds a non-empty string
     */
    public boolean isAvailable(String key) {
        return !TextUtils.isEmpty(prefs.getString(key, null));
    }
}
