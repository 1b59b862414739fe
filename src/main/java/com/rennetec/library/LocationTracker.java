package com.rennetec.library;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Receives the device's location updates and keeps the last one ({@link ProximityStore}).
 */
public class LocationTracker implements LocationListener {
    private final Context context;
    private Location lastLocation;

    public LocationTracker(Context context, ProximityConfig config) {
        this.context = context.getApplicationContext();
    }

    public Location getLastLocation() {
        return lastLocation != null ? lastLocation : new ProximityStore(context).getLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        new ProximityStore(context).setLocation(location);
        if (ProximityConfig.debugEnabled)
            Logger.info(context, "ProximitySDK", "Location " + location.getLatitude() + "," + location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
