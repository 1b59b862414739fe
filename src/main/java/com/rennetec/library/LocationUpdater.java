package com.rennetec.library;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Asks the device for location updates as a LocationRequest describes them (high accuracy: GPS, else the
 * network provider; at the request's interval), and removes the registered geofences.
 */
public final class LocationUpdater {
    private LocationUpdater() {
    }

    public static void requestUpdates(Context context, LocationRequest request, LocationTracker tracker) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, tracker, Looper.getMainLooper());
        } catch (SecurityException e) {
            Logger.warn(context, "ProximitySDK", "LocationUpdater: no location permission: " + e.getMessage());
        }
    }

    public static void removeUpdates(Context context, LocationTracker tracker) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(tracker);
    }

    public static void removeAllFences(GoogleApiClient client) {
        LocationServices.GeofencingApi.removeGeofences(client, GeofenceServerRunner.getPendingIntent(client.getContext()));
    }
}
