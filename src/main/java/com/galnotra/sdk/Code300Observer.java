/*
 * Forwards notification type 300 to onSuccess or onFailure by the Boolean in the first data
 * element, passing on the Integer code and the input map that follow it.
 */
package com.galnotra.sdk;

import java.util.Map;

public class Code300Observer extends Observer {

    @Override
    public final void onUpdate(int action, Object[] data) {
        switch (action) {
            case 300:
                // A null array or one with fewer than three elements is dropped silently.
                if (data != null && data.length >= 3) {
                    Boolean success = (Boolean) data[0];
                    int messageCode = (Integer) data[1];
                    Map<String, String> inputMap = (Map<String, String>) data[2];
                    if (success) {
                        onSuccess(action, messageCode, inputMap);
                    } else {
                        onFailure(action, messageCode, inputMap);
                    }
                }
                break;
        }
    }

    protected void onSuccess(int action, int messageCode, Map<String, String> inputMap) {

    }

    protected void onFailure(int action, int messageCode, Map<String, String> inputMap) {

    }
}
