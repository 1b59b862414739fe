package com.galnotra.sdk;

class KillProcessRunnable implements Runnable {
    final LilithSDK sdk;

    KillProcessRunnable(LilithSDK paramLilithSDK) {
        this.sdk = paramLilithSDK;
    }

    public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
