/*
 * Forwards notification type 3 to onSuccess or onFailure by the leading Boolean, adding an
 * optional JSONObject taken from the fourth element.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

public class JsonCodeObserver extends Observer {

    @Override
    public final void onUpdate(int type, Object[] data) {
        switch (type) {
            case 3:
                if (data != null && data.length >= 3) {
                    Boolean success = (Boolean) data[0];
                    int messageCode = (Integer) data[1];
                    Map<String, String> inputMap = (Map<String, String>) data[2];
                    // The fourth element is optional: a three-element array gives a null
                    // JSONObject, so both hooks must accept null.
                    JSONObject jsonObj = data.length > 3 ? (JSONObject) data[3] : null;
                    if (success) {
                        onSuccess(messageCode, inputMap, jsonObj);
                    } else {
                        onFailure(messageCode, inputMap, jsonObj);
                    }
                }
                break;
        }
    }

    protected void onSuccess(int messageCode, Map<String, String> inputMap, JSONObject jsonObj) {

    }

    protected void onFailure(int messageCode, Map<String, String> inputMap, JSONObject jsonObj) {

    }
}
