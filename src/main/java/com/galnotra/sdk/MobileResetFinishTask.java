/*
 * Runnable posted two seconds after a successful mobile password reset; it sets RESULT_OK on the
 * activity and finishes it.
 */
package com.galnotra.sdk;

import android.app.Activity;

// 密码重设完毕
class MobileResetFinishTask implements Runnable {
    final MobileResetPassCallback owner;

    MobileResetFinishTask(MobileResetPassCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.setResult(Activity.RESULT_OK);
        owner.activity.finish();
    }
}
