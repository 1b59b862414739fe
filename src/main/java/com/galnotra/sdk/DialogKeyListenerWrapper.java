/*
 * Calls the owning BaseDialog's onKey first, then the caller's listener.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListenerWrapper implements DialogInterface.OnKeyListener {
    final BaseDialog owner;
    final DialogInterface.OnKeyListener listener;

    DialogKeyListenerWrapper(BaseDialog owner, DialogInterface.OnKeyListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // The owner's return value is ignored. Only the caller's listener decides whether the key
        // is consumed, and the result is false when there is no listener.
        this.owner.onKey(dialog, keyCode, event);
        if (this.listener != null) {
            return this.listener.onKey(dialog, keyCode, event);
        }
        return false;
    }
}
