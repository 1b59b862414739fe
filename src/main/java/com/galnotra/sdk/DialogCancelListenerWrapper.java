package com.galnotra.sdk;

import android.content.DialogInterface;

class DialogCancelListenerWrapper implements DialogInterface.OnCancelListener {
    final BaseDialog owner;
    final DialogInterface.OnCancelListener listener;

    DialogCancelListenerWrapper(BaseDialog paramBaseDialog, DialogInterface.OnCancelListener paramOnCancelListener) {
        this.owner = paramBaseDialog;
        this.listener = paramOnCancelListener;
    }

    public void onCancel(DialogInterface paramDialogInterface) {
        this.owner.onCancel(paramDialogInterface);
        if (this.listener != null)
            this.listener.onCancel(paramDialogInterface);
    }
}
