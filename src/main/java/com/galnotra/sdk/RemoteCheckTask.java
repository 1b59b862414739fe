package com.galnotra.sdk;

import android.content.Context;
import android.os.RemoteException;

class RemoteCheckTask extends DiagnoseDialog {
    final LilithSDK sdk;

    RemoteCheckTask(LilithSDK paramLilithSDK, Context paramContext, boolean paramBoolean) {
        super(paramContext, paramBoolean);
        this.sdk = paramLilithSDK;
    }

    @Override
    protected boolean runDiagnose() {
        RemoteService localRemoteService = this.sdk.getRemoteService();
        if (localRemoteService != null) {
            try {
                boolean bool = localRemoteService.isConnected();
                return bool;
            } catch (RemoteException localRemoteException) {
                localRemoteException.printStackTrace();
            }
        }
        return false;
    }
}
