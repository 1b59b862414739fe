/*
 * Passes a cancel event to the owning BaseDialog first, then to the caller's listener if one was
 * given. A null listener is allowed.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

class DialogCancelListenerWrapper implements DialogInterface.OnCancelListener {
    final BaseDialog owner;
    final DialogInterface.OnCancelListener listener;

    DialogCancelListenerWrapper(BaseDialog owner, DialogInterface.OnCancelListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void onCancel(DialogInterface dialog) {
        this.owner.onCancel(dialog);
        if (this.listener != null)
            this.listener.onCancel(dialog);
    }
}
