/*
 * Runnable that BaseProtoHandler.sendCommand posts onto the proto thread. When run, it posts the
 * params to the default host's endpoint, with a new ResponseCallback of the owning handler wrapped
 * in a ProxyCheckRequest that also carries the port, the endpoint and the params.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

class RequestTask implements Runnable {
    final BaseProtoHandler owner;
    final String cmdName;
    final Map params;
    final Bundle bundle;
    final int cmd;

    RequestTask(BaseProtoHandler owner, final String cmdName, final Map params, final Bundle bundle, final int cmd) {
        this.owner = owner;
        this.cmdName = cmdName;
        this.params = params;
        this.bundle = bundle;
        this.cmd = cmd;
    }

    @Override
    public void run() {
        SdkCore.getInstance().getHttpsEngine().postToDefaultHost(this.cmdName, this.params, this.bundle,
                new ProxyCheckRequest(this.owner.new ResponseCallback(this.cmd, this.params),
                        SdkConstants.ApiConstants.getPort(), SdkConstants.ApiConstants.ENDPOINT_BY_CODE.get(this.cmd), this.params));
    }
}
