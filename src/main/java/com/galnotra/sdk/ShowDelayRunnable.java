/*
 * When run, it dismisses the welcome dialog it holds, ending that dialog's display on the login
 * success screen.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.activity.TypeLoginSuccessActivity;

public class ShowDelayRunnable implements Runnable {
    final TypeLoginSuccessActivity.WelcomeDialog dialogHolder;

    public ShowDelayRunnable(TypeLoginSuccessActivity.WelcomeDialog dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void run() {
        this.dialogHolder.dismiss();
    }
}
