package com.brinetec.android.plugin.keyboard;

import android.view.View;

final class HxHideClickListener implements View.OnClickListener {
    final PasswordKeyboard dialog;

    HxHideClickListener(PasswordKeyboard dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
