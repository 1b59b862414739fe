/*
 * Observer whose onSuccess, for any code and type, only calls SDKRemoteDomestic.onRequestFinished
 * on the stored domestic object.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.SDKRemoteDomestic;

import java.util.Map;

public class DomesticProgressCallback extends Code300Observer {
    final SDKRemoteDomestic domestic;

    public DomesticProgressCallback(SDKRemoteDomestic domestic) {
        this.domestic = domestic;
    }

    @Override
    protected void onSuccess(int code, int type, Map<String, String> params) {
        SDKRemoteDomestic.onRequestFinished(domestic);
    }

}
