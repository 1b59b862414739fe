/*
 * On click, opens the customer service conversation for an order problem on the SDK's current
 * activity. This happens only when that value is an Activity and the proxy exists.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.DialogInterface;

class ServiceDialogClickListener implements DialogInterface.OnClickListener {
    final LilithSDK.ServiceEventReceiver hostHandler;

    ServiceDialogClickListener(LilithSDK.ServiceEventReceiver handler) {
        hostHandler = handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // instanceof is false for null, so a missing current activity is skipped.
        if ((hostHandler.sdk.currentActivity.get() instanceof Activity) && (hostHandler.sdk.mCustomerServiceProxy != null)) {
            hostHandler.sdk.mCustomerServiceProxy.showConversationWithOrderAbnormity(hostHandler.sdk.currentActivity.get());
        }
    }
}
