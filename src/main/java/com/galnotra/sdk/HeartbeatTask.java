/*
 * TimerTask that runs its owner's sendHeartbeat on each tick of the manager's Timer thread.
 */
package com.galnotra.sdk;

import java.util.TimerTask;

// 心跳任务
class HeartbeatTask extends TimerTask {
    final AbusePreventionManager owner;

    HeartbeatTask(AbusePreventionManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.sendHeartbeat();
    }
}
