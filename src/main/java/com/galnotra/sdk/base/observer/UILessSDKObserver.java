package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * 无界面SDK的观察者：在SDKObserver之上处理切换账号事件(6)
 */
public abstract class UILessSDKObserver extends SDKObserver {
    private static final int EVENT_SWITCH_ACCOUNT = 6;

    @Override
    public void onUpdate(int what, Object[] args) {
        if (what != EVENT_SWITCH_ACCOUNT) {
            super.onUpdate(what, args);
            return;
        }
        if (args[0] instanceof Boolean) {
            onSwitchAccountFailed((LoginType) args[1], (Integer) args[2]);
        } else {
            onSwitchAccountFinish((Long) args[0], (String) args[1], (LoginType) args[2]);
        }
    }

    protected void onSwitchAccountFinish(long appUid, String appToken, LoginType loginType) {
    }

    protected void onSwitchAccountFailed(LoginType loginType, int errorCode) {
    }
}
