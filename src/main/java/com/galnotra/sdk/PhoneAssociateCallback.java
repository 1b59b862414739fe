/*
 * Result observer for a phone-association request: success does nothing here, while failure shows
 * a short toast built from the connection-error string with the error code filled in.
 */
package com.galnotra.sdk;

import android.widget.Toast;

import com.galnotra.sdk.base.activity.PhoneAssociateActivity;

import java.util.Map;

public class PhoneAssociateCallback extends RangeCodeObserver {
    final PhoneAssociateActivity activity;

    public PhoneAssociateCallback(PhoneAssociateActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int requestCode, int errorCode, Map<String, String> params) {
    }

    @Override
    protected void onFailure(int requestCode, int errorCode, Map<String, String> params) {
        // The code is formatted as text into lilith_sdk_err_connection, e.g. errorCode 500 fills
        // in "500".
        String msg = activity.getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(errorCode));
        ToastHelper.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
