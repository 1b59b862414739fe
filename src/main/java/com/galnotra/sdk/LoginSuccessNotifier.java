/*
 * Delivers a successful login to the owner's LoginCallback, passing the owner's user and the
 * owner's stored extras.
 */
package com.galnotra.sdk;

class LoginSuccessNotifier implements Runnable {

    final WeChatUserInfoCallback owner;

    LoginSuccessNotifier(WeChatUserInfoCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onLoginResult(true, owner.user, owner.extras);
    }
}
