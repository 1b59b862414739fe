/*
 * When run, kills the calling process by passing its own pid to killProcess.
 */
package com.galnotra.sdk;

class KillProcessRunnable implements Runnable {
    final LilithSDK sdk;

    KillProcessRunnable(LilithSDK sdk) {
        this.sdk = sdk;
    }

    public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
