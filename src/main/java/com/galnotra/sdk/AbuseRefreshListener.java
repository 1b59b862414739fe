/*
 * Observer that asks the owning AbusePreventionManager to re-check abuse prevention state each
 * time the parent Code300Observer reports success.
 */
package com.galnotra.sdk;

import java.util.Map;

class AbuseRefreshListener extends Code300Observer {
    final AbusePreventionManager owner;


    AbuseRefreshListener(AbusePreventionManager owner) {
        this.owner = owner;
    }

    @Override
    protected void onSuccess(int accountEnum, int requestCode, Map<String, String> params) {
        owner.refreshAbuseState();
    }

}
