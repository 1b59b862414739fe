package com.brinetec.android.plugin.keyboard;

import android.view.View;
import android.widget.EditText;

final class ClearClickListener implements View.OnClickListener {
    final CreditKeyboard owner;
    final EditText passwordField;

    ClearClickListener(CreditKeyboard keyboard) {
        this.owner = keyboard;
        this.passwordField = null;
    }

    ClearClickListener(PlainPasswordKeyboard keyboard, EditText passwordField) {
        this.owner = null;
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(View v) {
        (owner != null ? owner.passwordField : passwordField).setText("");
    }
}
