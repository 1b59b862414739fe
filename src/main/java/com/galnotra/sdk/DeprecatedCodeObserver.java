/*
 * Handles two notification types, 3 and 6, each with its own success and failure hooks, so one
 * subclass can follow two separate results. The first data element picks success or failure, and
 * the type picks which pair of hooks runs. The code and input map are passed on unchanged.
 */
package com.galnotra.sdk;

import java.util.Map;

@Deprecated
public class DeprecatedCodeObserver extends Observer {

    @Override
    public final void onUpdate(int type, Object[] data) {
        switch (type) {
            case 3:
            case 6:
                // Only types 3 and 6 reach this point, so the inner switches need no default.
                if (data != null && data.length >= 3) {
                    Boolean success = (Boolean) data[0];
                    int messageCode = (Integer) data[1];
                    Map<String, String> inputMap = (Map<String, String>) data[2];
                    if (success) {
                        // For example, type 6 with data {false, 7, map} reaches onSecondFailure(7,
                        // map).
                        switch (type) {
                            case 3:
                                onFirstSuccess(messageCode, inputMap);
                                break;
                            case 6:
                                onSecondSuccess(messageCode, inputMap);
                                break;
                        }
                    } else {
                        switch (type) {
                            case 3:
                                onFirstFailure(messageCode, inputMap);
                                break;
                            case 6:
                                onSecondFailure(messageCode, inputMap);
                                break;
                        }
                    }
                }
                break;
        }
    }

    protected void onFirstSuccess(int messageCode, Map<String, String> inputMap) {
    }

    protected void onFirstFailure(int messageCode, Map<String, String> inputMap) {
    }

    protected void onSecondSuccess(int messageCode, Map<String, String> inputMap) {
    }

    protected void onSecondFailure(int messageCode, Map<String, String> inputMap) {
    }
}
