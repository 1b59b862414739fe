package com.galnotra.sdk;

import android.content.DialogInterface;

class DialogNoopClickListener implements DialogInterface.OnClickListener {
    final LilithSDK.ServiceEventReceiver hostHandler;

    DialogNoopClickListener(LilithSDK.ServiceEventReceiver paramExitDialogHandler) {
        this.hostHandler = paramExitDialogHandler;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    }
}
