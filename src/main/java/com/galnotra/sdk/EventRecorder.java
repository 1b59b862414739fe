/*
 * Routes input events by recorder id to TimedEventBuffer instances that run on their own
 * HandlerThread. Only id 1 is registered, and it watches for a key-code sequence that must
 * complete within its timeout.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.InputEvent;

import java.util.HashMap;
import java.util.Map;

public class EventRecorder
implements LifeCycle {
    public static final long RECORDER_ID = 1L;
    private Handler handler;
    private final Map<Long, TimedEventBuffer> recorders = new HashMap<Long, TimedEventBuffer>();
    private HandlerThread thread;

    @Override
    public void onCreate() {
        this.thread = new HandlerThread("sdk_event_recorder");
        this.thread.start();
        // The handler uses the background looper, so expiry callbacks run off the main thread. The
        // buffer holds at most 16 events. If dispatch is called before onCreate, the map is empty
        // and it returns false.
        this.handler = new Handler(this.thread.getLooper());
        // Volume up (24) / volume down (25) key sequence within 20 seconds
        this.recorders.put(1L, new TimedEventBuffer<>(new KeyCodeSequenceMatcher(24, 25, 24, 25, 24, 24, 25, 25), this.handler, 20000L, 16));
    }

    @Override
    public void onDestroy() {
        if (this.thread != null) {
            this.thread.quit();
        }
    }

    public boolean dispatch(long recorderId, InputEvent inputEvent, Object extra) {
        TimedEventBuffer buffer = this.recorders.get(recorderId);
        // Unknown ids return false instead of throwing.
        return buffer == null ? false : buffer.record(inputEvent, extra);
    }
}
