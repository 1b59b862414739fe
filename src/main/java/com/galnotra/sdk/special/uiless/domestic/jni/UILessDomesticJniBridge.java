package com.galnotra.sdk.special.uiless.domestic.jni;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;

public class UILessDomesticJniBridge extends JniBridge {

    private final UILessSDKObserver mObserver = new UILessSDKObserver() {

        @Override
        protected void onSwitchAccountFinish(long appUid, String appToken, LoginType loginType) {
            LoginType loginTypeValue = loginType;
            if (loginTypeValue == null) {
                loginTypeValue = LoginType.TYPE_NONE;
            }

            LoginType finalLoginTypeValue = loginTypeValue;
            callSwitchFinished(true, 0, null, finalLoginTypeValue.getLoginType(), finalLoginTypeValue.getAuthType(), String.valueOf(appUid), appToken);
        }

        @Override
        protected void onSwitchAccountFailed(LoginType loginType, int errorCode) {
            String errorMessage = "Switch failed";

            LoginType loginTypeValue = loginType;
            if (loginTypeValue == null) {
                loginTypeValue = LoginType.TYPE_NONE;
            }
            callSwitchFinished(false, errorCode, errorMessage, loginTypeValue.getLoginType(), loginTypeValue.getAuthType(), null, null);
        }
    };

    @Override
    public void _start() {
        super._start();

        LilithSDK.getInstance(LilithUILessDomestic.class)
                .addSDKObserver(mObserver);
    }

    @Override
    public void _switchOrBind() {
        LilithSDK.getInstance(LilithUILessDomestic.class).switchOrLinkAccount(getActivity());
    }
}
