/*
 * Pool task that passes a success code, body and extra bundle to the caller's callback through
 * notifySuccess, so delivery happens off the thread that called onSuccess.
 */
package com.galnotra.sdk;

import android.os.Bundle;

class SuccessCallbackRunnable implements Runnable {

    final ProxyCheckRequest owner;

    final int code;

    final String body;

    final Bundle extra;

    SuccessCallbackRunnable(ProxyCheckRequest outer, int code, String body, Bundle extra) {
        super();
        this.owner = outer;
        this.code = code;
        this.body = body;
        this.extra = extra;
    }

    @Override
    public void run() {
        owner.notifySuccess(code, body, extra);
    }

}
