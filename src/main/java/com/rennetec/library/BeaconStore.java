package com.rennetec.library;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The beacons seen by the BLE scan and their states.
 */
public class BeaconStore {
    private static BeaconStore instance;

    private final ArrayList<Beacon> beacons = new ArrayList<Beacon>();

    public static synchronized BeaconStore getInstance(Context context) {
        if (instance == null) {
            instance = new BeaconStore();
        }
        return instance;
    }

    public synchronized ArrayList<Beacon> getBeacons() {
        return new ArrayList<Beacon>(beacons);
    }

    public synchronized void addBeacon(Beacon beacon) {
        updateBeacon(beacon);
    }

    public synchronized void updateBeacon(Beacon beacon) {
        for (int i = 0; i < beacons.size(); i++) {
            if (same(beacons.get(i), beacon.getUuid(), beacon.getMajor(), beacon.getMinor())) {
                beacons.set(i, beacon);
                return;
            }
        }
        beacons.add(beacon);
    }

    public synchronized Beacon findBeacon(String uuid, int major, int minor) {
        for (Beacon beacon : beacons) {
            if (same(beacon, uuid, major, minor)) {
                return beacon;
            }
        }
        return null;
    }

    /**
     * @return ids of the beacons the device is near (entered or dwelled).
     */
    public synchronized JSONArray getBeaconIds() {
        JSONArray ids = new JSONArray();
        for (Beacon beacon : beacons) {
            if (beacon.getState() == Beacon.ENTERED || beacon.getState() == Beacon.DWELLED) {
                ids.put(beacon.getId());
            }
        }
        return ids;
    }

    public synchronized Beacon getBeaconById(int id) {
        for (Beacon beacon : beacons) {
            if (beacon.getId() == id) {
                return beacon;
            }
        }
        return null;
    }

    public synchronized void clear() {
        beacons.clear();
    }

    private static boolean same(Beacon beacon, String uuid, int major, int minor) {
        return beacon.getUuid().equalsIgnoreCase(uuid) && beacon.getMajor() == major && beacon.getMinor() == minor;
    }
}
