/*
 * Posted to the main looper by DelayedFinishTask, it finishes the login success activity once the
 * welcome dialog wait is over.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.activity.TypeLoginSuccessActivity;

class DismissTypeLoginDialogRunnable implements Runnable {
    final DelayedFinishTask waitThread;

    DismissTypeLoginDialogRunnable(DelayedFinishTask waitThread) {
        this.waitThread = waitThread;
    }

    @Override
    public void run() {
        TypeLoginSuccessActivity.finishFromWelcome(this.waitThread.activity);
    }
}
