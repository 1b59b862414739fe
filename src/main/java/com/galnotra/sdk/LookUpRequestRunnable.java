/*
 * Sends the server lookup as an HTTP GET through the SDK's HttpsEngine, first storing the
 * parameters on the callback so its success and failure paths can hand them back.
 */
package com.galnotra.sdk;

import java.util.Map;

final class LookUpRequestRunnable
implements Runnable {
    final ServerLookUpModel.LookUpCallback callback;
    final Map params;

    LookUpRequestRunnable(ServerLookUpModel.LookUpCallback lookUpCallback, Map params) {
        this.callback = lookUpCallback;
        this.params = params;
    }

    @Override
    public void run() {
        if (this.callback != null) {
            // A null callback skips this step, but the request is still sent.
            this.callback.setParams(this.params);
        }
        HttpsEngine httpsEngine = SdkCore.getInstance().getHttpsEngine();
        httpsEngine.getHttp("dist-us-t1.example", 8088, "/api/sdk/dist/lookup", this.params, null, this.callback);
    }
}
