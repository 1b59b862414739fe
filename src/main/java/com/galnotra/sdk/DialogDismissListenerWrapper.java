package com.galnotra.sdk;

import android.content.DialogInterface;

class DialogDismissListenerWrapper implements DialogInterface.OnDismissListener {
    final BaseDialog owner;
    final DialogInterface.OnDismissListener listener;

    DialogDismissListenerWrapper(BaseDialog paramBaseDialog, DialogInterface.OnDismissListener paramOnDismissListener) {
        this.owner = paramBaseDialog;
        this.listener = paramOnDismissListener;
    }

    public void onDismiss(DialogInterface paramDialogInterface) {
        this.owner.onDismiss(paramDialogInterface);
        if (this.listener != null)
            this.listener.onDismiss(paramDialogInterface);
    }
}
