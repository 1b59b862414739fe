/*
 * Retries a login request after the user confirms the activation-code dialog, rebuilding the
 * request parameters from the runnable that opened the dialog and adding any activation code
 * stored in the session.
 */
package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

class ActivationErrorListener
implements CommonDialog.OnButtonClickListener {
    final ActivationErrorRunnable runnable;

    ActivationErrorListener(ActivationErrorRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onButtonClick(CommonDialog commonDialog, int which) {
        // The dialog is dismissed and the request resent whichever button was pressed, since which
        // is not checked.
        commonDialog.dismiss();
        Map<String, String> map = new HashMap<String, String>();
        if (this.runnable.params != null) {
            map.putAll(this.runnable.params);
        }
        UserSessionManager userSessionManager = (UserSessionManager)SdkCore.getInstance().getManager(0);
        if (userSessionManager.hasExtra("activate_code")) {
            map.put("activation_code", userSessionManager.getExtra("activate_code"));
        }
        this.runnable.handler.sendRequestWithBundle(this.runnable.requestCode, map, this.runnable.bundle);
    }
}
