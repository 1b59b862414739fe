package com.rennetec.library;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;

import java.util.Map;

/**
 * Handles the service's fence work: geofence transitions handed over by Play services (through
 * ReceiveTransitionsIntentService), their confirmation by location for small or shaped fences (polled),
 * and the closing of the open fence visits.
 */
public class EventProcessor {
    private final Context context;
    private final ProximityConfig config;

    public EventProcessor(Context context, ProximityConfig config) {
        this.context = context;
        this.config = config;
    }

    public void processIntent(Intent intent) {
        if (!"geofence-transition".equals(intent.getAction())) {
            return;
        }
        String id = intent.getStringExtra("id");
        int transition = intent.getIntExtra("transition", 0);
        Fence fence = FenceStore.getInstance(context).getFence(Integer.parseInt(id));
        if (fence == null) {
            Logger.warn(context, "ProximitySDK", "geofence-transition for unknown fence " + id);
            return;
        }
        long now = System.currentTimeMillis();
        boolean inside = FenceStore.isInside(fence);
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                if (inside || fence.getState() == Fence.RANGE_IN) {
                    break;
                }
                if (fence.needsLocationCheck()) {
                    fence.setPreviousState(fence.getState());
                    fence.enterRangeIn();
                    fence.setPendingState(Fence.ENTERED);
                    config.startFenceTimer(fence.getId(), now);
                } else {
                    enter(fence, now);
                }
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                if (fence.getState() == Fence.ENTERED) {
                    dwell(fence, now);
                }
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                if (inside) {
                    if (fence.needsLocationCheck()) {
                        fence.setPendingState(Fence.EXITED);
                        config.startFenceTimer(fence.getId(), now);
                    } else {
                        exit(fence, now);
                    }
                } else if (fence.getState() == Fence.RANGE_IN) {
                    // The enter was never confirmed.
                    fence.setState(fence.getPreviousState());
                    fence.setPendingState(0);
                    config.stopFenceTimer(fence.getId());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Confirms (or, once the location is too long in coming, drops) the pending transitions of fences that
     * need a location check.
     */
    public void processPendingEvents() {
        Location location = new ProximityStore(context).getLocation();
        long now = System.currentTimeMillis();
        for (Map.Entry<Integer, Long> timer : config.getFenceTimers().entrySet()) {
            Fence fence = FenceStore.getInstance(context).getFence(timer.getKey());
            boolean timedOut = now - timer.getValue() > config.getMaxLocationAgeSeconds() * 1000L;
            if (fence == null) {
                config.stopFenceTimer(timer.getKey());
            } else if (fence.getPendingState() == Fence.ENTERED) {
                if (fence.checkEnter(context, location)) {
                    enter(fence, now);
                } else if (timedOut) {
                    fence.setState(fence.getPreviousState());
                    fence.setPendingState(0);
                    config.stopFenceTimer(fence.getId());
                }
            } else if (fence.getPendingState() == Fence.EXITED) {
                if (fence.checkExit(context, location)) {
                    exit(fence, now);
                } else if (timedOut) {
                    fence.setPendingState(0);
                    config.stopFenceTimer(fence.getId());
                }
            }
        }
    }

    public void closeAll() {
        Location location = new ProximityStore(context).getLocation();
        for (Fence fence : FenceStore.getInstance(context).getFences()) {
            if (FenceStore.isInside(fence)) {
                ProximityService.getInstance().trackingRunnable.recordEvent(context, location, fence, ScanEvent.swFenceExit);
            }
        }
    }

    private void enter(Fence fence, long now) {
        config.stopFenceTimer(fence.getId());
        fence.setPendingState(0);
        fence.setPreviousState(fence.getState());
        fence.setState(Fence.ENTERED);
        fence.generateVisitId();
        fence.setLastFixTime(now);
        if (fence.isTimedOut(now)) {
            fire(fence, EventType.ENTER_EVENT, 1, now);
        }
        fence.setLastTriggerTime(now);
        ProximityService.getInstance().trackingRunnable.recordEvent(context, fence, ScanEvent.swFenceEnter);
        ProximityService.getInstance().updateBleScanning();
    }

    private void dwell(Fence fence, long now) {
        fence.setPreviousState(fence.getState());
        fence.setState(Fence.DWELLED);
        fire(fence, EventType.DWELL_EVENT, 2, now);
        ProximityService.getInstance().trackingRunnable.recordEvent(context, fence, ScanEvent.swFenceDwell);
    }

    private void exit(Fence fence, long now) {
        config.stopFenceTimer(fence.getId());
        fence.setPendingState(0);
        fence.setPreviousState(fence.getState());
        fence.setState(Fence.EXITED);
        fire(fence, EventType.EXIT_EVENT, 3, now);
        ProximityService.getInstance().trackingRunnable.recordEvent(context, fence, ScanEvent.swFenceExit);
        ProximityService.getInstance().updateBleScanning();
        if (fence.getRefreshOnExit()) {
            new GeofenceServerRunner(context).scheduleDelay(0);
        }
    }

    private void fire(Fence fence, EventType type, int transition, long now) {
        Event event = fence.getEvent(context, type);
        if (event == null) {
            return;
        }
        if (event.isDelayedAction()) {
            EventCanceller.getInstance(context).schedule(context, new DelayedEvent(now, event, null, transition, fence));
        } else {
            VisitStore.getInstance(context).enqueueTransition(transition, fence, event);
        }
        event.markShown(context, now);
        fence.replaceEvent(type, event);
    }
}
