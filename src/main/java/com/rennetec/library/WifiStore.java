package com.rennetec.library;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks the application watches (from the server's application data), their states, and the
 * network the device is connected to.
 */
public class WifiStore {
    private static WifiStore instance;

    private final ArrayList<WifiNetwork> networks = new ArrayList<WifiNetwork>();
    private String connectedSsid;
    private String connectedBssid;

    public static synchronized WifiStore getInstance(Context context) {
        if (instance == null) {
            instance = new WifiStore();
        }
        return instance;
    }

    public synchronized ArrayList<WifiNetwork> getNetworks() {
        return new ArrayList<WifiNetwork>(networks);
    }

    /**
     * Replaces the watched networks; networks already known (same SSID) keep their state.
     */
    synchronized void setNetworks(List<WifiNetwork> list) {
        ArrayList<WifiNetwork> merged = new ArrayList<WifiNetwork>();
        for (WifiNetwork network : list) {
            WifiNetwork known = findBySsid(network.getMac());
            merged.add(known != null ? known : network);
        }
        networks.clear();
        networks.addAll(merged);
    }

    public synchronized void updateNetwork(WifiNetwork network) {
        for (int i = 0; i < networks.size(); i++) {
            if (networks.get(i).getMac().equals(network.getMac())) {
                networks.set(i, network);
                return;
            }
        }
        networks.add(network);
    }

    public synchronized WifiNetwork findBySsid(String ssid) {
        for (WifiNetwork network : networks) {
            if (network.getMac().equals(ssid)) {
                return network;
            }
        }
        return null;
    }

    /**
     * @return ids of the networks the device is in (entered or dwelled).
     */
    public synchronized JSONArray getNetworkIds() {
        JSONArray ids = new JSONArray();
        for (WifiNetwork network : networks) {
            if (isInside(network)) {
                ids.put(network.getId());
            }
        }
        return ids;
    }

    public synchronized WifiNetwork getNetworkById(int id) {
        for (WifiNetwork network : networks) {
            if (network.getId() == id) {
                return network;
            }
        }
        return null;
    }

    public synchronized String getConnectedSsid() {
        return connectedSsid;
    }

    public synchronized void setConnectedSsid(String ssid) {
        connectedSsid = ssid;
    }

    public synchronized void setConnectedBssid(String bssid) {
        connectedBssid = bssid;
    }

    public synchronized Iterable<String> getActiveVisitIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (WifiNetwork network : networks) {
            if (isInside(network) && network.getVisitID() != null) {
                ids.add(network.getVisitID());
            }
        }
        return ids;
    }

    /**
     * @return how many networks the device is in that ask for BLE scanning.
     */
    public synchronized int getCount() {
        int count = 0;
        for (WifiNetwork network : networks) {
            if (isInside(network) && network.isBleScan()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void clear() {
        networks.clear();
        connectedSsid = null;
        connectedBssid = null;
    }

    private static boolean isInside(WifiNetwork network) {
        return network.getCurrentState() == WifiNetwork.ENTERED || network.getCurrentState() == WifiNetwork.DWELLED;
    }
}
