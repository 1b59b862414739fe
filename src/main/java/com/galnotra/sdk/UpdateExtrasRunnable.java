package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

class UpdateExtrasRunnable implements Runnable {
    final LilithSDK sdk;
    final Bundle bundle;

    UpdateExtrasRunnable(LilithSDK paramLilithSDK, Bundle paramBundle) {
        this.sdk = paramLilithSDK;
        this.bundle = paramBundle;
    }

    public void run() {
        RemoteService localRemoteService = this.sdk.getRemoteService();
        if (localRemoteService != null) {
            try {
                localRemoteService.updateExtras(this.bundle);
            } catch (RemoteException localRemoteException) {
                localRemoteException.printStackTrace();
            }
        }
    }
}
