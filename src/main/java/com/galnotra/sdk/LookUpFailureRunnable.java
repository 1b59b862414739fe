/*
 * Reports a failed lookup request to its callback with code -2 and the parameters the callback
 * recorded before the request was sent.
 */
package com.galnotra.sdk;

class LookUpFailureRunnable
implements Runnable {
    final ServerLookUpModel.LookUpCallback callback;

    LookUpFailureRunnable(ServerLookUpModel.LookUpCallback lookUpCallback) {
        this.callback = lookUpCallback;
    }

    @Override
    public void run() {
        this.callback.onResult(false, -2, this.callback.params);
    }
}
