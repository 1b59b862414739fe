/*
 * An HTTP callback whose success and failure handlers ignore the status, body and headers; it only
 * keeps a link to the runnable that created it.
 */
package com.galnotra.sdk;

import android.os.Bundle;

class EmptyApiCallback implements HttpsEngine.Callback {
    final EmptyCallbackRunnable runnable;

    EmptyApiCallback(EmptyCallbackRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSuccess(int statusCode, String httpContent, Bundle headers) {
    }

    @Override
    public void onFailure(int statusCode, Exception exception, Bundle headers) {
    }
}
