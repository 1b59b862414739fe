/*
 * Background thread that fetches the advertising id, adds it to the login parameters when it is
 * non-empty, and then sends request code 40 through DeviceLoginModel.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

class GoogleAdIdThread
extends Thread {
    final Map params;
    final Bundle bundle;
    final DeviceLoginModel model;

    GoogleAdIdThread(DeviceLoginModel model, Map params, Bundle bundle) {
        this.model = model;
        this.params = params;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // The lookup finishes before the send, so the request waits for it; an empty id simply
        // leaves out the device_id1 field.
        String googleAdId = DeviceUtils.getGoogleAdId(SdkCore.getInstance().getContext());
        if (!TextUtils.isEmpty(googleAdId)) {
            this.params.put("device_id1", googleAdId);
        }
        this.model.sendRequestWithBundle(40, this.params, this.bundle);
    }
}
