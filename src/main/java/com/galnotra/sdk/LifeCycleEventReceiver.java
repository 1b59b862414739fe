/*
 * Observer that turns event-100 notifications into one callback per lifecycle stage, for a single
 * tag. The params array is [tag, lifecycle code, optional extra Object array]. Other event codes,
 * other tags and arrays with fewer than two entries are ignored. Subclasses override only the
 * hooks they need, and every hook defaults to doing nothing.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class LifeCycleEventReceiver extends Observer {
    private static final String TAG = "LifeCycleObserver";
    private String eventTag;

    public LifeCycleEventReceiver(String tag) {
        this.eventTag = tag;
    }

    /**
     * Final, so every subclass decodes params the same way. For example, (100, ["login", 2]) on a
     * receiver built with "login" calls onResumeEvent, while the same call with tag "pay" does
     * nothing.
     */
    public final void onUpdate(int event, Object[] params) {
        if (event != 100) {
            return;
        }
        if (params != null && params.length >= 2) {
            // The casts are unchecked: a non-String tag or non-Integer code throws
            // ClassCastException, and a null code throws NullPointerException when it is unboxed.
            String tag = (String) params[0];
            if (!(tag != null) || !(tag.equals(eventTag)))
                return;
            int lifeCycle = (Integer) params[1];
            Object[] extra = null;
            // Extras are optional. When they are missing, the hooks below get null arguments or
            // zero codes.
            if (params.length >= 3)
                extra = (Object[]) params[2];
            Bundle savedInstanceState;
            Intent intent;
            Log.d("LifeCycleObserver", this.eventTag + " in life cycle " + lifeCycle);
            // Codes 0 to 8 map to create, start, resume, pause, stop, destroy, new intent,
            // activity result and permissions result. Any other code is logged and then ignored.
            switch (lifeCycle) {
                case 0:
                    savedInstanceState = null;
                    // A missing or empty extra array gives onCreateEvent a null bundle.
                    if ((extra != null) && (extra.length > 0)) {
                        savedInstanceState = (Bundle) extra[0];
                    }
                    this.onCreateEvent(savedInstanceState);
                    return;
                case 1:
                    this.onStartEvent();
                    return;
                case 2:
                    this.onResumeEvent();
                    return;
                case 3:
                    this.onPauseEvent();
                    return;
                case 4:
                    this.onStopEvent();
                    return;
                case 5:
                    this.onDestroyEvent();
                    return;
                case 6:
                    intent = null;
                    if ((extra != null) && (extra.length > 0)) {
                        intent = (Intent) extra[0];
                    }
                    this.onNewIntentEvent(intent);
                    return;
                case 7:
                    int requestCode = 0;
                    int resultCode = 0;
                    intent = null;
                    // All three extras must be present. With fewer, the hook gets request 0,
                    // result 0 and a null intent.
                    if ((extra != null) && (extra.length > 2)) {
                        requestCode = (Integer) extra[0];
                        resultCode = (Integer) extra[1];
                        intent = (Intent) extra[2];
                    }
                    this.onActivityResultEvent(requestCode, resultCode, intent);
                    return;
                case 8:
                    requestCode = 0;
                    String[] permissions = null;
                    int[] results = null;
                    // For example, extras [7, ["android.permission.CAMERA"]] has only two entries,
                    // so the hook gets 0, null and null.
                    if ((extra != null) && (extra.length > 2)) {
                        requestCode = (Integer) extra[0];
                        permissions = (String[]) extra[1];
                        results = (int[]) extra[2];
                    }
                    this.onRequestPermissionsResultEvent(requestCode, permissions, results);
                    break;
            }
        }
    }

    protected void onCreateEvent(Bundle savedInstanceState) {
    }

    protected void onStartEvent() {
    }

    protected void onResumeEvent() {
    }

    protected void onPauseEvent() {
    }

    protected void onStopEvent() {
    }

    protected void onDestroyEvent() {
    }

    protected void onNewIntentEvent(Intent intent) {
    }

    protected void onActivityResultEvent(int requestCode, int resultCode, Intent data) {
    }

    protected void onRequestPermissionsResultEvent(int requestCode, String[] permissions, int[] grantResults) {
    }
}
