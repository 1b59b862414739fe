package com.rennetec.library;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the fences around the last location from the server, on ProximityService's geofenceHandler and then
 * once per interval, and registers them with Google Play services' geofencing; transitions come back to
 * {@link ReceiveTransitionsIntentService}.
 */
public class GeofenceServerRunner {
    private static Runnable sharedRunnable;

    private final Context context;
    // One runnable for all runners, so that removeCallbacks finds the one posted.
    final Runnable loadRunnable;

    public GeofenceServerRunner(Context context) {
        this.context = context.getApplicationContext();
        synchronized (GeofenceServerRunner.class) {
            if (sharedRunnable == null) {
                final Context appContext = this.context;
                sharedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new GeofenceServerRunner(appContext).load();
                            }
                        }).start();
                    }
                };
            }
            loadRunnable = sharedRunnable;
        }
    }

    static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, ReceiveTransitionsIntentService.class);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public void scheduleDelay(long delayMillis) {
        ProximityService.geofenceHandler.removeCallbacks(loadRunnable);
        ProximityService.geofenceHandler.postDelayed(loadRunnable, delayMillis);
    }

    private void load() {
        Location location = new ProximityStore(context).getLocation();
        List<Fence> fences = new ServerClient(context).fetchFences(location);
        long now = System.currentTimeMillis();
        TimingSettings settings = TimingSettings.getInstance(context);
        if (fences != null) {
            FenceStore.getInstance(context).setFences(fences);
            settings.setLastGeofenceTime(now);
            Logger.info(context, "ProximitySDK", "Fences loaded: " + fences.size());
            register(new ArrayList<Fence>(FenceStore.getInstance(context).getFences()));
        }
        scheduleDelay(fences != null ? settings.getGeofenceDelay(now) : TimingSettings.GEOFENCE_INTERVAL_MILLIS);
    }

    private void register(List<Fence> fences) {
        if (fences.isEmpty()) {
            return;
        }
        List<Geofence> geofences = new ArrayList<Geofence>();
        for (Fence fence : fences) {
            geofences.add(fence.buildGeofence());
        }
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
        try {
            LocationServices.getGeofencingClient(context).addGeofences(request, getPendingIntent(context))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Logger.warn(context, "ProximitySDK", "Geofences not registered: " + e.getMessage());
                        }
                    });
        } catch (SecurityException e) {
            Logger.warn(context, "ProximitySDK", "Geofences not registered, no location permission: " + e.getMessage());
        }
    }

    public void removeAllFences() {
        LocationServices.getGeofencingClient(context).removeGeofences(getPendingIntent(context));
    }
}
