/*
 * Shows an error toast and then an activation-code dialog, holding the failed request's handler,
 * parameters, request code and bundle so ActivationErrorListener can resend it with the same
 * values.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Map;

class ActivationErrorRunnable
implements Runnable {
    final Activity activity;
    final Map params;
    final int requestCode;
    final Bundle bundle;
    final LoginHandler handler;

    ActivationErrorRunnable(LoginHandler handler, Activity activity, Map params, int requestCode, Bundle bundle) {
        this.handler = handler;
        this.activity = activity;
        this.params = params;
        this.requestCode = requestCode;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // The toast text is picked between two string resources by SdkCore's isForeign flag.
        ToastHelper.makeText(SdkCore.getInstance().getContext(), InputValidator.getStringResourceByName(SdkCore.getInstance().getContext(), SdkCore.getInstance().isForeign(), "lilith_sdk_abroad_err_acti_not_correct", "lilith_sdk_domestic_err_acti_not_correct"), Toast.LENGTH_SHORT).show();
        new ActivateCodeDialog(this.activity, new ActivationErrorListener(this)).show();
    }
}
