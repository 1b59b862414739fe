/*
 * Maps the quick-account reset reply to a result for the thread's listener, with no data bundle in
 * any case. Success gives 0, an unreadable body gives -1, a server error passes its own code and
 * message, and a transport failure gives -2. The HTTP status and headers are never read.
 */
package com.galnotra.sdk;

import android.os.Bundle;

/**
 * api回调
 */
class ResetQuickCallback implements HttpsEngine.Callback {
    final ResetQuickAccountThread thread;

    ResetQuickCallback(ResetQuickAccountThread thread) {
        this.thread = thread;
    }

    @Override
    public void onSuccess(int statusCode, String httpEntityContent, Bundle headers) {
        HttpsEngine.ErrorResult result = HttpsEngine.ErrorResult.parse(httpEntityContent);
        if (result == null) {
            thread.callback.sendResult(thread.listener, false, -1, "Err unknown", null);
        } else if (result.isSuccess()) {
            thread.callback.sendResult(thread.listener, true, 0, "Success", null);
        } else {
            thread.callback.sendResult(thread.listener, false, result.getErrorCode(), result.getErrorMessage(), null);
        }
    }

    @Override
    public void onFailure(int statusCode, Exception exception, Bundle headers) {
        thread.callback.sendResult(thread.listener, false, -2, "Network err", null);
    }
}
