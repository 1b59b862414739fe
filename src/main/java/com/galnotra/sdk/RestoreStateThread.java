/*
 * Off the calling thread, puts the activity's launch intent under the key "intent" and sends the
 * bundle to restoreState. When no remote service is available yet, the same bundle is queued on
 * the SDK's pendingTasks as a RestoreStateRunnable to run later.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

class RestoreStateThread extends Thread {
    final LilithSDK sdk;
    final Activity activity;

    RestoreStateThread(LilithSDK sdk, Activity activity) {
        this.sdk = sdk;
        this.activity = activity;
    }

    public void run() {
        super.run();
        Bundle state = new Bundle();
        if (this.activity != null) {
            // A null activity still results in an empty bundle being sent.
            state.putParcelable("intent", this.activity.getIntent());
        }
        RemoteService remoteService = this.sdk.getRemoteService();
        if (remoteService != null) {
            try {
                remoteService.restoreState(state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            this.sdk.pendingTasks.offer(new RestoreStateRunnable(this, state));
        }
    }
}
