/*
 * Reports notification types 20 through 24 through a single onSuccess and onFailure pair, passing
 * the type on so a subclass can tell the five apart.
 */
package com.galnotra.sdk;

import java.util.Map;

public class RangeCodeObserver extends Observer {

    @Override
    public final void onUpdate(int type, Object[] data) {
        switch (type) {
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                // For example, type 22 with data {true, 0, map} calls onSuccess(22, 0, map). Any
                // other type is ignored.
                if (data != null && data.length >= 3) {
                    Boolean success = (Boolean) data[0];
                    int messageCode = (Integer) data[1];
                    Map<String, String> inputMap = (Map<String, String>) data[2];
                    if (success) {
                        onSuccess(type, messageCode, inputMap);
                    } else {
                        onFailure(type, messageCode, inputMap);
                    }
                }
                break;
        }
    }

    protected void onSuccess(int type, int messageCode, Map<String, String> inputMap) {

    }

    protected void onFailure(int type, int messageCode, Map<String, String> inputMap) {

    }
}
