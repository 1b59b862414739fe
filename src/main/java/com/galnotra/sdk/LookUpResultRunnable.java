/*
 * Delivers a precomputed lookup result to the callback, so ServerLookUpModel can report outcomes
 * from a pool thread rather than from the caller's thread.
 */
package com.galnotra.sdk;

import java.util.Map;

final class LookUpResultRunnable
implements Runnable {
    final ServerLookUpModel.LookUpCallback callback;
    final int code;
    final boolean success;
    final Map params;

    LookUpResultRunnable(ServerLookUpModel.LookUpCallback lookUpCallback, boolean success, int code, Map params) {
        this.callback = lookUpCallback;
        this.success = success;
        this.code = code;
        this.params = params;
    }

    @Override
    public void run() {
        this.callback.onResult(this.success, this.code, this.params);
    }
}
