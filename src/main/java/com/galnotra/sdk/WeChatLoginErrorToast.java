package com.galnotra.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy;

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
                case -22:
                    ToastHelper.makeText(activity,
                            activity.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed,
                                    name, name),
                            Toast.LENGTH_SHORT).show();
                    break;
                case -20:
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
