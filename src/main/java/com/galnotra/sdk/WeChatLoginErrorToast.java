/*
 * Shows a toast for a failed WeChat login, chosen by errorCode, using the activity the strategy
 * currently holds; with no activity it does nothing. "Not installed" gets its own message with the
 * login name filled in twice. A user cancel stays silent. Any other code shows a generic
 * authorization failure that names the login.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy;
import com.galnotra.sdk.common.constant.ErrorConstants;

public class WeChatLoginErrorToast implements Runnable {

    final WeChatLoginStrategy strategy;
    final int errorCode;

    public WeChatLoginErrorToast(WeChatLoginStrategy strategy, int errorCode) {
        this.strategy = strategy;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        Activity activity = strategy.getActivity();
        if (activity != null) {
            String name = activity.getString(R.string.lilith_sdk_domestic_wechat_login_name);
            switch (errorCode) {
                case ErrorConstants.ERR_LOGIN_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED:
                    ToastHelper.makeText(activity,
                            activity.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed,
                                    name, name),
                            Toast.LENGTH_SHORT).show();
                    break;
                // A cancel is the user's own choice, so no message is shown.
                case ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED:
                    break;
                default:
                    ToastHelper.makeText(activity,
                            activity.getString(R.string.lilith_sdk_domestic_err_third_party_auth,
                            name), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
