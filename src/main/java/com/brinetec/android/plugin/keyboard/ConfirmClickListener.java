package com.brinetec.android.plugin.keyboard;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brinetec.android.plugin.util.ResourceUtil;

// Confirm key of the credit-card keyboard (at least minLength digits and an expiry date) and of the plain
// password keyboard.
final class ConfirmClickListener implements View.OnClickListener {
    final CreditKeyboard owner;
    final PlainPasswordKeyboard passwordKeyboard;
    final EditText passwordField;

    ConfirmClickListener(CreditKeyboard keyboard) {
        this.owner = keyboard;
        this.passwordKeyboard = null;
        this.passwordField = null;
    }

    ConfirmClickListener(PlainPasswordKeyboard keyboard, EditText passwordField) {
        this.owner = null;
        this.passwordKeyboard = keyboard;
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(View v) {
        if (owner == null) {
            passwordKeyboard.confirmed = true;
            passwordKeyboard.listener.onConfirm(passwordField.getText().toString());
            passwordKeyboard.dismiss();
            return;
        }

        String input = owner.passwordField.getText().toString();
        if (input.length() < owner.minLength) {
            owner.showError("\u8f93\u5165\u4f4d\u6570\u5c11\u4e8e" + owner.minLength + "\u4f4d\u6570", "brinetec_keyboard_red_bg");
            owner.highlighted = true;
            return;
        }
        if (owner.selectedYear == null || owner.selectedMonth == null) {
            owner.validBackground.setBackgroundResource(ResourceUtil.getResourceId(owner.activity, "brinetec_keyboard_red_bg", "drawable"));
            Toast.makeText(owner.activity, "\u8bf7\u9009\u62e9\u6709\u6548\u671f", Toast.LENGTH_LONG).show();
            return;
        }
        owner.callback.onInputComplete(input, owner.selectedYear, owner.selectedMonth);
        owner.dismiss();
    }
}
