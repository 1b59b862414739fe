package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

/**
 * 找回密码：新密码输入框的有效状态
 */
public class ResetPassWatcher implements TextWatcher {
    final UILessDomesticForgetPasswordActivity activity;

    public ResetPassWatcher(UILessDomesticForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ((ContentStateDrawableEditText) activity.findViewById(R.id.pass_text)).setContentValid(InputValidator.isValidPassword(s));
    }
}
