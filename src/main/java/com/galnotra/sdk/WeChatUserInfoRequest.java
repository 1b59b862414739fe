package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy;

import java.util.Map;

public class WeChatUserInfoRequest implements Runnable {

    final WeChatLoginStrategy strategy;
    final Map params;
    final HttpsEngine.Callback callback;

    public WeChatUserInfoRequest(WeChatLoginStrategy strategy,
                                 Map params, HttpsEngine.Callback callback) {
        this.strategy = strategy;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!SdkCore.getInstance().getHttpsEngine().getHttps(
                "api.weixin.qq.com",
                443,
                "/sns/userinfo",
                this.params,
                null,
                this.callback)) {
            callback.onFailure(-1, null, null);
        }
    }
}
