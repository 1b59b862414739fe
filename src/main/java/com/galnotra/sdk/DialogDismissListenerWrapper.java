package com.galnotra.sdk;

import android.content.DialogInterface;

/**
 * Passes a dismiss event to the owning BaseDialog, then to the caller's optional listener, so the
 * dialog's own handling always comes first.
 */
class DialogDismissListenerWrapper implements DialogInterface.OnDismissListener {
    final BaseDialog owner;
    final DialogInterface.OnDismissListener listener;

    DialogDismissListenerWrapper(BaseDialog owner, DialogInterface.OnDismissListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void onDismiss(DialogInterface dialog) {
        this.owner.onDismiss(dialog);
        if (this.listener != null)
            this.listener.onDismiss(dialog);
    }
}
