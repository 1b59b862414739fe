/*
 * When run, it creates an EmptyApiCallback tied to itself and sends no request.
 */
package com.galnotra.sdk;

class EmptyCallbackRunnable implements Runnable { // 对接口空回调
    final RemoteProxy callback;

    EmptyCallbackRunnable(RemoteProxy callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        new EmptyApiCallback(this);
    }
}
