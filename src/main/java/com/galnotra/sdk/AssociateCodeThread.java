/*
 * Requests an association verification code on a background thread. run posts params to the
 * send_code/associate endpoint, and the reply goes to an AssociateCodeCallback that reads this
 * thread's domestic and task.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.SDKRemoteDomestic;

import java.util.Map;

public class AssociateCodeThread extends Thread {
    final SDKRemoteDomestic domestic;
    final RemoteCallback task;
    final Map params;
    
    public AssociateCodeThread(SDKRemoteDomestic domestic, RemoteCallback task, Map params) {
        this.domestic = domestic;
        this.task = task;
        this.params = params;
    }
    
    @Override
    public void run() {
        AssociateCodeCallback associateCallback = new AssociateCodeCallback(this);
        SdkCore.getInstance().getHttpsEngine().postToDefaultHostSimple("/api/sdk/send_code/associate", params, new ProxyCheckRequest(associateCallback, SdkConstants.ApiConstants.getPort(), "/api/sdk/send_code/associate", params));
    }

}
