/*
 * Resends a registration after the user confirms the activation-code dialog, copying the failed
 * request's parameters and adding any activation code stored in the session under activation_code.
 */
package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

class RegisterErrorListener
implements CommonDialog.OnButtonClickListener {
    final RegisterErrorRunnable runnable;

    RegisterErrorListener(RegisterErrorRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onButtonClick(CommonDialog commonDialog, int which) {
        commonDialog.dismiss();
        Map<String, String> map = new HashMap<String, String>();
        // Copying into a new map leaves the original request's parameters unchanged.
        if (this.runnable.params != null) {
            map.putAll(this.runnable.params);
        }
        UserSessionManager userSessionManager = (UserSessionManager)SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
        if (userSessionManager.hasExtra("activate_code")) {
            map.put("activation_code", userSessionManager.getExtra("activate_code"));
        }
        this.runnable.model.sendRequestWithBundle(this.runnable.requestCode, map, this.runnable.bundle);
    }
}
