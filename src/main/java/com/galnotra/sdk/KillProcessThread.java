package com.galnotra.sdk;

class KillProcessThread extends Thread {
    final LilithSDK sdk;

    KillProcessThread(LilithSDK paramLilithSDK) {
        this.sdk = paramLilithSDK;
    }

    public void run() {
        this.sdk.killSDKProcess(0L);
    }
}
