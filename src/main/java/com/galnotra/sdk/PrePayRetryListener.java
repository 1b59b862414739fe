/*
 * Dialog button listener that passes its stored code to the prepay activity's
 * performPositiveAction, so one class serves each code the activity supplies.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.domestic.activity.AbstractDomesticPrePayActivity;

public class PrePayRetryListener implements DialogInterface.OnClickListener {
    final AbstractDomesticPrePayActivity activity;
    final int code;

    public PrePayRetryListener(AbstractDomesticPrePayActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.performPositiveAction(code);
    }
}
