/*
 * Callback for one request to a backup host taken from a server-list iterator. Success is passed
 * to the request's caller callback. Failure moves on to the next host in the same iterator. Once
 * the iterator gives no usable host, it falls back to a proxy check on the configured API host at
 * the request's port.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.util.Pair;

import com.galnotra.sdk.common.util.LogUtils;

import java.util.Iterator;

class BackupServerListener implements HttpsEngine.Callback {

    final ProxyCheckRequest owner;

    final String host;

    final Iterator hosts;

    final int retries;

    BackupServerListener(ProxyCheckRequest outer, String host, Iterator hosts, int retries) {
        super();
        owner = outer;
        this.host = host;
        this.hosts = hosts;
        this.retries = retries;
    }

    @Override
    public void onSuccess(int code, String body, Bundle extra) {
        LogUtils.re("ProxyCheckRequestListener", "backup server request to " + owner.path + " succeed, host = " + host);
        owner.notifySuccess(code, body, extra);
    }

    @Override
    public void onFailure(int code, Exception error, Bundle extra) {
        // The iterator is shared across attempts, so each failure consumes one more entry. The
        // retries field is passed as the port for that next attempt.
        boolean executed = owner.tryNextBackup(hosts, retries, extra);
        if (!executed) {
            final Pair<String, Integer> proxy = new Pair<String, Integer>(SdkConstants.ApiConstants.getHost(), owner.port);
            executed = owner.requestProxyCheck(proxy, extra);
        }
    }

}
