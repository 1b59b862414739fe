package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

class RestoreStateThread extends Thread {
    final LilithSDK sdk;
    final Activity activity;

    RestoreStateThread(LilithSDK paramLilithSDK, Activity paramActivity) {
        this.sdk = paramLilithSDK;
        this.activity = paramActivity;
    }

    public void run() {
        super.run();
        Bundle localBundle = new Bundle();
        if (this.activity != null) {
            localBundle.putParcelable("intent", this.activity.getIntent());
        }
        RemoteService localRemoteService = this.sdk.getRemoteService();
        if (localRemoteService != null) {
            try {
                localRemoteService.restoreState(localBundle);
            } catch (RemoteException localRemoteException) {
                localRemoteException.printStackTrace();
            }
        } else {
            this.sdk.pendingTasks.offer(new RestoreStateRunnable(this, localBundle));
        }
    }
}
