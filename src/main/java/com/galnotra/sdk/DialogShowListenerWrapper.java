package com.galnotra.sdk;

import android.content.DialogInterface;

class DialogShowListenerWrapper implements DialogInterface.OnShowListener {
    final BaseDialog owner;
    final DialogInterface.OnShowListener listener;

    DialogShowListenerWrapper(BaseDialog owner, DialogInterface.OnShowListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void onShow(DialogInterface dialog) {
        this.owner.onShow(dialog);
        if (this.listener != null)
            this.listener.onShow(dialog);
    }
}
