/*
 * When run, it sends the login result for the current user if no notice dialog is set on the
 * activity, then wakes any thread waiting on the activity's lock.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.activity.TypeLoginSuccessActivity;

public class DismissDelayRunnable implements Runnable {
    final TypeLoginSuccessActivity.WelcomeDialog dialogHolder;

    public DismissDelayRunnable(TypeLoginSuccessActivity.WelcomeDialog dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void run() {
        if (TypeLoginSuccessActivity.getDialog(this.dialogHolder.activity) == null) {
            TypeLoginSuccessActivity.sendLoginResult(this.dialogHolder.activity, TypeLoginSuccessActivity.getUser(this.dialogHolder.activity));
        }
        // Wake up the thread waiting for the welcome dialog
        synchronized (TypeLoginSuccessActivity.getLock(this.dialogHolder.activity)) {
            // notifyAll must be called while holding this monitor, which the synchronized block
            // provides; it releases DelayedFinishTask's wait.
            TypeLoginSuccessActivity.getLock(this.dialogHolder.activity).notifyAll();
        }
    }
}
