package com.galnotra.sdk;

import android.content.DialogInterface;

class DialogNoopClickListener implements DialogInterface.OnClickListener {
    final LilithSDK.ExitDialogHandler hostHandler;

    DialogNoopClickListener(LilithSDK.ExitDialogHandler paramExitDialogHandler) {
        this.hostHandler = paramExitDialogHandler;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    }
}
