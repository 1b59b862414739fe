/*
 * Reports the outcome of a send-verification-code request by matching the request code to the
 * screen's mode: 20 for login, 22 for bind and 23 for rebind. Success only logs, while failure
 * logs and shows an error toast with the last argument false. Codes that don't belong to the
 * current mode, and unknown modes, produce no output.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.MobileLoginActivity;

import java.util.Map;

public class MobileLoginVerifyCallback extends RangeCodeObserver {
    final MobileLoginActivity activity;

    public MobileLoginVerifyCallback(MobileLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int whatCode, int error, Map<String, String> params) {
        // The mode is read when the callback runs, so a reply is matched against whatever mode is
        // set at that moment. For example, in bind mode a reply with whatCode 20 lands in the
        // TYPE_BIND case, fails the 22 test and does nothing.
        switch (MobileLoginActivity.getActivityType(activity)) {
            case MobileLoginActivity.TYPE_LOGIN: {
                if (whatCode == 20) {
                    LogUtils.d(MobileLoginActivity.class.getSimpleName(), "send verify success");
                }
                break;
            }
            case MobileLoginActivity.TYPE_BIND: {
                if (whatCode == 22) {
                    LogUtils.d(MobileLoginActivity.class.getSimpleName(), "send verify success");
                }
                break;
            }
            case MobileLoginActivity.TYPE_REBIND: {
                if (whatCode == 23) {
                    LogUtils.d(MobileLoginActivity.class.getSimpleName(), "send verify success");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onFailure(int whatCode, int error, Map<String, String> params) {
        switch (MobileLoginActivity.getActivityType(activity)) {
            case MobileLoginActivity.TYPE_LOGIN: {
                if (whatCode == 20) {
                    LogUtils.d(MobileLoginActivity.class.getSimpleName(),
                            "send verify failed, errcode = " + error);
                    // The four-argument overload is used here, while the other callbacks pass
                    // three arguments.
                    InputValidator.showErrorToast(activity, error, null, false);
                }
                break;
            }
            case MobileLoginActivity.TYPE_BIND: {
                if (whatCode == 22) {
                    LogUtils.d(MobileLoginActivity.class.getSimpleName(),
                            "send verify failed, errcode = " + error);
                    InputValidator.showErrorToast(activity, error, null, false);
                }
                break;
            }
            case MobileLoginActivity.TYPE_REBIND: {
                if (whatCode == 23) {
                    LogUtils.d(MobileLoginActivity.class.getSimpleName(),
                            "send verify failed, errcode = " + error);
                    InputValidator.showErrorToast(activity, error, null, false);
                }
                break;
            }
            default:
                break;
        }
    }
}
