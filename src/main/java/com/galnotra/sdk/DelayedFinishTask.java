/*
 * Runs on a background thread and holds back finishing the login success screen while its welcome
 * dialog is showing, then hands the finish to the main thread. It waits on the activity's lock,
 * which DismissDelayRunnable notifies.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.TypeLoginSuccessActivity;

public class DelayedFinishTask extends Thread {
    final TypeLoginSuccessActivity activity;

    public DelayedFinishTask(TypeLoginSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Wait until the welcome dialog is gone before finishing on the main thread
        synchronized (TypeLoginSuccessActivity.getLock(this.activity)) {
            if (TypeLoginSuccessActivity.getWelcomeDialog(this.activity) != null && TypeLoginSuccessActivity.getWelcomeDialog(this.activity).isShowing()) {
                try {
                    // The thread sleeps here until notifyAll is called on the same lock. If
                    // interrupted, it logs the exception and continues to the finish.
                    TypeLoginSuccessActivity.getLock(this.activity).wait();
                } catch (InterruptedException e) {
                    LogUtils.w("TypeLoginSuccessActivity", "warning:", e);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new DismissTypeLoginDialogRunnable(this));
    }
}
