/*
 * Main-thread Runnable posted by AutoLoginCallback.onSuccess that hands the version-check result
 * to CommonAutoLoginActivity.triggerVersionUpgrade for the callback's activity.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;

class AutoLoginSuccessTask implements Runnable {
    final AutoLoginCallback owner;
    final VersionCheckManager.VersionInfo result;

    AutoLoginSuccessTask(AutoLoginCallback owner, VersionCheckManager.VersionInfo result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        CommonAutoLoginActivity.triggerVersionUpgrade(owner.activity, result);
    }
}
