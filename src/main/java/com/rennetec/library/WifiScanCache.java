package com.rennetec.library;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * The access points seen during each open visit (of a fence or Wi-Fi network), sent with the visit's exit.
 */
public class WifiScanCache {
    private static WifiScanCache instance;

    private final Map<String, JSONArray> scans = new HashMap<String, JSONArray>();

    public static synchronized WifiScanCache getInstance() {
        if (instance == null) {
            instance = new WifiScanCache();
        }
        return instance;
    }

    public static synchronized void setInstance(WifiScanCache cache) {
        instance = cache;
    }

    public synchronized void addScan(String visitId, WifiScanRecord record) {
        JSONArray list = scans.get(visitId);
        if (list == null) {
            list = new JSONArray();
            scans.put(visitId, list);
        }
        list.put(record.toJson());
    }

    /**
     * Removes and returns the access points seen during the visit.
     */
    synchronized JSONArray take(String visitId) {
        JSONArray list = scans.remove(visitId);
        return list == null ? new JSONArray() : list;
    }
}
