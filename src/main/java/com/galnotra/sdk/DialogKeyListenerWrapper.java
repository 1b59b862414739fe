package com.galnotra.sdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListenerWrapper implements DialogInterface.OnKeyListener {
    final BaseDialog owner;
    final DialogInterface.OnKeyListener listener;

    DialogKeyListenerWrapper(BaseDialog paramBaseDialog, DialogInterface.OnKeyListener paramOnKeyListener) {
        this.owner = paramBaseDialog;
        this.listener = paramOnKeyListener;
    }

    public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
    {
        this.owner.onKey(paramDialogInterface, paramInt, paramKeyEvent);
        if (this.listener != null) {
            return this.listener.onKey(paramDialogInterface, paramInt, paramKeyEvent);
        }
        return false;
    }
}
