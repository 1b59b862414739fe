/*
 * Runnable that calls PhoneAssociateActivity.startCountdownFor on the given activity, so starting
 * the countdown can be posted or scheduled as a task.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.activity.PhoneAssociateActivity;

public class PhoneAssociateRefreshTask implements Runnable {
    final PhoneAssociateActivity activity;

    public PhoneAssociateRefreshTask(PhoneAssociateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PhoneAssociateActivity.startCountdownFor(activity);
    }
}
