/*
 * Queued retry of a restore request: when run, it passes the state bundle to the remote service if
 * one exists. Otherwise the request is dropped, and a RemoteException is only printed.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

class RestoreStateRunnable implements Runnable {
    final RestoreStateThread owner;
    final Bundle bundle;

    RestoreStateRunnable(RestoreStateThread owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    public void run() {
        RemoteService remoteService = this.owner.sdk.getRemoteService();
        if (remoteService != null) {
            try {
                remoteService.restoreState(this.bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
