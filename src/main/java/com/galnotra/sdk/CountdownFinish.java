/*
 * Ends a verification countdown by restoring the acquire button style, passing false where
 * AcquireClickListener passes true on start.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.widget.VerifyWidget;

public class CountdownFinish implements Runnable {
    final VerifyWidget.CountdownHandler holder;

    public CountdownFinish(VerifyWidget.CountdownHandler holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        VerifyWidget.updateAcquireButtonStyle(this.holder.widget, false);
    }
}
