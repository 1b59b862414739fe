/*
 * When run, handles the stored user if no confirm dialog exists yet, then wakes any thread waiting
 * on the activity's lock, such as LoginSuccessWaitThread.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.activity.LoginSuccessActivity;

public class LoginSuccessInitRunnable implements Runnable {
    final LoginSuccessActivity.WelcomeToastDialog dialog;

    public LoginSuccessInitRunnable(LoginSuccessActivity.WelcomeToastDialog thiz) {
        this.dialog = thiz;
    }

    @Override
    public void run() {
        if (LoginSuccessActivity.getConfirmDialog(dialog.activity) == null) {
            LoginSuccessActivity.handleUser(dialog.activity, LoginSuccessActivity.getUser(dialog.activity));
        }
        // notifyAll must run while holding the same monitor the waiter used, or it throws
        // IllegalMonitorStateException.
        synchronized (LoginSuccessActivity.getLock(dialog.activity)) {
            LoginSuccessActivity.getLock(dialog.activity).notifyAll();
        }
    }
}
