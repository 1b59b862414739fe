/*
 * Handles the confirm key of a PasswordKeyboard. When maxLength is positive and fewer characters
 * were entered, it passes a message built from maxLength to PasswordKeyboard.access$3100 and
 * stops; otherwise it hands the input to the dialog's callback and dismisses the dialog.
 */
package com.brinetec.android.plugin.keyboard;

import android.view.View;

final class HxConfirmClickListener
  implements View.OnClickListener
{
  final PasswordKeyboard dialog;

  HxConfirmClickListener(PasswordKeyboard dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    if (this.dialog.maxLength > 0) {
      if (this.dialog.secure) {
        // Secure input holds separator spaces, so they are stripped before counting; "1234 56"
        // counts as 6.
        if (this.dialog.input.replace(" ", "").length() < this.dialog.maxLength)
        {
          PasswordKeyboard.access$3100(this.dialog, "\u8f93\u5165\u4f4d\u6570\u5c11\u4e8e" + this.dialog.maxLength + "\u4f4d\u6570");
          return;
        }
      }
      else if (this.dialog.input.length() < this.dialog.maxLength)
      {
        PasswordKeyboard.access$3100(this.dialog, "\u8f93\u5165\u4f4d\u6570\u5c11\u4e8e" + this.dialog.maxLength + "\u4f4d\u6570");
        return;
      }
    }
    this.dialog.callback.onInputComplete(this.dialog.input);
    this.dialog.dismiss();
  }
}
