/*
 * Runnable for the main thread that gives its bundle to the reporter center's resume dispatch,
 * then dispatches SdkCore event 102 with argument 2.
 */
package com.galnotra.sdk;

import android.os.Bundle;

class ResumeTask implements Runnable {
    final RemoteProxy proxy;
    final Bundle bundle;

    ResumeTask(RemoteProxy proxy, Bundle bundle) {
        this.proxy = proxy;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        SdkCore.getInstance().getReporterCenter().dispatchResume(this.bundle);
        SdkCore.getInstance().dispatchEvent(102, new Object[]{2});
    }
}
