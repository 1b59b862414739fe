/*
 * Defers a LoginHandler request: when run, it sends the stored parameters and bundle under request
 * code 1, on whatever thread executes it.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

class DispatchRunnable
implements Runnable {
    final Map params;
    final Bundle bundle;
    final LoginHandler handler;

    DispatchRunnable(LoginHandler handler, Map params, Bundle bundle) {
        this.handler = handler;
        this.params = params;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        this.handler.sendRequestWithBundle(1, this.params, this.bundle);
    }
}
