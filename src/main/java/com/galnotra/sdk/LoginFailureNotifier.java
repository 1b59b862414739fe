/*
 * Delivers a failed login to the owner's LoginCallback. It passes the owner's user and the Bundle
 * given here, not the owner's stored extras.
 */
package com.galnotra.sdk;

import android.os.Bundle;

class LoginFailureNotifier implements Runnable {

    final WeChatUserInfoCallback owner;
    final Bundle extras;

    LoginFailureNotifier(WeChatUserInfoCallback owner, Bundle extras) {
        this.owner = owner;
        this.extras = extras;
    }

    @Override
    public void run() {
        owner.callback.onLoginResult(false, owner.user, extras);
    }
}
