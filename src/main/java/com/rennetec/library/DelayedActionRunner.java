package com.rennetec.library;

import android.content.Context;
import android.util.Log;

/**
 * Runs in its own thread while the service lives: each second it hands the delayed events that are due to
 * {@link VisitStore#enqueueTransition}. An event marked "delay once background" waits while the app is in front.
 */
public class DelayedActionRunner implements Runnable {
    private static DelayedActionRunner instance;

    private final Context context;
    private volatile boolean running;
    private Thread thread;

    private DelayedActionRunner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DelayedActionRunner getInstance(Context context) {
        if (instance == null) {
            instance = new DelayedActionRunner(context);
        }
        return instance;
    }

    @Override
    public void run() {
        thread = Thread.currentThread();
        running = true;
        try {
            while (running && !Thread.interrupted()) {
                Thread.sleep(1000);
                long now = System.currentTimeMillis();
                for (DelayedEvent delayedEvent : EventCanceller.getInstance(context).takeDue(now)) {
                    if (delayedEvent.getEvent().getDelayOnceBackground() && EventStore.getInstance(context).isInForeground()) {
                        EventCanceller.getInstance(context).schedule(context, delayedEvent);
                    } else {
                        VisitStore.getInstance(context).enqueueTransition(delayedEvent.getTransition(),
                                delayedEvent.getObject(), delayedEvent.getEvent());
                    }
                }
            }
        } catch (InterruptedException e) {
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "DelayedActionRunner interrupted.");
        }
    }

    public void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
