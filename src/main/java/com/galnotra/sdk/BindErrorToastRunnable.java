/*
 * Shows a long toast with a given message on the bind activity; ThirdPartyBindListener posts it
 * through runOnUiThread after a failed bind.
 */
package com.galnotra.sdk;

import android.widget.Toast;

class BindErrorToastRunnable implements Runnable {
    final ThirdPartyBindListener callback;
    final String message;

    BindErrorToastRunnable(ThirdPartyBindListener callback, String msg) {
        this.callback = callback;
        this.message = msg;
    }

    @Override
    public void run() {
        Toast.makeText(this.callback.activity, this.message, Toast.LENGTH_LONG).show();
    }
}
