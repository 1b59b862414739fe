package com.rennetec.library;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's configuration: credentials, server settings, flags and tuning values.
 * Set by {@link ServiceController#configure(HashMap)} from the keys the application hands to
 * {@link ProximityControl#configureService(Context, HashMap)}.
 */
public class ProximityConfig {
    private static final String PREFS = "proximity_settings";

    private static ProximityConfig instance;

    // The debug flag and the debugger wait, read under several names.
    public static boolean DEBUG_LOG = false;
    public static boolean debugEnabled = false;
    public static boolean debugLogging = false;
    public static boolean WAIT_FOR_DEBUGGER = false;
    public static boolean debugWait = false;
    public static long logLevel = 0L;

    // Credentials: API key, API secret and application id.
    public static String accountId = "";
    public static String accountKey = "";
    public static String appToken = "";

    public static String packageName = "";
    public static String advertiserId = null;

    // The server and the tag domain (settings BASE_URL, DOMAIN_NAME).
    public static String baseUrl = "";
    public static String domainName = "";
    public static String urlScheme = "proximity";
    public static String customActivityName = "";

    public static boolean payloadDecryption = false;
    public static String payloadKey = "";

    public static HashMap<String, String> runtimeValues = new HashMap<String, String>();

    private static boolean permissionRequestEnabled = true;
    private static String permissionActivityName = "";
    private static long permissionRetryMillis = 24L * 60L * 60000L;

    private boolean autoStart = true;
    private List<String> beaconUuids = new ArrayList<String>();
    // Fences that wait for a location fix to confirm a transition: fence id -> time the wait began.
    private final Map<Integer, Long> fenceTimers = new HashMap<Integer, Long>();

    public static synchronized ProximityConfig getInstance() {
        if (instance == null) {
            instance = new ProximityConfig();
        }
        return instance;
    }

    public static boolean isDebugBuild() {
        return debugEnabled;
    }

    public static long getPermissionRetryMillis() {
        return permissionRetryMillis;
    }

    public static boolean isPermissionRequestEnabled() {
        return permissionRequestEnabled;
    }

    public static String getPermissionActivityName() {
        return permissionActivityName;
    }

    void setPermissionRequest(boolean enabled, String activityName) {
        permissionRequestEnabled = enabled;
        if (activityName != null) {
            permissionActivityName = activityName;
        }
    }

    // Fence checks.
    public double getRadiusTolerance() {
        return 0.1;
    }

    public double getAccuracyFactor() {
        return 1.0;
    }

    public long getMinimumRadius() {
        return 100L;
    }

    public boolean isMinimumRadiusEnabled() {
        return true;
    }

    public int getSmallRadiusLimit() {
        return 200;
    }

    public int getDwellCountLimit() {
        return 3;
    }

    public int getRangeCountLimit() {
        return 1;
    }

    public long getMaxLocationAgeSeconds() {
        return 300L;
    }

    synchronized void startFenceTimer(int fenceId, long now) {
        fenceTimers.put(fenceId, now);
    }

    synchronized void stopFenceTimer(int fenceId) {
        fenceTimers.remove(fenceId);
    }

    synchronized Map<Integer, Long> getFenceTimers() {
        return new HashMap<Integer, Long>(fenceTimers);
    }

    public synchronized void cancelFenceTimers() {
        fenceTimers.clear();
    }

    // Scanning and monitoring.
    public boolean isPollingEnabled() {
        return true;
    }

    public long getScanDuration() {
        return 5000L;
    }

    public int getScanCycle() {
        return 3;
    }

    public long getScanInterval() {
        return 10000L;
    }

    public long getRegionLogInterval() {
        return 0L;
    }

    public int getRssiMin() {
        return -95;
    }

    public int getRssiMax() {
        return 0;
    }

    public int getRssiMinAlt() {
        return -100;
    }

    public long getTrackingInterval() {
        return 30000L;
    }

    public String getNetworkTypes() {
        return "wifi,mobile,ethernet";
    }

    synchronized List<String> getBeaconUuids() {
        return new ArrayList<String>(beaconUuids);
    }

    synchronized void setBeaconUuids(List<String> uuids) {
        beaconUuids = new ArrayList<String>(uuids);
    }

    // Settings.
    public String getBuildKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + "_" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public void saveSetting(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getSdkVersion() {
        return "2.4.0";
    }

    public boolean isAppStartTrackingEnabled() {
        return true;
    }

    // Location requests.
    public int getFusedPriority() {
        return LocationRequest.PRIORITY_HIGH_ACCURACY;
    }

    public long getFusedInterval() {
        return 10000L;
    }

    public long getFusedFastestInterval() {
        return 5000L;
    }

    public int getLowPriority() {
        return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    }

    public long getLowInterval() {
        return 60000L;
    }

    public long getLowFastestInterval() {
        return 30000L;
    }

    // Values set from the configuration.
    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setDebugLogging(Boolean enabled) {
        DEBUG_LOG = enabled;
        debugEnabled = enabled;
        debugLogging = enabled;
        EventManager.debug = enabled;
    }

    public void setDebugWait(Boolean wait) {
        WAIT_FOR_DEBUGGER = wait;
        debugWait = wait;
    }

    public void setDebugLevel(Long level) {
        logLevel = level;
    }

    public void setApiKey(String apiKey) {
        accountId = apiKey;
    }

    public void setApiSecret(String apiSecret) {
        accountKey = apiSecret;
    }

    public void setApplicationId(String applicationId) {
        appToken = applicationId;
    }
}
