package com.rennetec.library;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends the user's attributes ({@link Attribute}) to the server on its own timer, once per tracking delay.
 */
public class ApplicationDataRunner {
    private final Context context;
    private final Timer timer = new Timer("ProximityApplicationData", true);
    private volatile boolean stopped = false;

    public ApplicationDataRunner(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void schedule(long delayMillis) {
        if (stopped) {
            return;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                send();
            }
        }, delayMillis);
    }

    private void send() {
        long now = System.currentTimeMillis();
        TimingSettings settings = TimingSettings.getInstance(context);
        if (new ServerClient(context).sendAttributes(Attribute.getInstance(context).getAttributes())) {
            settings.setLastTrackingTime(now);
        }
        schedule(settings.getTrackingDelayMinutes(now) * 60000L);
    }

    public synchronized void stop() {
        stopped = true;
        timer.cancel();
    }
}
