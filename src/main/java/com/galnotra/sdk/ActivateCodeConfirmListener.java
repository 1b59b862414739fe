/*
 * Checks the activation code typed into an ActivateCodeDialog when its confirm button is pressed.
 * A code that passes InputValidator.isValidPassword is stored in the session extras under
 * "activate_code", and the click is passed on to the dialog's own listener; otherwise a
 * format-error toast is shown.
 */
package com.galnotra.sdk;

import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

class ActivateCodeConfirmListener implements CommonDialog.OnButtonClickListener {
    final ActivateCodeDialog dialog;

    ActivateCodeConfirmListener(ActivateCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onButtonClick(CommonDialog dialogRef, int which) {
        // confirm button
        EditText codeText = (EditText) dialog.findViewById(R.id.acti_code_text);
        // If the code field is not found, the click does nothing: nothing is stored, forwarded or
        // toasted.
        if (codeText != null) {
            Editable editable = codeText.getText();
            UserSessionManager sessionManager = (UserSessionManager) SdkCore.getInstance().getManager(0);
            if (editable != null) {
                String code = editable.toString();
                // Only a valid code returns early; a null Editable or a code that fails validation
                // falls through to the error toast below.
                if (InputValidator.isValidPassword(code)) {
                    sessionManager.putExtra("activate_code", code);

                    if (dialog.listener != null) {
                        dialog.listener.onButtonClick(dialogRef, which);
                    }
                    return;
                }
            }

            boolean isForeign = SdkCore.getInstance().isForeign();
            String tipMsg = InputValidator.getStringResourceByName(dialog.getContext(), isForeign,
                    "lilith_sdk_abroad_err_acti_code_format",
                    "lilith_sdk_domestic_err_acti_code_format");
            ToastHelper.makeText(dialog.getContext(), tipMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
