package com.rennetec.library;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the visits' tracking events (enter, dwell, hover, connect, exit of beacons, networks and fences),
 * with the location, the tracking attributes and, on exits, what was scanned during the visit; its thread
 * sends them to the server once per tracking interval.
 */
public class TrackingRunnable implements Runnable {
    private final Context context;
    private final List<JSONObject> pending = new ArrayList<JSONObject>();
    private volatile long trackingInterval;

    public TrackingRunnable(Context context) {
        this.context = context.getApplicationContext();
        this.trackingInterval = ProximityConfig.getInstance().getTrackingInterval();
    }

    public void setTrackingInterval(long trackingInterval) {
        this.trackingInterval = trackingInterval;
    }

    public void recordEvent(Context context, ProximityObject object, ScanEvent scanEvent) {
        recordEvent(context, new ProximityStore(context).getLocation(), object, scanEvent);
    }

    public void recordEvent(Context context, Location location, ProximityObject object, ScanEvent scanEvent) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", scanEvent.name());
            record.put("type", object.getClass().getSimpleName());
            record.put("id", object.getId());
            record.put("name", object.getName());
            record.put("visit_id", object.getVisitID());
            record.put("time", System.currentTimeMillis());
            if (location != null) {
                record.put("lat", location.getLatitude());
                record.put("lng", location.getLongitude());
                record.put("accuracy", (double) location.getAccuracy());
            }
            record.put("attributes", new JSONObject(TrackingAttribute.getInstance(context).getAttributes()));
            if (scanEvent == ScanEvent.swBleExit || scanEvent == ScanEvent.swWifiExit || scanEvent == ScanEvent.swFenceExit) {
                record.put("beacons", BeaconScanCache.getInstance().take(object.getVisitID()));
                record.put("wifi", WifiScanCache.getInstance().take(object.getVisitID()));
            }
        } catch (JSONException e) {
            Log.w("ProximitySDK", "TrackingRunnable: " + e.getMessage());
            return;
        }
        synchronized (pending) {
            pending.add(record);
        }
    }

    @Override
    public void run() {
        try {
            while (!Thread.interrupted()) {
                Thread.sleep(trackingInterval);
                send();
            }
        } catch (InterruptedException e) {
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "TrackingRunnable interrupted.");
        }
        send();
    }

    private void send() {
        JSONArray records = new JSONArray();
        synchronized (pending) {
            for (JSONObject record : pending) {
                records.put(record);
            }
            pending.clear();
        }
        if (records.length() == 0) {
            return;
        }
        if (!new ServerClient(context).sendTracking(records)) {
            synchronized (pending) {
                for (int i = records.length() - 1; i >= 0; i--) {
                    pending.add(0, records.optJSONObject(i));
                }
            }
        }
    }
}
