/*
 * Lifecycle observer for AbusePreventionManager: action two re-checks state and may start the
 * heartbeat, while action three stops it.
 */
package com.galnotra.sdk;

class ForegroundListener extends ActionCodeObserver {
    final AbusePreventionManager owner;

    ForegroundListener(AbusePreventionManager owner) {
        this.owner = owner;
    }

    @Override
    protected void onActionTwo() {
        owner.refreshAbuseState();
    }

    @Override
    protected void onActionThree() {
        owner.stopHeartbeat();
    }
}
