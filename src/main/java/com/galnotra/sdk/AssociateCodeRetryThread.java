/*
 * Posts params to the same send_code/associate endpoint that AssociateCodeThread uses, but routes
 * the reply to AssociateCodeRetryCallback. That callback moves the retry-code time instead of the
 * first-code time and reads domestic and task from this thread.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.SDKRemoteDomestic;

import java.util.Map;

public class AssociateCodeRetryThread extends Thread {
    final SDKRemoteDomestic domestic;
    final RemoteCallback task;
    final Map params;
    
    public AssociateCodeRetryThread(SDKRemoteDomestic domestic, RemoteCallback task, Map params) {
        this.domestic = domestic;
        this.task = task;
        this.params = params;
    }
    
    @Override
    public void run() {
        AssociateCodeRetryCallback associateRetryCallback = new AssociateCodeRetryCallback(this);
        SdkCore.getInstance().getHttpsEngine().postToDefaultHostSimple("/api/sdk/send_code/associate", params, new ProxyCheckRequest(associateRetryCallback, SdkConstants.ApiConstants.getPort(), "/api/sdk/send_code/associate", params));
    }

}
