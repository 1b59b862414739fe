/*
 * Accepts any notification whose type is in the array given to the constructor. It reports it
 * through onSuccess or onFailure, using the same flag, code and input map layout as the fixed-type
 * observers.
 */
package com.galnotra.sdk;

import java.util.Map;

public class CodeFilterObserver extends Observer {

    private int[] codes;

    public CodeFilterObserver(int[] codes) {
        this.codes = codes;
    }

    @Override
    public final void onUpdate(int code, Object[] objArr) {
        // A null or empty array means no type matches, so every update is ignored.
        if (this.codes == null || codes.length == 0) {
            return;
        }

        boolean flag = false;
        for (int c : codes) {
            if (c == code) {
                flag = true;
                break;
            }
        }

        if (flag) {
            if (objArr != null && objArr.length >= 3) {
                // These are unboxing casts, so a null flag or code throws NullPointerException.
                boolean result = (boolean) objArr[0];
                int messageCode = (int) objArr[1];
                Map<String, String> inputMap = (Map<String, String>) objArr[2];
                if (result) {
                    onSuccess(code, messageCode, inputMap);
                } else {
                    onFailure(code, messageCode, inputMap);
                }
            }
        }
    }

    protected void onSuccess(int code, int messageCode, Map<String, String> inputMap) {

    }

    protected void onFailure(int code, int messageCode, Map<String, String> inputMap) {

    }
}
