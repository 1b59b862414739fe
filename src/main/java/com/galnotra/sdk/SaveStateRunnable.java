package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

class SaveStateRunnable implements Runnable {
    final SaveStateThread owner;
    final Bundle bundle;

    SaveStateRunnable(SaveStateThread paramSaveStateThread, Bundle paramBundle) {
        this.owner = paramSaveStateThread;
        this.bundle = paramBundle;
    }

    public void run() {
        RemoteService localRemoteService = this.owner.sdk.getRemoteService();
        if (localRemoteService != null) {
            try {
                localRemoteService.saveState(this.bundle);
            } catch (RemoteException localRemoteException) {
                localRemoteException.printStackTrace();
            }
        }
    }
}
