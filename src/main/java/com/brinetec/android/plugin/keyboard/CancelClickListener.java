package com.brinetec.android.plugin.keyboard;

import android.view.View;

// Cancel key of the credit-card keyboard and of the plain password keyboard.
final class CancelClickListener implements View.OnClickListener {
    final CreditKeyboard owner;
    final PlainPasswordKeyboard keyboard2;

    CancelClickListener(CreditKeyboard keyboard) {
        this.owner = keyboard;
        this.keyboard2 = null;
    }

    CancelClickListener(PlainPasswordKeyboard keyboard) {
        this.owner = null;
        this.keyboard2 = keyboard;
    }

    @Override
    public final void onClick(View v) {
        if (owner != null) {
            owner.dismiss();
        } else {
            keyboard2.listener.onCancel();
            keyboard2.dismiss();
        }
    }
}
