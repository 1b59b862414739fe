/*
 * Starts a new IP detection round on each network change that reports a current network; a change
 * to no network is ignored.
 */
package com.galnotra.sdk;

import android.net.NetworkInfo;

import com.galnotra.sdk.common.util.LogUtils;

class NetworkChangeListener extends NetworkChangeObserver {

    final IpChecker outer;

    NetworkChangeListener(IpChecker out) {
        super();
        outer = out;
    }

    @Override
    protected void onNetworkChanged(NetworkInfo old, NetworkInfo current) {
        if (current != null) {
            LogUtils.d("IPCheckHelper", "network state changed...");
            outer.startDetection();
        }
    }

}
