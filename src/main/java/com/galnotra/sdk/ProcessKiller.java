/*
 * Runnable that kills the current process, but only if the SDK's state is STATE_READY at the
 * moment it runs.
 */
package com.galnotra.sdk;

class ProcessKiller implements Runnable {
    final SdkCore sdk;

    ProcessKiller(SdkCore sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        if (sdk.state == SdkCore.STATE_READY) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
