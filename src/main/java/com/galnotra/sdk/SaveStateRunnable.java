/*
 * Queued retry of a save request: when run, it passes the state bundle to the remote service if
 * one exists. Otherwise the request is dropped, and a RemoteException is only printed.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

class SaveStateRunnable implements Runnable {
    final SaveStateThread owner;
    final Bundle bundle;

    SaveStateRunnable(SaveStateThread owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    public void run() {
        RemoteService remoteService = this.owner.sdk.getRemoteService();
        if (remoteService != null) {
            try {
                remoteService.saveState(this.bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
