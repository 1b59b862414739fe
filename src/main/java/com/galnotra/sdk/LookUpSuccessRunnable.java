/*
 * Parses a successful HTTP lookup response into one onResult call. A failure reported by the
 * server passes on its own error code. An unparsable body, missing params or a rejected region
 * give -1. Anything else gives true with code 0.
 */
package com.galnotra.sdk;

import org.json.JSONObject;

class LookUpSuccessRunnable
implements Runnable {
    final String response;
    final ServerLookUpModel.LookUpCallback callback;

    LookUpSuccessRunnable(ServerLookUpModel.LookUpCallback lookUpCallback, String response) {
        this.callback = lookUpCallback;
        this.response = response;
    }

    @Override
    public void run() {
        HttpsEngine.ErrorResult result = HttpsEngine.ErrorResult.parse(this.response);
        if (result != null && result.getJson() != null) {
            if (!result.isSuccess()) {
                this.callback.onResult(false, result.getErrorCode(), this.callback.params);
                return;
            }
            JSONObject json = result.getJson();
            // Params are null when setParams was never called, for example when
            // LookUpRequestRunnable had no callback to set them on; this counts as a failure.
            if (this.callback.params == null) {
                this.callback.onResult(false, -1, this.callback.params);
                return;
            }
            // A missing region field counts as 0 before selectMode decides the outcome.
            int region = json.has("region") ? json.optInt("region") : 0;
            if (SdkConstants.ApiConstants.selectMode(region)) {
                this.callback.onResult(true, 0, this.callback.params);
                return;
            }
            this.callback.onResult(false, -1, this.callback.params);
            return;
        }
        this.callback.onResult(false, -1, this.callback.params);
    }
}
