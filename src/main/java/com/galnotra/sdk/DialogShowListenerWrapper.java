package com.galnotra.sdk;

import android.content.DialogInterface;

class DialogShowListenerWrapper implements DialogInterface.OnShowListener {
    final BaseDialog owner;
    final DialogInterface.OnShowListener listener;

    DialogShowListenerWrapper(BaseDialog paramBaseDialog, DialogInterface.OnShowListener paramOnShowListener) {
        this.owner = paramBaseDialog;
        this.listener = paramOnShowListener;
    }

    public void onShow(DialogInterface paramDialogInterface) {
        this.owner.onShow(paramDialogInterface);
        if (this.listener != null)
            this.listener.onShow(paramDialogInterface);
    }
}
