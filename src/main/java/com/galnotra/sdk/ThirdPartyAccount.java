package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;

/**
 * 第三方账号(微信/QQ)信息
 */
public class ThirdPartyAccount implements Serializable {
    private final long appUid;
    private final LoginType loginType;
    private final String openId;
    private final String accessToken;

    public ThirdPartyAccount(long appUid, LoginType loginType, String openId, String accessToken) {
        this.appUid = appUid;
        this.loginType = loginType;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public long getAppUid() {
        return appUid;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
