package com.rennetec.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * Keeps the last location the library received, for the service, its runners and the action screen.
 */
public class ProximityStore {
    private static final String PREFS = "proximity_store";

    private final SharedPreferences prefs;

    public ProximityStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Location getLocation() {
        if (!prefs.contains("lat")) {
            return null;
        }
        Location location = new Location(prefs.getString("provider", "stored"));
        location.setLatitude(Double.longBitsToDouble(prefs.getLong("lat", 0L)));
        location.setLongitude(Double.longBitsToDouble(prefs.getLong("lon", 0L)));
        location.setTime(prefs.getLong("time", 0L));
        if (prefs.contains("accuracy")) location.setAccuracy(prefs.getFloat("accuracy", 0f));
        if (prefs.contains("altitude")) location.setAltitude(Double.longBitsToDouble(prefs.getLong("altitude", 0L)));
        if (prefs.contains("speed")) location.setSpeed(prefs.getFloat("speed", 0f));
        if (prefs.contains("bearing")) location.setBearing(prefs.getFloat("bearing", 0f));
        return location;
    }

    void setLocation(Location location) {
        SharedPreferences.Editor editor = prefs.edit().clear()
                .putString("provider", location.getProvider())
                .putLong("lat", Double.doubleToLongBits(location.getLatitude()))
                .putLong("lon", Double.doubleToLongBits(location.getLongitude()))
                .putLong("time", location.getTime());
        if (location.hasAccuracy()) editor.putFloat("accuracy", location.getAccuracy());
        if (location.hasAltitude()) editor.putLong("altitude", Double.doubleToLongBits(location.getAltitude()));
        if (location.hasSpeed()) editor.putFloat("speed", location.getSpeed());
        if (location.hasBearing()) editor.putFloat("bearing", location.getBearing());
        editor.apply();
    }
}
