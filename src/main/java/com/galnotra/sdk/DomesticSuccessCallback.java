/*
 * On a successful JSON result, calls SDKRemoteDomestic.onRequestFinished for the stored domestic
 * object, ignoring code, params and the JSON body.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.SDKRemoteDomestic;

import java.util.Map;

import org.json.JSONObject;

public class DomesticSuccessCallback extends JsonObserver {

    final SDKRemoteDomestic domestic;
    
    public DomesticSuccessCallback(SDKRemoteDomestic domestic) {
        this.domestic = domestic;
    }

    @Override
    protected void onSuccess(int code, Map<String, String> params, JSONObject result) {
        SDKRemoteDomestic.onRequestFinished(domestic);
    }

}
