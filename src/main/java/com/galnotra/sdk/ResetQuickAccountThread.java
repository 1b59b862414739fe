/*
 * Thread that posts the quick-account reset request with the caller's params. ResetQuickCallback
 * reads the reply through a ProxyCheckRequest wrapper built from the port, path and params. It
 * then reports through the remote proxy and listener stored here.
 */
package com.galnotra.sdk;

import java.util.Map;

/**
 * 重置快速登录账号
 */
class ResetQuickAccountThread extends Thread {
    final RemoteProxy callback;
    final RemoteCallback listener;
    final Map params;

    ResetQuickAccountThread(RemoteProxy callback, RemoteCallback listener, Map params) {
        this.callback = callback;
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        ResetQuickCallback callback = new ResetQuickCallback(this);

        String reqPath = "api/sdk/account/reset_quick";
        HttpsEngine httpsEngine = SdkCore.getInstance().getHttpsEngine();
        HttpsEngine.Callback handler = new ProxyCheckRequest(callback, SdkConstants.ApiConstants.getPort(), reqPath, params);
        httpsEngine.postToDefaultHostSimple(reqPath, params, handler);
    }
}
