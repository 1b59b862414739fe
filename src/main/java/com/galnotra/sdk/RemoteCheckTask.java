/*
 * Diagnose dialog whose check asks the SDK's remote service whether it is connected. A missing
 * service or a RemoteException counts as not connected.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.os.RemoteException;

class RemoteCheckTask extends DiagnoseDialog {
    final LilithSDK sdk;

    RemoteCheckTask(LilithSDK sdk, Context context, boolean abroad) {
        super(context, abroad);
        this.sdk = sdk;
    }

    @Override
    protected boolean runDiagnose() {
        RemoteService remoteService = this.sdk.getRemoteService();
        if (remoteService != null) {
            try {
                boolean bool = remoteService.isConnected();
                return bool;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
