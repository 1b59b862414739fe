package com.brinetec.android.plugin.keyboard;

import android.view.View;

// Deletes the last digit (and the group space before it in secure mode).
final class BackClickListener implements View.OnClickListener {
    final PasswordKeyboard dialog;

    BackClickListener(PasswordKeyboard dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String input = dialog.input;
        if (input.length() > 0) {
            input = input.substring(0, input.length() - 1);
            if (input.endsWith(" ")) {
                input = input.substring(0, input.length() - 1);
            }
            dialog.input = input;
            dialog.passwordField.setText(input);
            dialog.passwordField.setSelection(input.length());
        }
    }
}
