/*
 * On click, calls killSDKProcess(0L) on the singleton, then restartSdkService on the SDK held by
 * the receiver, in that order.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

class ExitDialogOkListener implements DialogInterface.OnClickListener {
    final LilithSDK.ServiceEventReceiver hostHandler;

    ExitDialogOkListener(LilithSDK.ServiceEventReceiver hostHandler) {
        this.hostHandler = hostHandler;
    }

    public void onClick(DialogInterface dialog, int which) {
        LilithSDK.getInstance().killSDKProcess(0L);
        this.hostHandler.sdk.restartSdkService();
    }
}
