/*
 * Handles notification types 60 and 5, sending failures to onResult and successes to
 * onResultDetailed, which also receives two optional strings.
 */
package com.galnotra.sdk;

import java.util.Map;

public abstract class ResultMapObserver extends Observer {

    @Override
    public final void onUpdate(int type, Object[] data) {
        switch (type) {
            case 60:
            case 5:
                if (data != null && data.length >= 3) {
                    Boolean success = (Boolean) data[0];
                    int messageCode = (Integer) data[1];
                    Map<String, String> inputMap = (Map<String, String>) data[2];
                    if (success) {
                        String parameter1 = null, parameter2 = null;
                        // The two strings are passed only when the array has at least five
                        // elements. With three or four elements, both stay null.
                        if (data.length >= 5) {
                            parameter1 = (String) data[3];
                            parameter2 = (String) data[4];
                        }
                        onResultDetailed(type, messageCode, inputMap, parameter1, parameter2);
                    } else {
                        // The failure path never reads past the third element.
                        onResult(type, messageCode, inputMap);
                    }
                }
                break;
        }
    }

    protected void onResultDetailed(int type, int code, Map<String, String> inputMap, String result1, String result2) {
    }

    protected void onResult(int type, int code, Map<String, String> inputMap) {

    }
}
