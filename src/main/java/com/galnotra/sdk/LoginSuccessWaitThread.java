/*
 * Background thread that blocks on the activity's lock while the welcome dialog is showing, then
 * posts LoginSuccessPostRunnable to the main looper to finish the activity.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.LoginSuccessActivity;

public class LoginSuccessWaitThread extends Thread {
    final LoginSuccessActivity activity;

    public LoginSuccessWaitThread(LoginSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // wait while the welcome dialog is showing, then continue on the main thread.
        synchronized (LoginSuccessActivity.getLock(activity)) {
            // The check sits inside the synchronized block so that a notifyAll from
            // LoginSuccessInitRunnable cannot slip in between the check and the wait.
            if (LoginSuccessActivity.getWelcomeDialog(activity) != null
                    && LoginSuccessActivity.getWelcomeDialog(activity).isShowing()) {
                try {
                    LoginSuccessActivity.getLock(activity).wait();
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and execution still falls through to post the
                    // finish.
                    LogUtils.w(LoginSuccessActivity.class.getSimpleName(), "warning:", e);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new LoginSuccessPostRunnable(this));
    }
}
