/*
 * Finishes the quit activity whenever its dialog is cancelled, for example when
 * QuitDialogCancelListener calls cancel.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.domestic.activity.QuitActivity;

public class QuitCancelListener implements DialogInterface.OnCancelListener {
    final QuitActivity activity;

    public QuitCancelListener(QuitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
