package com.brinetec.android.plugin.keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

// The password field takes digits from the plug-in's keyboard only: a tap keeps the system keyboard hidden.
final class PasswordFieldClickListener implements View.OnClickListener {
    final CreditKeyboard owner;
    final EditText passwordField;

    PasswordFieldClickListener(CreditKeyboard keyboard) {
        this.owner = keyboard;
        this.passwordField = null;
    }

    PasswordFieldClickListener(PlainPasswordKeyboard keyboard, EditText passwordField) {
        this.owner = null;
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
