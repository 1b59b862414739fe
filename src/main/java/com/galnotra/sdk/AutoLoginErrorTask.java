/*
 * Main-thread Runnable posted by AutoLoginCallback.onFailed that hands the stored error code and
 * message to CommonAutoLoginActivity.reportLoginFailure for the callback's activity.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;

class AutoLoginErrorTask implements Runnable {
    final AutoLoginCallback owner;
    final int code;
    final String message;

    AutoLoginErrorTask(AutoLoginCallback owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        CommonAutoLoginActivity.reportLoginFailure(owner.activity, code, message);
    }
}
