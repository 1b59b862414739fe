/*
 * Background thread that posts a dissociate request with the given params and routes the reply
 * through DissociateCallback. That callback reads this thread's fields to report through domestic
 * to callback and, on success, to clear the matching association.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.SDKRemoteDomestic;

import java.util.Map;

/**
 * 解除账号关联线程
 */
public class AccountDissociateThread extends Thread {

    final SDKRemoteDomestic domestic;
    final RemoteCallback callback;
    final int dissociateType;
    final Map params;

    public AccountDissociateThread(SDKRemoteDomestic domestic, RemoteCallback callback, int dissociateType, Map params) {
        this.domestic = domestic;
        this.callback = callback;
        this.dissociateType = dissociateType;
        this.params = params;
    }

    @Override
    public void run() {
        // Built on each run; it reads domestic, callback and dissociateType back from this thread.
        DissociateCallback dissociateCallback = new DissociateCallback(this);

        SdkCore.getInstance().getHttpsEngine().postToDefaultHostSimple("/api/sdk/account/dissociate", params,
                new ProxyCheckRequest(dissociateCallback, SdkConstants.ApiConstants.getPort(), "/api/sdk/account/dissociate",
                        params));
    }

}
