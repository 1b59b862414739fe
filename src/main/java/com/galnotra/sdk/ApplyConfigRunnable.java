/*
 * Deferred call that sends a config bundle to the SDK's remote service when run. With no service
 * the call is dropped, and a RemoteException is only printed.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

class ApplyConfigRunnable implements Runnable {
    final LilithSDK sdk;
    final Bundle bundle;

    ApplyConfigRunnable(LilithSDK sdk, Bundle bundle) {
        this.sdk = sdk;
        this.bundle = bundle;
    }

    public void run() {
        RemoteService remoteService = this.sdk.getRemoteService();
        if (remoteService != null) {
            try {
                remoteService.applyConfig(this.bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
