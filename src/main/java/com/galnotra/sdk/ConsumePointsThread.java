/*
 * Posts the points-consumption request with the caller's params. The reply reaches
 * ConsumePointsCallback through a ProxyCheckRequest wrapper, which gets the port, the path and the
 * same params. The remote proxy and listener are kept here only so the callback can report back.
 */
package com.galnotra.sdk;

import java.util.Map;

/**
 * 消耗lilith积分
 */
class ConsumePointsThread implements Runnable {
    final RemoteProxy callback;
    final RemoteCallback listener;
    final Map params;

    ConsumePointsThread(RemoteProxy callback, RemoteCallback listener, Map params) {
        this.callback = callback;
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        ConsumePointsCallback callback = new ConsumePointsCallback(this);

        String reqPath = "/api/sdk/pay/consume_lilith_points";
        HttpsEngine httpsEngine = SdkCore.getInstance().getHttpsEngine();
        HttpsEngine.Callback handler = new ProxyCheckRequest(callback, SdkConstants.ApiConstants.getPort(), reqPath, params);
        httpsEngine.postToDefaultHostSimple(reqPath, params, handler);
    }
}
