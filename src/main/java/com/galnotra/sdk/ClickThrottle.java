/*
 * Wraps a click listener and drops clicks that come no more than delayMillis (200 ms by default)
 * after the previous click.
 */
package com.galnotra.sdk;

import android.os.SystemClock;
import android.view.View;

public class ClickThrottle implements android.view.View.OnClickListener {
    private long delayMillis = 0;
    private long lastClickTime = 0;
    private View.OnClickListener listener;

    public ClickThrottle(android.view.View.OnClickListener l, long delayMillis) {
        this.listener = l;
        this.delayMillis = delayMillis;
    }

    public ClickThrottle(android.view.View.OnClickListener l) {
        this(l, 200);
    }

    @Override
    public final void onClick(View view) {
        long curTime = SystemClock.elapsedRealtime();
        if ((curTime - lastClickTime) > delayMillis) {
            if (listener != null) {
                listener.onClick(view);
            }
        }
        // Set even for dropped clicks, so tapping every 150 ms with a 200 ms delay forwards only
        // the first tap of the run.
        lastClickTime = curTime;
    }
}
