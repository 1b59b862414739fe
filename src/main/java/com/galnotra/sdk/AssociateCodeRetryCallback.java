/*
 * Handles the reply to the repeat code request sent by AssociateCodeRetryThread. Any HTTP success
 * first moves the domestic object's retry-code time, not the associate-code time, even if the body
 * reports an error. After that, an unparseable body reports -1, a server error passes its code and
 * message through, and a parsed success reports 0. A network failure reports -2 and leaves the
 * time unchanged.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.domestic.SDKRemoteDomestic;

class AssociateCodeRetryCallback implements HttpsEngine.Callback {
    
    final AssociateCodeRetryThread thread;
    
    AssociateCodeRetryCallback(AssociateCodeRetryThread associateCodeThread) {
        this.thread = associateCodeThread;
    }

    @Override
    public void onSuccess(int statusCode, String result, Bundle extra) {
        // next request for a code is allowed 30 seconds from now
        SDKRemoteDomestic.setRetryCodeTime(thread.domestic, System.currentTimeMillis() + 30000L);
        HttpsEngine.ErrorResult errorResult = HttpsEngine.ErrorResult.parse(result);
        if (errorResult == null) {
            thread.domestic.sendResult(thread.task, false, -1, "Err unknown", null);
        } else if (!errorResult.isSuccess()) {
            thread.domestic.sendResult(thread.task, false, errorResult.getErrorCode(), errorResult.getErrorMessage(), null);
        } else {
            thread.domestic.sendResult(thread.task, true, 0, "Success", null);
        }
    }

    @Override
    public void onFailure(int statusCode, Exception error, Bundle extra) {
        thread.domestic.sendResult(thread.task, false, -2, "Network err", null);
    }
    
}
