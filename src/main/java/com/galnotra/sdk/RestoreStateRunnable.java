package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

class RestoreStateRunnable implements Runnable {
    final RestoreStateThread owner;
    final Bundle bundle;

    RestoreStateRunnable(RestoreStateThread paramRestoreStateThread, Bundle paramBundle) {
        this.owner = paramRestoreStateThread;
        this.bundle = paramBundle;
    }

    public void run() {
        RemoteService localRemoteService = this.owner.sdk.getRemoteService();
        if (localRemoteService != null) {
            try {
                localRemoteService.restoreState(this.bundle);
            } catch (RemoteException localRemoteException) {
                localRemoteException.printStackTrace();
            }
        }
    }
}
