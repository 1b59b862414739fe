package com.rennetec.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When the service last sent the user's attributes, loaded the application data and loaded the fences, and
 * when each is due again; and whether the server put the library to sleep (dormant) until the next start.
 */
public class TimingSettings {
    private static final String PREFS = "proximity_timing";
    static final long TRACKING_DELAY_MINUTES = 60L;
    static final long APP_DATA_INTERVAL_MILLIS = 60L * 60000L;
    static final long GEOFENCE_INTERVAL_MILLIS = 60L * 60000L;

    private static TimingSettings instance;

    private final SharedPreferences prefs;

    private TimingSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized TimingSettings getInstance(Context context) {
        if (instance == null) {
            instance = new TimingSettings(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isDormant() {
        return prefs.getBoolean("dormant", false);
    }

    void setDormant(boolean dormant) {
        prefs.edit().putBoolean("dormant", dormant).apply();
    }

    /**
     * A new start of the service wakes the library; the server's next answer says again whether it sleeps.
     */
    public void reset() {
        setDormant(false);
    }

    public boolean shouldUseShortDelay(long now) {
        long last = prefs.getLong("tracking", -1L);
        return last <= 0 || now - last >= TRACKING_DELAY_MINUTES * 60000L;
    }

    public long getTrackingDelayMinutes(long now) {
        long last = prefs.getLong("tracking", -1L);
        if (last <= 0) {
            return TRACKING_DELAY_MINUTES;
        }
        return Math.max(1L, (last + TRACKING_DELAY_MINUTES * 60000L - now) / 60000L);
    }

    public boolean isApplicationDataDue(long now) {
        return isDue("appdata", now, APP_DATA_INTERVAL_MILLIS);
    }

    public long getApplicationDataDelay(long now) {
        return delay("appdata", now, APP_DATA_INTERVAL_MILLIS);
    }

    public boolean isGeofenceDue(long now) {
        return isDue("geofence", now, GEOFENCE_INTERVAL_MILLIS);
    }

    public long getGeofenceDelay(long now) {
        return delay("geofence", now, GEOFENCE_INTERVAL_MILLIS);
    }

    public void setLastTrackingTime(long time) {
        prefs.edit().putLong("tracking", time).apply();
    }

    public void setLastAppDataTime(long time) {
        prefs.edit().putLong("appdata", time).apply();
    }

    public void setLastGeofenceTime(long time) {
        prefs.edit().putLong("geofence", time).apply();
    }

    private boolean isDue(String key, long now, long interval) {
        long last = prefs.getLong(key, -1L);
        return last <= 0 || now - last >= interval;
    }

    private long delay(String key, long now, long interval) {
        long last = prefs.getLong(key, -1L);
        return last <= 0 ? 0L : Math.max(0L, last + interval - now);
    }
}
