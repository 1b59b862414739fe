/*
 * Dismisses the given welcome toast dialog when run, so that the dismissal can be posted to a
 * handler or scheduled for later.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.activity.LoginSuccessActivity;

public class DialogDismissRunnable implements Runnable {
    final LoginSuccessActivity.WelcomeToastDialog dialog;

    public DialogDismissRunnable(LoginSuccessActivity.WelcomeToastDialog thiz) {
        this.dialog = thiz;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
