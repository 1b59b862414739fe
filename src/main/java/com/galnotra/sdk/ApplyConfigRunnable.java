package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

class ApplyConfigRunnable implements Runnable {
    final LilithSDK sdk;
    final Bundle bundle;

    ApplyConfigRunnable(LilithSDK paramLilithSDK, Bundle paramBundle) {
        this.sdk = paramLilithSDK;
        this.bundle = paramBundle;
    }

    public void run() {
        RemoteService localRemoteService = this.sdk.getRemoteService();
        if (localRemoteService != null) {
            try {
                localRemoteService.applyConfig(this.bundle);
            } catch (RemoteException localRemoteException) {
                localRemoteException.printStackTrace();
            }
        }
    }
}
