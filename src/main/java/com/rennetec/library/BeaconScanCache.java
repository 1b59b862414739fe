package com.rennetec.library;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The beacons seen during each open visit (of a fence or Wi-Fi network), sent with the visit's exit.
 */
public class BeaconScanCache {
    private static BeaconScanCache instance;

    private final Map<String, JSONArray> scans = new HashMap<String, JSONArray>();

    public static synchronized BeaconScanCache getInstance() {
        if (instance == null) {
            instance = new BeaconScanCache();
        }
        return instance;
    }

    public static synchronized void setInstance(BeaconScanCache cache) {
        instance = cache;
    }

    public synchronized void addBeacon(String visitId, Beacon beacon) {
        JSONObject item = new JSONObject();
        try {
            item.put("uuid", beacon.getUuid());
            item.put("major", beacon.getMajor());
            item.put("minor", beacon.getMinor());
            item.put("rssi", beacon.getRssi());
            item.put("time", beacon.getStateTime());
            item.put("lat", beacon.getSmoothedLatitude());
            item.put("lng", beacon.getSmoothedLongitude());
        } catch (JSONException e) {
            return;
        }
        JSONArray list = scans.get(visitId);
        if (list == null) {
            list = new JSONArray();
            scans.put(visitId, list);
        }
        list.put(item);
    }

    /**
     * Removes and returns the beacons seen during the visit.
     */
    synchronized JSONArray take(String visitId) {
        JSONArray list = scans.remove(visitId);
        return list == null ? new JSONArray() : list;
    }
}
