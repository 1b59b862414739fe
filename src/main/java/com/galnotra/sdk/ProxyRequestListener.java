/*
 * HttpsEngine callback for one ProxyCheckRequest attempt through a given proxy. A success is
 * logged with the request path and the pair's first element, then handed to the owner's
 * notifySuccess. A failure goes straight to notifyFailure.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.util.Pair;

import com.galnotra.sdk.common.util.LogUtils;

class ProxyRequestListener implements HttpsEngine.Callback {

    final ProxyCheckRequest owner;
    final Pair proxyPair;

    ProxyRequestListener(ProxyCheckRequest proxyCheckRequest, Pair proxyPair) {
        this.owner = proxyCheckRequest;
        this.proxyPair = proxyPair;
    }

    @Override
    public void onSuccess(int statusCode, String response, Bundle extras) {
        LogUtils.re("ProxyCheckRequestListener",
                "proxy request to " + owner.path + " succeed, proxy = " + ((String)this.proxyPair.first));
        this.owner.notifySuccess(statusCode, response, extras);
    }

    @Override
    public void onFailure(int errorStatus, Exception error, Bundle extras) {
        this.owner.notifyFailure(errorStatus, error, extras);
    }
}
