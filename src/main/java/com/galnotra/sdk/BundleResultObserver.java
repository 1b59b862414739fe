/*
 * Handles notification type 40 and splits it into onSuccess with a JSONObject or onFailure with an
 * Integer code. Both hooks also receive the input map and the Bundle taken from the same data
 * array.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

public class BundleResultObserver extends Observer {

    @Override
    public final void onUpdate(int type, Object[] data) {
        switch (type) {
            case 40:
                if (data != null && data.length >= 3) {
                    Boolean success = (Boolean) data[0];
                    Map<String, String> inputMap = (Map<String, String>) data[1];
                    Bundle bundle = (Bundle) data[2];
                    // The fourth element is read in both branches, and its type depends on the
                    // flag: a JSONObject on success, an Integer on failure.
                    if (success) {
                        JSONObject jsonObj = (JSONObject) data[3];
                        onSuccess(inputMap, bundle, jsonObj);
                    } else {
                        int messageCode = (Integer) data[3];
                        onFailure(inputMap, bundle, messageCode);
                    }
                }
                break;
        }
    }

    protected void onSuccess(Map<String, String> inputMap, Bundle bundle, JSONObject jsonObj) {
    }

    protected void onFailure(Map<String, String> inputMap, Bundle bundle, int messageCode) {
    }
}
