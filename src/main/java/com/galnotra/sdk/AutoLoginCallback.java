/*
 * Receives the version-check result for a CommonAutoLoginActivity and moves it onto the main
 * thread. Success posts an AutoLoginSuccessTask that triggers the upgrade step, and failure posts
 * an AutoLoginErrorTask that reports the error code and message.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;

public class AutoLoginCallback implements VersionCheckManager.VersionCheckCallback {
    final CommonAutoLoginActivity activity;

    public AutoLoginCallback(CommonAutoLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final VersionCheckManager.VersionInfo result) {
        new Handler(Looper.getMainLooper()).post(new AutoLoginSuccessTask(this, result));
    }

    @Override
    public void onFailed(final int errorCode, final String errorMessage) {
        new Handler(Looper.getMainLooper()).post(new AutoLoginErrorTask(this, errorCode, errorMessage));
    }
}
