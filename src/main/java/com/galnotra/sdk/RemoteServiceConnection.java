/*
 * On connect, sets the SDK's remoteService field from the binder, then flushes the calls queued
 * while unbound. On disconnect, the field is set back to null.
 */
package com.galnotra.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class RemoteServiceConnection implements ServiceConnection {
    final LilithSDK sdk;

    RemoteServiceConnection(LilithSDK sdk) {
        this.sdk = sdk;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        this.sdk.remoteService = RemoteService.RemoteServiceStub.asInterface(service);
        this.sdk.flushPendingCalls();
    }

    public void onServiceDisconnected(ComponentName name) {
        this.sdk.remoteService = null;
    }
}
