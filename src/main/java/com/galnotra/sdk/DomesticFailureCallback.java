/*
 * Result observer that, on failure, calls SDKRemoteDomestic.onRequestFinished for the stored
 * domestic object, ignoring code, params and result.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.SDKRemoteDomestic;

import java.util.Map;

import org.json.JSONObject;

public class DomesticFailureCallback extends JsonResultObserver {
    final SDKRemoteDomestic domestic;
    
    public DomesticFailureCallback(SDKRemoteDomestic domestic) {
        this.domestic = domestic;
    }

    @Override
    protected void onFailure(int code, Map<String, String> params, JSONObject result) {
        SDKRemoteDomestic.onRequestFinished(domestic);
    }

}
