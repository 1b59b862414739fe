package altenor.obfuscated.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import altenor.obfuscated.cache.CacheManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * device state, device properties sent with devices and tickets, and the event time format
 */
public class DeviceUtils {

    // UTC, fixed width: stored timestamps sort as text
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String currentTimestamp() {
        return formatDate(new Date());
    }

    public static String formatDate(Date date) {
        return newDateFormat().format(date);
    }

    public static Date parseDate(String text) throws ParseException {
        return newDateFormat().parse(text);
    }

    public static Map<String, String> getDeviceProperties() {
        Map<String, String> properties = new HashMap<>();
        properties.put("platform", "android");
        properties.put("os_version", Build.VERSION.RELEASE);
        properties.put("device_brand", Build.BRAND);
        properties.put("device_model", Build.MODEL);
        properties.put("language", Locale.getDefault().toString());
        return properties;
    }

    /**
     * a uuid made once per installation and kept in the cache
     */
    public static synchronized String getDeviceUuid() {
        CacheManager cache = CacheManager.getInstance();
        String uuid = cache.getString("device_uuid");
        if (uuid == null || uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            cache.putString("device_uuid", uuid);
        }
        return uuid;
    }

    private static SimpleDateFormat newDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
