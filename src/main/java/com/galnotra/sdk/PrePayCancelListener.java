/*
 * Finishes the prepay activity whenever the dialog this listener is attached to is cancelled,
 * including through an explicit dialog.cancel() call.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.domestic.activity.AbstractDomesticPrePayActivity;

public class PrePayCancelListener implements DialogInterface.OnCancelListener {
    final AbstractDomesticPrePayActivity activity;

    public PrePayCancelListener(AbstractDomesticPrePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
