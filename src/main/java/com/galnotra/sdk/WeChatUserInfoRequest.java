/*
 * Issues the user-info GET through SdkCore's HttpsEngine, taking the host and port from app config
 * with built-in defaults, and hands the reply to the given callback. If getHttps returns false,
 * onFailure is called here with -1, a null exception and a null Bundle.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy;
import com.galnotra.sdk.common.util.AppUtils;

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
        // Host and port fall back to the defaults when the config keys are absent; for example,
        // with no port key the port is 443.
        if (!SdkCore.getInstance().getHttpsEngine().getHttps(
                AppUtils.getConfigValue(SdkCore.getInstance().getContext(), "lilith_sdk_wechat_api_host", "api.weixin.qq.com"),
                AppUtils.getConfigValue(SdkCore.getInstance().getContext(), "lilith_sdk_wechat_api_port", 443),
                "/sns/userinfo",
                this.params,
                null,
                this.callback)) {
            callback.onFailure(-1, null, null);
        }
    }
}
