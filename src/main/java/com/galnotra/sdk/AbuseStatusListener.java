/*
 * Observer registered by AbusePreventionManager; each successful JSON result, whatever its body,
 * triggers refreshAbuseState to start or stop the heartbeat.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

class AbuseStatusListener extends JsonResultObserver {
    final AbusePreventionManager owner;

    AbuseStatusListener(AbusePreventionManager owner) {
        this.owner = owner;
    }

    @Override
    protected void onSuccess(int requestCode, Map<String, String> params, JSONObject jsonObject) {
        owner.refreshAbuseState();
    }
}
