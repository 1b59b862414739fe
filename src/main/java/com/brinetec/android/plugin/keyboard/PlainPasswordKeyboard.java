/*
 * Shows a full-screen popup keypad whose ten digit keys get a new random order each time it is
 * built, with a password field and clear, cancel and confirm keys wired to separate listener
 * classes. show keeps one instance in a static field: while it exists, later calls return it and
 * ignore their arguments. dismiss clears that field, so the next show builds and displays a fresh
 * keypad. A flag of 1 picks the portrait layout, any other value the landscape one.
 */
package com.brinetec.android.plugin.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brinetec.android.plugin.util.ResourceUtil;

import java.util.Random;

@SuppressLint({"ViewConstructor"})
public final class PlainPasswordKeyboard extends PopupWindow
{
  int anchorY = 0;
  int anchorX = 0;
  private static PlainPasswordKeyboard instance;
  Context context;
  private View keyboardView;
  KeyboardListener listener;
  boolean confirmed;
  private int landscape;

  // The position values and flag are stored as given, and all keys are wired during construction.
  private PlainPasswordKeyboard(View view, Context context, int lp, int topmargin, int flag)
  {
    super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
    this.context = context;
    this.keyboardView = view;
    this.anchorY = topmargin;
    this.anchorX = lp;
    this.landscape = flag;
    setUpKeys();
  }

  private View findView(String resName)
  {
    return ResourceUtil.findViewByName(this.keyboardView, this.context, resName);
  }

  public static PlainPasswordKeyboard show(Context context, View parent, int lparam, int ypos, int flag, KeyboardListener l)
  {
    View keyboardView = null;

    if (flag == 1)
    {
      keyboardView = ResourceUtil.inflateLayout(context, "brinetec_plugin_keyboard");
    }
    else
    {
      keyboardView = ResourceUtil.inflateLayout(context, "brinetec_plugin_keyboard_land");
    }

    if (instance == null) {
      instance = new PlainPasswordKeyboard(keyboardView, context, lparam, ypos, flag);
      instance.setBackgroundDrawable(new BitmapDrawable());
      instance.update();
      instance.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
      instance.listener = l;
    }
    return instance;
  }

  private void setUpKeys()
  {
    findView("brinetec_digitBodyLayout").setVisibility(View.VISIBLE);

    EditText passwordField = (EditText)findView("brinetec_keyboard_password");
    passwordField.setTextColor(Color.BLACK);
    passwordField.setOnClickListener(new PasswordFieldClickListener(this, passwordField));

    // Shuffle the digits 0-9 so the key layout differs each time
    int[] digits = new int[10];
    int[] values = new int[10];
    for (int i = 0; i < 10; i++)
    {
      values[i] = i;
    }
    Random rand = new Random();
    // Draws without repeats: pick one of the 10-i values still unused, take it, then move the last
    // unused value into its slot. With i=0 and r=3, digits[0] becomes 3 and values[3] becomes 9,
    // so 3 cannot be drawn again.
    for (int i = 0; i < 10; i++) {
      int r = rand.nextInt(10 - i);
      digits[i] = values[r];
      values[r] = values[(9 - i)];
    }

    for (int i = 0; i < 10; i++)
    {
      // Button i shows digits[i], so the label, not the view name, carries the digit.
      Button button = (Button)findView("brinetec_digit_" + i);
      button.setText(String.valueOf(digits[i]));
      button.setOnClickListener(new DigitClickListener(this, passwordField));
    }

    ((LinearLayout)findView("brinetec_digit_clear")).setOnClickListener(new ClearClickListener(this, passwordField));

    ((Button)findView("brinetec_keyborad_cancel")).setOnClickListener(new CancelClickListener(this));

    ((Button)findView("brinetec_confirm_keyboard")).setOnClickListener(new ConfirmClickListener(this, passwordField));
  }

  @Override
  public final void dismiss()
  {
    super.dismiss();

    instance = null;
  }
}
