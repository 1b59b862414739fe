/*
 * Runnable for the main thread that gives its bundle to the reporter center's pause dispatch, then
 * dispatches SdkCore event 102 with argument 3.
 */
package com.galnotra.sdk;

import android.os.Bundle;

class PauseTask implements Runnable {
    final RemoteProxy proxy;
    final Bundle bundle;

    PauseTask(RemoteProxy proxy, Bundle bundle) {
        this.proxy = proxy;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        SdkCore.getInstance().getReporterCenter().dispatchPause(this.bundle);
        SdkCore.getInstance().dispatchEvent(102, new Object[]{3});
    }
}
