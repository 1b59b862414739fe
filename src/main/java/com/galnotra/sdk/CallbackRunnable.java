/*
 * Carries one result (success flag, code and data bundle) so the callback runs later, on whatever
 * thread runs this.
 */
package com.galnotra.sdk;

import android.os.Bundle;

class CallbackRunnable implements Runnable {
    final SDKRemoteCallback callback;
    final boolean success;
    final int code;
    final Bundle data;

    CallbackRunnable(SDKRemoteCallback cb, boolean success, int code, Bundle data) {
        this.callback = cb;
        this.success = success;
        this.code = code;
        this.data = data;
    }

    public void run() {
        this.callback.onCallback(success, code, data);
    }
}
