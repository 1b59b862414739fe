/*
 * Runnable posted two seconds after a successful email password reset; it sets RESULT_OK on the
 * activity and finishes it.
 */
package com.galnotra.sdk;

import android.app.Activity;

class EmailResetFinishTask implements Runnable {
    final EmailResetPassCallback owner;

    EmailResetFinishTask(EmailResetPassCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.setResult(Activity.RESULT_OK);
        owner.activity.finish();
    }
}
