/*
 * Starts the verification code countdown when the acquire button is tapped, unless one is still
 * running or a registered listener declines the click.
 */
package com.galnotra.sdk;

import android.os.Message;
import android.view.View;

import com.galnotra.sdk.domestic.widget.VerifyWidget;

public class AcquireClickListener implements View.OnClickListener {
    final VerifyWidget widget;

    public AcquireClickListener(VerifyWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        // With no listener the countdown always starts; with one, its return value decides.
        if (VerifyWidget.getCountdownHandler(this.widget).getRemainingSeconds() <= 0 && (VerifyWidget.getAcquireListener(this.widget) == null || VerifyWidget.getAcquireListener(this.widget).onAcquireButtonClick(v))) {
            // Start a 60 second countdown
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = 60;
            VerifyWidget.getCountdownHandler(this.widget).sendMessage(msg);
            VerifyWidget.updateAcquireButtonStyle(this.widget, true);
            // The end time, now plus 60000 ms, matches the 60 seconds sent to the handler.
            VerifyWidget.setCountdownEndTime(System.currentTimeMillis() + 60000L);
        }
    }
}
