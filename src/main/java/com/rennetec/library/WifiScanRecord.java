package com.rennetec.library;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One access point seen by a Wi-Fi scan, with the location at that time; sent with the visit it was seen in.
 */
public class WifiScanRecord {
    private final JSONObject json = new JSONObject();

    public WifiScanRecord(String ssid, String bssid, String extra) {
        put("ssid", ssid);
        put("bssid", bssid);
        put("extra", extra);
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    public void setLevel(int level) { put("level", level); }

    public void setFrequency(int frequency) { put("frequency", frequency); }

    public void setDetails(String details) { put("details", details); }

    public void setLatitude(double latitude) { put("lat", latitude); }

    public void setLongitude(double longitude) { put("lng", longitude); }

    public void setLocationTime(long time) { put("location_time", time); }

    public void setAccuracy(float accuracy) { put("accuracy", (double) accuracy); }

    public void setAltitude(double altitude) { put("altitude", altitude); }

    public void setSpeed(float speed) { put("speed", (double) speed); }

    public void setBearing(float bearing) { put("bearing", (double) bearing); }

    public void setTimestamp(long timestamp) { put("time", timestamp); }

    public void setSignalLevel(int signalLevel) { put("signal_level", signalLevel); }

    JSONObject toJson() {
        return json;
    }
}
