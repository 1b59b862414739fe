/*
 * Runs on the cached pool after a request fails and chooses the fallback route.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.util.Pair;

import java.io.IOException;

class FailureCallbackRunnable implements Runnable {

    final ProxyCheckRequest owner;

    final int code;

    final Exception error;

    final Bundle extra;

    FailureCallbackRunnable(ProxyCheckRequest outer, int code, Exception error, Bundle extra) {
        super();
        owner = outer;
        this.code = code;
        this.error = error;
        this.extra = extra;
    }

    @Override
    public void run() {
        boolean executed = false;
        // Any 3xx or 4xx status, or an IOException, first tries to fetch the server list from the
        // engine's own host and port. For example, code 404 takes this path, while 500 with a null
        // error goes straight to the proxy check.
        if ((code >= 300 && code < 400) || (code >= 400 && code < 500) || (error != null && error instanceof IOException)) {
            final Pair<String, Integer> noProxyHost = SdkCore.getInstance().getHttpsEngine().getHostAndPort();
            executed = owner.requestServerList(noProxyHost, extra);
        }
        // Reached when the status did not qualify, or when requestServerList rejected the host
        // because it was empty or its port was not positive.
        if (!executed) {
            final Pair<String, Integer> proxy = new Pair<String, Integer>(SdkConstants.ApiConstants.getHost(), owner.port);
            owner.requestProxyCheck(proxy, extra);
        }
    }

}
