/*
 * Dialog button listener that cancels the clicked dialog; Dialog.cancel() also runs the dialog's
 * OnCancelListener if one is set.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.domestic.activity.AbstractDomesticPrePayActivity;

public class DialogCancelClickListener implements DialogInterface.OnClickListener {
    final AbstractDomesticPrePayActivity activity;

    public DialogCancelClickListener(AbstractDomesticPrePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null dialog is ignored.
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
