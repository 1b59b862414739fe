/*
 * Receives a remote result and reposts it to the main thread's looper as a CallbackRunnable, so
 * result handling runs on the UI thread.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public abstract class SDKRemoteCallback extends RemoteCallback.Stub implements GoogleSignOutHandle {

    @Override
    public final void onResult(final boolean succeed, final int errorCode, Bundle data) throws RemoteException {
        // Final, so subclasses cannot bypass the main-thread hop.
        new Handler(Looper.getMainLooper()).post(new CallbackRunnable(this, succeed, errorCode, data));
    }
}
