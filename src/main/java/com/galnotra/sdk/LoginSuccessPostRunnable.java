/*
 * Posted to the main looper by LoginSuccessWaitThread once its wait ends, it finishes the
 * login-success activity on the UI thread.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.activity.LoginSuccessActivity;

class LoginSuccessPostRunnable implements Runnable {
    final LoginSuccessWaitThread thread;

    LoginSuccessPostRunnable(LoginSuccessWaitThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        LoginSuccessActivity.finishFromInner(thread.activity);
    }
}
