package com.galnotra.sdk;

import android.content.DialogInterface;

class ExitDialogOkListener implements DialogInterface.OnClickListener {
    final LilithSDK.ServiceEventReceiver hostHandler;

    ExitDialogOkListener(LilithSDK.ServiceEventReceiver paramExitDialogHandler) {
        this.hostHandler = paramExitDialogHandler;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        LilithSDK.getInstance().killSDKProcess(0L);
        this.hostHandler.sdk.restartSdkService();
    }
}
