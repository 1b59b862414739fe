/*
 * Shows the bind success toast on the bind activity; ThirdPartyBindListener posts it to the UI
 * thread after a successful bind.
 */
package com.galnotra.sdk;

import android.widget.Toast;

class BindSuccessToastRunnable implements Runnable {
    final ThirdPartyBindListener callback;

    BindSuccessToastRunnable(ThirdPartyBindListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(this.callback.activity, R.string.lilith_sdk_domestic_bind_success, Toast.LENGTH_LONG).show();
    }
}
