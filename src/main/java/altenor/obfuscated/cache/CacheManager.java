/*
 * Wraps a key-value store for small typed values and a private cache directory for keyed files,
 * behind one process-wide instance. init must run once with a Context before getInstance, which
 * throws otherwise; init builds the instance and makes sure the directory exists. Int, string,
 * boolean and JSON values go straight to the store, with JSON kept as its string form. The stream
 * methods map each key to a flat file name inside the directory.
 */
package altenor.obfuscated.cache;

import android.content.Context;
import android.text.TextUtils;

import altenor.obfuscated.storage.KeyValueStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {

	private static CacheManager instance;
	/**
	 * Static, yet assigned by the constructor, so it is only set once init has run.
	 */
	private static KeyValueStore storage;
	private static String cacheDirName = "__dk_cache";

	private final Context context;
	private final File cacheDir;

	private CacheManager(Context context) {
		this.context = context;
		storage = new KeyValueStore(context);
		// The folder sits under the app's cache directory, so the system may clear it when storage
		// runs low.
		cacheDir = new File(context.getCacheDir().getAbsolutePath(), cacheDirName);
	}

	public static CacheManager getInstance() {
		if (instance == null) {
			// Fails fast so that a caller learns init was never called.
			throw new IllegalStateException("Cache did not initialized.");
		}

		return instance;
	}

	public static synchronized void init(Context context) {
		// Repeated calls are ignored, so the first Context passed is the one kept.
		if (instance == null) {
			instance = new CacheManager(context);
			instance.ensureCacheDir();
		}
	}

	private void ensureCacheDir() {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		} else if (!cacheDir.isDirectory()) {
			cacheDir.delete();
			cacheDir.mkdirs();
		}
	}

	private String keyToPath(String key) {
		if (key == null || key.length() == 0) {
			throw new IllegalArgumentException("cache key must not be empty or null");
		}

		// Leading slashes are dropped and the remaining slashes become dots, so each key maps to
		// one file directly inside the cache directory; for example "/img/logo.png" gives
		// "<cache>/img.logo.png".
		return TextUtils.join(File.separator, new String[] { cacheDir.getAbsolutePath(), TextUtils.join(".", key.replaceAll("^/+", "").split("/")) });
	}

	public void removeFile(String key) {
		File file = new File(keyToPath(key));
		if (file.exists()) {
			file.delete();
		}
	}

	public boolean putInt(String key, int value) {
		return storage.put(key, value);
	}

	public boolean putString(String key, String value) {
		return storage.put(key, value);
	}

	public boolean putJson(String key, JSONObject value) {
		// A null object is refused with false rather than stored.
		if (value == null) {
			return false;
		}

		return storage.put(key, value.toString());
	}

	public boolean putBoolean(String key, boolean value) {
		return storage.put(key, value);
	}

	public File getHtmlDir() {
		// Only builds the path; the folder itself is created by the unzip step in HtmlCacheUtils.
		return new File(cacheDir.getAbsolutePath() + File.separator + "html");
	}

	public void remove(String key) {
		storage.remove(key);
	}

	public JSONObject getJson(String key) throws JSONException {
		String result = storage.getString(key);
		// A null or empty stored string yields null, while a string that is not JSON makes the
		// constructor throw JSONException.
		if (TextUtils.isEmpty(result)) {
			return null;
		}

		return new JSONObject(result);
	}

	public String getString(String key) {
		return storage.getString(key);
	}

	public int getInt(String key) {
		return storage.getInt(key);
	}

	public boolean getBoolean(String key) {
		return storage.getBoolean(key);
	}

	public boolean contains(String key) {
		return storage.contains(key);
	}

	public boolean isAvailable(String key) {
		return storage.isAvailable(key);
	}

	public OutputStream openOutputStream(String key) {
		OutputStream output = null;
		try {
			// A failure to open returns null instead of throwing, so callers must check for it; an
			// empty or null key still throws IllegalArgumentException from keyToPath.
			output = new FileOutputStream(keyToPath(key));
		} catch (FileNotFoundException e) {
		}

		return output;
	}

	public InputStream openInputStream(String key) {
		InputStream input = null;

		try {
			// Same null-on-failure contract; HtmlCacheUtils reads null as nothing to unzip.
			input = new FileInputStream(keyToPath(key));
		} catch (FileNotFoundException e) {
		}

		return input;
	}
}
