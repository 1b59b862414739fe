package com.brinetec.android.plugin.keyboard;

import android.view.View;

// Cancel key of the credit-card keyboard and of the plain password keyboard.
final class CancelClickListener implements View.OnClickListener {
    final CreditKeyboard owner;
    final PlainPasswordKeyboard passwordKeyboard;

    CancelClickListener(CreditKeyboard keyboard) {
        this.owner = keyboard;
        this.passwordKeyboard = null;
    }

    CancelClickListener(PlainPasswordKeyboard keyboard) {
        this.owner = null;
        this.passwordKeyboard = keyboard;
    }

    @Override
    public final void onClick(View v) {
        if (owner != null) {
            owner.dismiss();
        } else {
            passwordKeyboard.listener.onCancel();
            passwordKeyboard.dismiss();
        }
    }
}
