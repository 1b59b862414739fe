/*
 * Passes notification type 101 to the abstract onNetworkChanged with the old and new NetworkInfo
 * from the first two data elements, so every subclass must implement it.
 */
package com.galnotra.sdk;

import android.net.NetworkInfo;

public abstract class NetworkChangeObserver extends Observer {

    @Override
    public final void onUpdate(int type, Object[] data) {
        switch (type) {
            case 101:
                // Only the array length is checked, so either NetworkInfo may arrive as null.
                if (data != null && data.length >= 2) {
                    NetworkInfo oldNetworkInfo = (NetworkInfo) data[0];
                    NetworkInfo newNetworkInfo = (NetworkInfo) data[1];
                    onNetworkChanged(oldNetworkInfo, newNetworkInfo);
                }
                break;
        }
    }

    protected abstract void onNetworkChanged(NetworkInfo oldNetworkInfo, NetworkInfo newNetworkInfo);
}
