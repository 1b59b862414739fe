/*
 * Holds one request's host, port, path, parameter map, extra bundle and callback so
 * ProxyCheckRequest can post the call to the sub-handler. run passes them unchanged to the shared
 * engine's getHttpNoRetry. The owner reference is stored but not used.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

class ParamsRequestRunnable implements Runnable {

    final ProxyCheckRequest owner;

    final String host;

    final int port;

    final String path;

    final Map params;

    final Bundle extra;

    final HttpsEngine.Callback listener;

    ParamsRequestRunnable(ProxyCheckRequest outer, String host, int port, String path, Map params, Bundle extra, HttpsEngine.Callback listener) {
        super();
        this.owner = outer;
        this.host = host;
        this.port = port;
        this.path = path;
        this.params = params;
        this.extra = extra;
        this.listener = listener;
    }

    @Override
    public void run() {
        SdkCore.getInstance().getHttpsEngine().getHttpNoRetry(host, port, path, params, extra, listener);
    }

}
