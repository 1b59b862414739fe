/*
 * Completion step for registration: sends request code 2 through RegisterModel with the parameter
 * map and bundle built in register, on whichever thread runs it.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

class RegisterRunnable
implements Runnable {
    final Map params;
    final Bundle bundle;
    final RegisterModel model;

    RegisterRunnable(RegisterModel model, Map params, Bundle bundle) {
        this.model = model;
        this.params = params;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        this.model.sendRequestWithBundle(2, this.params, this.bundle);
    }
}
