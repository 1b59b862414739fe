package com.galnotra.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class RemoteServiceConnection implements ServiceConnection {
    final LilithSDK sdk;

    RemoteServiceConnection(LilithSDK paramLilithSDK) {
        this.sdk = paramLilithSDK;
    }

    public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        this.sdk.remoteService = RemoteService.RemoteServiceStub.asInterface(paramIBinder);
        this.sdk.flushPendingCalls();
    }

    public void onServiceDisconnected(ComponentName paramComponentName) {
        this.sdk.remoteService = null;
    }
}
