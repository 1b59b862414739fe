/*
 * Thread that calls killSDKProcess(0L) on the given SDK when started.
 */
package com.galnotra.sdk;

class KillProcessThread extends Thread {
    final LilithSDK sdk;

    KillProcessThread(LilithSDK sdk) {
        this.sdk = sdk;
    }

    public void run() {
        this.sdk.killSDKProcess(0L);
    }
}
