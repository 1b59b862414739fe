/*
 * Shows a short toast saying the QQ authorisation failed, built from two string resources, unless
 * the code marks a user cancel.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.galnotra.sdk.base.strategy.login.qq.QQLoginStrategy;
import com.galnotra.sdk.common.constant.ErrorConstants;

public class QQAuthErrorToast implements Runnable {
    final QQLoginStrategy strategy;
    final int code;

    public QQAuthErrorToast(QQLoginStrategy strategy, int code) {
        this.strategy = strategy;
        this.code = code;
    }

    @Override
    public void run() {
        // With no activity there is no context for the strings or the toast, so nothing is shown.
        Activity activity = strategy.getActivity();
        if (activity != null) {
            // A user cancel stays silent. Every other code, including unknown ones, gets the same
            // generic message, and the code's value never appears in it.
            switch (code) {
                case ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED:
                    break;
                default:
                    ToastHelper.makeText(
                        activity,
                        activity.getString(R.string.lilith_sdk_domestic_err_third_party_auth,
                            activity.getString(R.string.lilith_sdk_domestic_qq_name)
                        ),
                        Toast.LENGTH_SHORT
                    ).show();
            }
        }
    }
}
