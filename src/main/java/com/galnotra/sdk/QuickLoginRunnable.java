/*
 * When run, shows the error toast for a stored error code on the quick login strategy's activity,
 * and does nothing if the strategy has no activity.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.domestic.strategy.login.DomesticQuickLoginStrategy;

public class QuickLoginRunnable implements Runnable {
    final int errorCode;
    final DomesticQuickLoginStrategy strategy;

    public QuickLoginRunnable(DomesticQuickLoginStrategy strategy, int errorCode) {
        this.strategy = strategy;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        Activity activity = this.strategy.getActivity();
        if (activity != null) {
            InputValidator.showErrorToast(activity, this.errorCode, null);
        }
    }
}
