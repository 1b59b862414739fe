/*
 * Holds one request's host, port, path, query string, extra bundle and callback so
 * ProxyCheckRequest can post the call to the sub-handler. run passes them unchanged to the shared
 * engine's postHttpRaw.
 */
package com.galnotra.sdk;

import android.os.Bundle;

class PlainRequestRunnable implements Runnable {

    final ProxyCheckRequest owner;

    final String host;

    final int port;

    final String path;

    final String query;

    final Bundle extra;

    final HttpsEngine.Callback listener;

    PlainRequestRunnable(ProxyCheckRequest outer, String host, int port, String path, String query, Bundle extra, HttpsEngine.Callback listener) {
        super();
        this.owner = outer;
        this.host = host;
        this.port = port;
        this.path = path;
        this.query = query;
        this.extra = extra;
        this.listener = listener;
    }

    @Override
    public void run() {
        SdkCore.getInstance().getHttpsEngine().postHttpRaw(host, port, path, query, extra, listener);
    }

}
