package com.rennetec.library;

import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Texts for the error codes of geofencing events.
 */
public final class GeofenceErrors {
    private GeofenceErrors() {
    }

    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofence service is not available now";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Your app has registered too many geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "You have provided too many PendingIntents to the addGeofences() call";
            default:
                return "Unknown geofence error: " + GeofenceStatusCodes.getStatusCodeString(errorCode);
        }
    }
}
