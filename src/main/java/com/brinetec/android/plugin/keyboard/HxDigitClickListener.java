/*
 * Appends the label of the pressed digit button to a PasswordKeyboard's input and mirrors it into
 * the password field, stopping once maxLength digits are held. In the error state it first
 * restores the field's normal background and calls PasswordKeyboard.access$3300.
 */
package com.brinetec.android.plugin.keyboard;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;

import com.brinetec.android.plugin.util.ResourceUtil;

final class HxDigitClickListener
  implements View.OnClickListener
{
  final PasswordKeyboard dialog;

  HxDigitClickListener(PasswordKeyboard dialog)
  {
    this.dialog = dialog;
  }

  @Override
  @SuppressLint({"DefaultLocale"})
  public final void onClick(View v)
  {
    if ((this.dialog.errorState) && (this.dialog.passwordField != null))
    {
      int layout = ResourceUtil.getResourceId(this.dialog.context, "brinetec_plugin_editbg", "drawable");
      this.dialog.passwordField.setBackgroundResource(layout);
      PasswordKeyboard.access$3300(this.dialog);
    }
    Button btnDigit = (Button)v;
    btnDigit.setPressed(true);
    String digit = btnDigit.getText().toString();
    // Secure input is measured without its separator spaces, so a maxLength of 8 allows "1234
    // 5678".
    if (this.dialog.secure ? this.dialog.input.replace(" ", "").length() < this.dialog.maxLength : this.dialog.input.length() < this.dialog.maxLength)
    {
      // In secure mode the digits are shown in groups of four separated by a space
      if ((this.dialog.secure) && (this.dialog.input.length() != 0) && ((this.dialog.input.length() + 1) % 5 == 0))
      {
        // After "1234" the length is 4 and 4+1 is divisible by 5, so the next digit gives "1234
        // 5"; at "1234 5678" (length 9) the same test inserts the next space.
        PasswordKeyboard keyboard = this.dialog; keyboard.input =
          (new StringBuilder(String.valueOf(keyboard.input))).append(" ").append(digit).toString();
      }
      else
      {
        PasswordKeyboard keyboard = this.dialog; keyboard.input =
          (new StringBuilder(String.valueOf(keyboard.input))).append(digit).toString();
      }
      this.dialog.passwordField.setText(this.dialog.input);
      // Keeps the cursor at the end after setText replaces the text.
      this.dialog.passwordField.setSelection(this.dialog.input.length());
    }
  }
}
