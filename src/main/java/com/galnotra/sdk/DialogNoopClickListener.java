/*
 * Click listener with an empty onClick, so a click has no effect beyond what the dialog itself
 * does.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

class DialogNoopClickListener implements DialogInterface.OnClickListener {
    final LilithSDK.ServiceEventReceiver hostHandler;

    DialogNoopClickListener(LilithSDK.ServiceEventReceiver hostHandler) {
        this.hostHandler = hostHandler;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
