package com.rennetec.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;


/**
 * Tells whether the active data network is one of the allowed types (a comma list of wifi, mobile, ethernet).
 */
public class NetworkChecker {
    private final ConnectivityManager connectivityManager;

    public NetworkChecker(Context context, ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    public boolean isAllowed(String networkTypes) {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        String type;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                type = "wifi";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                type = "ethernet";
                break;
            default:
                type = "mobile";
                break;
        }
        for (String allowed : networkTypes.toLowerCase(Locale.US).split(",")) {
            if (allowed.trim().equals(type)) {
                return true;
            }
        }
        return false;
    }
}
